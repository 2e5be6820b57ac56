/*
 * Converts between the server's properties JSON and Tool objects, and builds the outgoing
 * operations. fromJson picks the tool class from type and subType, deserializes with a Gson that
 * handles only @Expose fields, and gives a fresh local id to a tool that arrives without one.
 * toOperation and toDeleteOperation build the outgoing messages. apply merges one received change
 * into a document's tool list, matching tools by local id through find.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.EditorProperties;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.common_uses.tools.Operation;
import com.dratavo.common_uses.tools.Properties;
import com.dratavo.common_uses.tools.Validator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Tools to and from the editing server's JSON. A field or a tool is the JSON of its Properties
 * ({"element":{"localId":..},"pageId":..,"type":..,"subType":..,"template":{..},"content":{..}});
 * a change is an Operation carrying it; a removal carries {"group":"tools","type":"delete","id":localId}.
 */
public class ToolFactory {
    public static final String GROUP = "tools";
    public static final String TYPE_DELETE = "delete";
    public static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private static long lastLocalId;

    /** A local id no other tool of this session has. */
    public static synchronized long newLocalId() {
        // The result strictly increases even within one millisecond or after the clock goes back:
        // a last id of 1000 with the clock at 1000 gives 1001, and a second call gives 1002.
        lastLocalId = Math.max(lastLocalId + 1, System.currentTimeMillis());
        return lastLocalId;
    }

    /**
     * The tool an operation of the server builds; set at start as SocketStorage.toolBuilder.
     * Null for an operation that is no tool's.
     */
    public static Tool fromOperation(com.dratavo.protocol.Operation operation) {
        // No tool for an operation without properties, one outside the tools group, or a delete.
        if (operation.properties == null || !GROUP.equals(operation.getGroup())
                || TYPE_DELETE.equals(operation.getType())) {
            return null;
        }
        return fromJson(operation.properties);
    }

    public static Tool fromJson(String json) {
        // parseString throws on malformed JSON, and getAsJsonObject throws on a root that is not
        // an object.
        return fromJson(JsonParser.parseString(json).getAsJsonObject());
    }

    /** The tool these properties describe, or null for an unknown type. */
    public static Tool fromJson(JsonObject json) {
        String type = string(json, "type");
        String subType = string(json, "subType");
        if (type == null) {
            return null;
        }
        Tool tool;
        switch (type) {
            case TextTool.TYPE:
                TextToolProperties text = GSON.fromJson(json, TextToolProperties.class);
                // Within the text type, the date and dropdown subtypes get their own classes; any
                // other subtype gives a plain TextTool.
                tool = TextTool.TYPE_DATE.equals(subType) ? new TextDateTool(text)
                        : TextTool.TYPE_DROPDOWN.equals(subType) ? new TextDropdownTool(text) : new TextTool(text);
                break;
            case StickyTool.TYPE:
                tool = new StickyTool(GSON.fromJson(json, TextToolProperties.class));
                break;
            case TextboxTool.TYPE:
                tool = new TextboxTool(GSON.fromJson(json, TextToolProperties.class));
                break;
            case CheckmarkTool.TYPE:
                tool = new CheckmarkTool(GSON.fromJson(json, CheckmarkToolProperties.class));
                break;
            case RadiogroupTool.TYPE:
                tool = new RadiogroupTool(GSON.fromJson(json, CheckmarkToolProperties.class));
                break;
            case ImageTool.TYPE:
                tool = new ImageTool(GSON.fromJson(json, ImageToolProperties.class));
                break;
            // Any signature subtype other than the curve one and "text" falls back to an image
            // signature.
            case "signature":
                if (SignatureCurveTool.SUBTYPE.equals(subType)) {
                    tool = new SignatureCurveTool(GSON.fromJson(json, SignatureCurveToolProperties.class));
                } else if ("text".equals(subType)) {
                    tool = new SignatureTextTool(GSON.fromJson(json, SignatureTextToolProperties.class));
                } else {
                    tool = new SignatureImageTool(GSON.fromJson(json, SignatureImageToolProperties.class));
                }
                break;
            // The three highlight types share one class and the drawing properties.
            case HighlightTool.TYPE:
            case HighlightTool.TYPE_ERASE:
            case HighlightTool.TYPE_BLACKOUT:
                tool = new HighlightTool(GSON.fromJson(json, DrawingToolProperties.class));
                break;
            case PenTool.TYPE:
                tool = new PenTool(GSON.fromJson(json, DrawingToolProperties.class));
                break;
            case WriteTool.TYPE:
                tool = new WriteTool(GSON.fromJson(json, DrawingToolProperties.class));
                break;
            case LineTool.TYPE:
                tool = new LineTool(GSON.fromJson(json, DrawingToolProperties.class));
                break;
            case ArrowTool.TYPE:
                tool = new ArrowTool(GSON.fromJson(json, ArrowToolProperties.class));
                break;
            default:
                return null;
        }
        Properties properties = tool.getProperties();
        JsonElement template = json.get("template");
        // The validator is read on its own from the template's JSON, and only when it is a JSON
        // object.
        if (template instanceof JsonObject && ((JsonObject) template).get("validator") instanceof JsonObject) {
            // The server sends a field's validator with its template.
            properties.getTemplate().validator = GSON.fromJson(((JsonObject) template).get("validator"), Validator.class);
        }
        // A tool that arrives without an element gets a new local id, so find and the operations
        // can still address it.
        if (properties.element == null) {
            properties.element = new Id(newLocalId());
        }
        tool.id = new Id(properties.element);
        return tool;
    }

