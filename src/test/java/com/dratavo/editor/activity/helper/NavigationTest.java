/*
 * Tests of the editor's previous and next buttons, which move the focused form field and turn the
 * page pager to match. samplePdf rewrites the base sample so that page index 1 holds two more
 * fields, one of them read-only. Each test calls open() from EditorTestBase and then drives the
 * activity with its click, idle and focusedName helpers. The pager's current item is checked after
 * each move that crosses a page.
 */
package com.dratavo.editor.activity.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.dratavo.editor.EditorTestBase;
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
import java.time.Duration;

/** The first unfilled field is focused on open; next and previous walk the fields across pages. */
public class NavigationTest extends EditorTestBase {

    /** The sample, with two more text fields on page 2: a read-only "note", then "city". */
    @Override
    protected File samplePdf() throws Exception {
        // The base sample file is reloaded, changed and saved back to the same path, so open()
        // later loads the extended form.
        File file = super.samplePdf();
        try (PDDocument document = Loader.loadPDF(file)) {
            PDAcroForm form = document.getDocumentCatalog().getAcroForm();
            for (String name : new String[]{"note", "city"}) {
                // A new field with no kids has its own dictionary as its single widget, so get(0)
                // below finds a widget to place.
                PDTextField field = new PDTextField(form);
                field.setPartialName(name);
                field.setReadOnly(name.equals("note"));
                PDAnnotationWidget widget = field.getWidgets().get(0);
                // PDRectangle takes x, y, width and height in PDF units from the bottom-left
                // corner, so "note" at y 550 sits above "city" at y 500.
                widget.setRectangle(new PDRectangle(50, name.equals("note") ? 550 : 500, 300, 30));
                widget.setPage(document.getPage(1));
                // The widget gets both its page reference and a place in that page's annotation
                // list, so the page draws and reports it.
                document.getPage(1).getAnnotations().add(widget);
                // Adding to the AcroForm's field list is what makes the editor see the new field
                // as part of the form.
                form.getFields().add(field);
            }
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
        // On open the first field, "name", has focus, so previous starts disabled and next
        // enabled.
        assertEquals("name", focusedName(activity));
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());

        click(next);
        assertEquals("agree", focusedName(activity));
        click(next);
        // The jump to page 1 completes asynchronously, so focus is polled for up to 20 seconds;
        // the read-only "note" is expected to be skipped.
        assertTrue(EditorLauncher.waitUntil(() -> "city".equals(focusedName(activity)), 20_000));
        assertEquals(1, pager.getCurrentItem());
        // "city" is the last field, so next turns disabled.
        assertFalse(next.isEnabled());

        click(previous);
        // Going back crosses pages again, so focus is polled the same way.
        assertTrue(EditorLauncher.waitUntil(() -> "agree".equals(focusedName(activity)), 20_000));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(previous.isEnabled());
    }

    /** A swipe on to the next page right after next jumped to a field on another page. */
    @Test
    public void aSwipeRightAfterAJumpToAnotherPageLeavesTheEditorOnThatPage() {
        EditorActivity activity = open();
        ViewPager2 pager = activity.findViewById(R.id.list);
        click(activity.findViewById(R.id.editor_next));
        // The second press skips the click helper and runs only 100 ms of main-looper time, so the
        // swipe starts while the jump may still be settling.
        activity.findViewById(R.id.editor_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, pager.getCurrentItem());
        pager.beginFakeDrag();
        // A negative drag of 60% of the width moves content left past halfway, so ending the drag
        // settles on the next page, index 2.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        idle();
        // The pager is expected to stay on the swiped-to page rather than return to the focused
        // field's page.
        assertEquals(2, pager.getCurrentItem());
    }
}
