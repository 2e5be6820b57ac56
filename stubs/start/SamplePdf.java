/*
 * Builds a PDF with PDFBox in which each letter-size page gets a blue band with white "PAGE n" in
 * Helvetica Bold. Page 1 also gets a text field "name" and a checkbox "agree" in an AcroForm whose
 * default appearance uses that font under the name Helv. makeWithFormats reloads that one-page
 * file, adds two text fields with JavaScript format actions and a combo box, and saves over the
 * same file. addField ties the field's first widget to an existing page, adds it to the page's
 * annotations and adds the field to the form.
 */
package com.dratavo.stubs;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Makes a PDF for a run: numbered pages with a heading, and on the first page a text field and
 * a checkbox.
 */
public class SamplePdf {
    public static File make(File file, int pages) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
            PDAcroForm form = new PDAcroForm(document);
            PDResources resources = new PDResources();
            resources.put(org.apache.pdfbox.cos.COSName.getPDFName("Helv"), font);
            form.setDefaultResources(resources);
            form.setDefaultAppearance("/Helv 12 Tf 0 g");
            document.getDocumentCatalog().setAcroForm(form);
            for (int i = 1; i <= pages; i++) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(0.1f, 0.3f, 0.7f);
                    content.addRect(50, 600, 512, 120);
                    content.fill();
                    content.beginText();
                    content.setFont(font, 64);
                    content.setNonStrokingColor(1f, 1f, 1f);
                    content.newLineAtOffset(80, 635);
                    content.showText("PAGE " + i);
                    content.endText();
                }
                if (i == 1) {
                    addField(form, page, new PDTextField(form), "name", new PDRectangle(50, 500, 300, 30));
                    addField(form, page, new PDCheckBox(form), "agree", new PDRectangle(50, 450, 20, 20));
                }
            }
            document.save(file);
        }
        return file;
    }

    /**
     * The sample of one page with, below its fields, those a user's own form may have: a currency
     * field "amount" (AFNumber_Format(2, 0, 0, 0, "$", true)), a date field "day"
     * (AFDate_FormatEx("dd.mm.yyyy")) and a dropdown "colour" (Red, Green, Blue).
     */
    public static File makeWithFormats(File file) throws IOException {
        make(file, 1);
        try (PDDocument document = Loader.loadPDF(Files.readAllBytes(file.toPath()))) {
            PDAcroForm form = document.getDocumentCatalog().getAcroForm();
            PDPage page = document.getPage(0);
            addField(form, page, formatted(form, "AFNumber_Format(2, 0, 0, 0, \"$\", true);"), "amount",
                    new PDRectangle(50, 400, 150, 30));
            addField(form, page, formatted(form, "AFDate_FormatEx(\"dd.mm.yyyy\");"), "day",
                    new PDRectangle(50, 350, 150, 30));
            PDComboBox colour = new PDComboBox(form);
            colour.setOptions(List.of("Red", "Green", "Blue"));
            addField(form, page, colour, "colour", new PDRectangle(50, 300, 150, 30));
            document.save(file);
        }
        return file;
    }

    private static PDTextField formatted(PDAcroForm form, String script) {
        PDTextField field = new PDTextField(form);
        PDFormFieldAdditionalActions actions = new PDFormFieldAdditionalActions();
        actions.setF(new PDActionJavaScript(script));
        field.setActions(actions);
        return field;
    }

    private static void addField(PDAcroForm form, PDPage page, PDTerminalField field, String name,
                                 PDRectangle rect) throws IOException {
        field.setPartialName(name);
        PDAnnotationWidget widget = field.getWidgets().get(0);
        widget.setRectangle(rect);
        widget.setPage(page);
        page.getAnnotations().add(widget);
        form.getFields().add(field);
    }
}