    /** The operation that puts this tool, as it is now, on the server. */
    public static Operation toOperation(Tool tool) {
        Operation operation = new Operation();
        operation.id = new Id(tool.getProperties().element);
        // Sets group on the tool's own properties, and it stays there after the call, so the JSON
        // carries group "tools".
        tool.getProperties().group = GROUP;
        JsonObject properties = GSON.toJsonTree(tool.getProperties()).getAsJsonObject();
        // Gson leaves out a null field by default, so a tool with no content has no content key
        // here.
        if (!properties.has("content")) {
            // A cleared tool: an empty content replaces what the server keeps.
            properties.add("content", new JsonObject());
        }
        operation.properties = properties;
        return operation;
    }

    public static Operation toDeleteOperation(Tool tool) {
        Operation operation = new Operation();
        operation.id = new Id(tool.getProperties().element);
        EditorProperties properties = new EditorProperties();
        properties.group = GROUP;
        properties.type = TYPE_DELETE;
        // The id travels as a decimal string, and apply reads it back with Long.parseLong.
        properties.id = String.valueOf(tool.getProperties().element.localId);
        operation.properties = properties;
        return operation;
    }

    /**
     * Applies one received operation (its properties) to the tools of a document: a delete removes
     * the tool, a known tool takes the new state, an unknown one is added. Returns the tool
     * touched, or null.
     */
    public static Tool apply(List<Tool> tools, JsonObject properties) {
        // Properties of any other group are not tool changes and are ignored.
        if (!GROUP.equals(string(properties, "group"))) {
            return null;
        }
        if (TYPE_DELETE.equals(string(properties, "type"))) {
            // A missing id makes parseLong throw NumberFormatException; an unknown id finds null,
            // remove(null) leaves the list as it is, and null is returned.
            Tool tool = find(tools, Long.parseLong(string(properties, "id")));
            tools.remove(tool);
            return tool;
        }
        Tool received = fromJson(properties);
        if (received == null) {
            return null;
        }
        // element is never null here, because fromJson fills a missing one.
        Tool tool = find(tools, received.getProperties().element.localId);
        if (tool == null) {
            tools.add(received);
            return received;
        }
        // Only content, pageId and the filled flag are taken over, so the existing tool keeps its
        // template, type and view; the OR means a received change never clears isFilled.
        Properties props = tool.getProperties();
        props.content = received.getProperties().content;
        props.pageId = received.getProperties().pageId;
        tool.isFilled = received.isFilled || tool.isFilled;
        return tool;
    }

    public static Tool find(List<Tool> tools, long localId) {
        for (Tool tool : tools) {
            // Linear scan that returns the first match and skips tools without an element.
            if (tool.getProperties().element != null && tool.getProperties().element.isSameId(localId)) {
                return tool;
            }
        }
        return null;
    }

    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        // An absent key or a JSON null gives null; a nested object or array makes getAsString
        // throw.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
