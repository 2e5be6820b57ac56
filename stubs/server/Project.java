package com.dratavo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A project the editing server holds: its PDF, its pages, and its operations (the PDF's form
 * fields, then every edit received), applied by element id so a reopened project comes back
 * with its edits. Coordinates are PDF points from the page's top left.
 */
public class Project {
    public final String id;
    public final byte[] pdf;
    public final List<float[]> pageSizes = new ArrayList<>();
    /** The indexes of the pages the editor is not to show. */
    public final Set<Integer> hiddenPages = ConcurrentHashMap.newKeySet();
    /** "edit", "readonly" or "signonly". */
    public volatile String mode = "edit";
    /** "standard", "s2s" or "l2f". */
    public volatile String launchMode = "standard";
    /** The toolbar's tool ids the server allows. */
    public final List<String> toolbar = new CopyOnWriteArrayList<>(List.of("text", "date", "checkmark_x",
            "checkmark_v", "checkmark_o", "checkmark_dot", "image", "signature", "line", "arrow", "highlight",
            "erase", "blackout", "pen", "sticky", "textbox"));
    /** Every operation received, in order. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    /** The last destroy's type ("save", "finalize", "decline"), and a decline's message. */
    public volatile String destroyType;
    public volatile String declineMessage;
    public volatile boolean accessRequested;

    private final Map<String, JsonObject> operations = new LinkedHashMap<>();

    Project(String id, byte[] pdf) {
        this.id = id;
        this.pdf = pdf;
    }

    /** Reads the pages and the form fields; a file that is no PDF gives a project without pages. */
    static Project fromPdf(String id, File file) throws IOException {
        Project project = new Project(id, Files.readAllBytes(file.toPath()));
        try (PDDocument document = Loader.loadPDF(project.pdf)) {
            for (PDPage page : document.getPages()) {
                PDRectangle box = page.getMediaBox();
                project.pageSizes.add(new float[]{box.getWidth(), box.getHeight()});
            }
            PDAcroForm form = document.getDocumentCatalog().getAcroForm();
            if (form != null) {
                for (PDField field : form.getFieldTree()) {
                    if (field instanceof PDTerminalField) {
                        for (PDAnnotationWidget widget : ((PDTerminalField) field).getWidgets()) {
                            project.addField(document, field, widget);
                        }
                    }
                }
            }
        } catch (IOException notPdf) {
            // Served as it is: the app is the one to find it can't be opened.
        }
        return project;
    }

    private void addField(PDDocument document, PDField field, PDAnnotationWidget widget) {
        int page = pageIndex(document, widget);
        if (page < 0) {
            return;
        }
        PDRectangle rect = widget.getRectangle();
        JsonObject template = new JsonObject();
        template.addProperty("name", field.getFullyQualifiedName());
        template.addProperty("x", rect.getLowerLeftX());
        template.addProperty("y", pageSizes.get(page)[1] - rect.getUpperRightY());
        template.addProperty("width", rect.getWidth());
        template.addProperty("height", rect.getHeight());
        template.addProperty("required", field.isRequired());
        template.addProperty("readonly", field.isReadOnly());
        String type = "text";
        String subType = "none";
        if (field instanceof PDCheckBox) {
            type = "checkmark";
            subType = "v";
        } else if (field instanceof PDRadioButton) {
            type = "radio";
            subType = "dot";
            template.addProperty("radioGroup", field.getFullyQualifiedName());
            if (widget.getAppearance() != null && widget.getAppearance().getNormalAppearance().isSubDictionary()) {
                for (COSName state : widget.getAppearance().getNormalAppearance().getSubDictionary().keySet()) {
                    if (!COSName.Off.equals(state)) {
                        template.addProperty("radioValue", state.getName());
                    }
                }
            }
        } else if (field instanceof PDSignatureField) {
            type = "signature";
            subType = "curve";
        } else if (field instanceof PDChoice) {
            subType = "dropdown";
            JsonArray list = new JsonArray();
            for (String option : ((PDChoice) field).getOptionsDisplayValues()) {
                JsonObject item = new JsonObject();
                item.addProperty("label", option);
                list.add(item);
            }
            template.add("list", list);
            template.addProperty("allowCustomText", field instanceof PDComboBox && ((PDComboBox) field).isEdit());
            template.addProperty("fontSize", 12);
        } else if (field instanceof PDTextField) {
            PDTextField text = (PDTextField) field;
            String script = formatScript(text);
            String format = script.toLowerCase(Locale.US);
            if (format.contains("afdate") || field.getFullyQualifiedName().toLowerCase(Locale.US).contains("date")) {
                subType = "date";
            } else if (format.contains("afnumber")) {
                subType = "number";
            }
            JsonObject validator = validator(script);
            if (validator != null) {
                template.addProperty("validatorId", validator.get("id").getAsString());
                template.add("validator", validator);
            }
            template.addProperty("fontSize", 12);
            if (text.getMaxLen() > 0) {
                template.addProperty("maxChars", text.getMaxLen());
            }
            if (text.getValue() != null && !text.getValue().isEmpty()) {
                template.addProperty("initial", text.getValue());
            }
        }
        long localId = operations.size() + 1;
        template.addProperty("id", String.valueOf(localId));
        JsonObject properties = new JsonObject();
        properties.addProperty("group", "tools");
        properties.addProperty("type", type);
        properties.addProperty("subType", subType);
        properties.addProperty("pageId", page);
        properties.add("element", id(localId));
        properties.add("template", template);
        JsonObject operation = new JsonObject();
        operation.add("id", id(localId));
        operation.add("properties", properties);
        operations.put(String.valueOf(localId), operation);
    }

