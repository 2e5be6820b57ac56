package com.dratavo.editor.activity.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.dratavo.editor.BarsEditorTestBase;
import com.dratavo.editor2.EditorActivity;
import com.dratavo.editor2.R;
import com.dratavo.stubs.EditorLauncher;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.Test;

import java.io.File;

/** B3: the first unfilled field is focused on open; next and previous walk the fields across pages. */
public class BarsNavigationTest extends BarsEditorTestBase {

    /** The sample, with one more text field, "city", on page 2. */
    @Override
    protected File samplePdf() throws Exception {
        File file = super.samplePdf();
        try (PDDocument document = Loader.loadPDF(file)) {
            PDAcroForm form = document.getDocumentCatalog().getAcroForm();
            PDTextField city = new PDTextField(form);
            city.setPartialName("city");
            PDAnnotationWidget widget = city.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(50, 500, 300, 30));
            widget.setPage(document.getPage(1));
            document.getPage(1).getAnnotations().add(widget);
            form.getFields().add(city);
            document.save(file);
        }
        return file;
    }

    @Test
    public void nextAndPreviousWalkTheFieldsAcrossPages() {
        EditorActivity activity = open();
        View previous = activity.findViewById(R.id.editor_previous);
        View next = activity.findViewById(R.id.editor_next);
        ViewPager2 pager = activity.findViewById(R.id.list);
        assertEquals("name", focusedName(activity));
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());

        click(next);
        assertEquals("agree", focusedName(activity));
        click(next);
        assertTrue(EditorLauncher.waitUntil(() -> "city".equals(focusedName(activity)), 20_000));
        assertEquals(1, pager.getCurrentItem());
        assertFalse(next.isEnabled());

        click(previous);
        assertTrue(EditorLauncher.waitUntil(() -> "agree".equals(focusedName(activity)), 20_000));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(previous.isEnabled());
    }
}