    private static String formatScript(PDTextField field) {
        PDFormFieldAdditionalActions actions = field.getActions();
        if (actions == null || actions.getF() == null) {
            return "";
        }
        String script = actions.getF().getCOSObject().getString(COSName.JS);
        return script == null ? "" : script;
    }

    private static final Pattern AF_NUMBER = Pattern.compile("AFNumber_Format\\(\\s*(\\d+)\\s*,[^,]*,[^,]*,[^,]*,\\s*\"([^\"]*)\"");
    private static final Pattern AF_DATE = Pattern.compile("AFDate_FormatEx\\(\\s*\"([^\"]*)\"");

    /**
     * The validator the app reads for a format script: AFNumber_Format's decimals and currency
     * symbol, or AFDate_FormatEx's date format (its m and M, month and minutes, are moment's M
     * and m). Null for other scripts.
     */
    private static JsonObject validator(String script) {
        JsonObject validator = new JsonObject();
        Matcher number = AF_NUMBER.matcher(script);
        Matcher date = AF_DATE.matcher(script);
        if (number.find()) {
            String currency = number.group(2);
            JsonObject settings = new JsonObject();
            settings.addProperty("decimalPlaces", Integer.parseInt(number.group(1)));
            settings.addProperty("currency", currency);
            validator.add("formatSettings", settings);
            validator.addProperty("id", "AFNumber_Format");
            validator.addProperty("regexExpression", "-?(" + Pattern.quote(currency) + ")?-?[0-9,]*(\\.[0-9]*)?");
        } else if (date.find()) {
            StringBuilder moment = new StringBuilder();
            for (char c : date.group(1).toCharArray()) {
                moment.append(c == 'm' ? 'M' : c == 'M' ? 'm' : c == 'd' ? 'D' : c == 'y' ? 'Y' : c == 't' ? 'A' : c);
            }
            validator.addProperty("momentFormat", moment.toString());
            validator.addProperty("id", "AFDate_FormatEx");
            validator.addProperty("regexExpression", ".*");
        } else {
            return null;
        }
        return validator;
    }

    private static int pageIndex(PDDocument document, PDAnnotationWidget widget) {
        if (widget.getPage() != null) {
            return document.getPages().indexOf(widget.getPage());
        }
        int index = 0;
        for (PDPage page : document.getPages()) {
            try {
                for (PDAnnotation annotation : page.getAnnotations()) {
                    if (annotation.getCOSObject() == widget.getCOSObject()) {
                        return index;
                    }
                }
            } catch (IOException e) {
                return -1;
            }
            index++;
        }
        return -1;
    }

    private static JsonObject id(long localId) {
        JsonObject id = new JsonObject();
        id.addProperty("localId", localId);
        return id;
    }

    /**
     * Keeps an operation: one for an element the project has updates it (its properties laid
     * over the kept ones, its template over the kept template, so what the edit doesn't carry,
     * e.g. the validator, stays), a delete ({"type":"delete","id":localId}) removes it, any other
     * is added.
     */
    public synchronized void apply(JsonObject operation) {
        received.add(operation);
        JsonObject properties = operation.getAsJsonObject("properties");
        if (properties == null) {
            return;
        }
        if ("delete".equals(properties.has("type") ? properties.get("type").getAsString() : null)) {
            operations.remove(properties.get("id").getAsString());
            return;
        }
        String key = key(operation);
        JsonObject kept = operations.get(key);
        if (kept == null) {
            operations.put(key, operation.deepCopy());
        } else {
            JsonObject keptProperties = kept.getAsJsonObject("properties");
            for (Map.Entry<String, JsonElement> entry : properties.entrySet()) {
                JsonElement keptValue = keptProperties.get(entry.getKey());
                if ("template".equals(entry.getKey()) && keptValue instanceof JsonObject && entry.getValue() instanceof JsonObject) {
                    for (Map.Entry<String, JsonElement> item : entry.getValue().getAsJsonObject().entrySet()) {
                        ((JsonObject) keptValue).add(item.getKey(), item.getValue().deepCopy());
                    }
                } else {
                    keptProperties.add(entry.getKey(), entry.getValue().deepCopy());
                }
            }
        }
    }

    /** A decline with clearDataFlag: back to the PDF's own fields. */
    public synchronized void clearEdits() {
        operations.entrySet().removeIf(entry -> !entry.getValue().getAsJsonObject("properties").has("template"));
        for (JsonObject operation : operations.values()) {
            operation.getAsJsonObject("properties").remove("content");
        }
    }

    private static String key(JsonObject operation) {
        JsonObject properties = operation.getAsJsonObject("properties");
        JsonObject element = properties.getAsJsonObject("element");
        if (element != null && element.has("localId") && element.get("localId").getAsLong() != 0) {
            return element.get("localId").getAsString();
        }
        JsonObject id = operation.getAsJsonObject("id");
        return id != null && id.has("localId") ? "op" + id.get("localId").getAsString() : "op" + operationsCount();
    }

    private static int counter;

    private static synchronized int operationsCount() {
        return ++counter;
    }

    /** The operations a session starts from: the fields and the edits, as applied. */
    public synchronized JsonArray snapshot() {
        JsonArray result = new JsonArray();
        for (JsonObject operation : operations.values()) {
            result.add(operation.deepCopy());
        }
        return result;
    }
}
