/*
 * Drives the editor activity through its to-do control and checks the list of unfilled fields in
 * two layouts. On a normal screen the list opens in a dialog, here after the bottom button has
 * acted on one field. On a large-screen configuration it appears in the right-hand side panel
 * instead. In both layouts, tapping a row must focus that field and deselect the to-do button, and
 * on a normal screen it must also close the dialog.
 */
package com.dratavo.editor.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavo.editor.EditorTestBase;
import com.dratavo.editor2.EditorActivity;
import com.dratavo.editor2.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The to-do list of the fields not filled yet; a tap goes to the field. */
public class TodoTest extends EditorTestBase {

    @Test
    public void todoListsTheUnfilledFieldsAndATapGoesToOne() {
        EditorActivity activity = open();
        activity.goToTool(tool(activity, "agree"));
        idle();
        // The bottom button acts on the focused field; afterwards the list is expected to hold a
        // single row.
        click(activity.findViewById(R.id.ab_bottom_btn));
        View todoButton = activity.findViewById(R.id.editor_toolbar_todo);
        click(todoButton);
        assertTrue(todoButton.isSelected());

        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout rows = dialog.findViewById(R.id.todo_list);
        assertEquals(1, rows.getChildCount());
        assertEquals("name", ((TextView) rows.getChildAt(0)).getText().toString());

        // Focus is cleared first, so the focused name checked below can only come from the tap on
        // the row.
        activity.clearFocus();
        click(rows.getChildAt(0));
        assertEquals("name", focusedName(activity));
        assertFalse(dialog.isShowing());
        assertFalse(todoButton.isSelected());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-mdpi")
    public void onALargeScreenTheListIsASidePanel() {
        EditorActivity activity = open();
        View todoButton = activity.findViewById(R.id.editor_toolbar_todo);
        click(todoButton);
        ViewGroup panel = activity.findViewById(R.id.right_drawer2);
        LinearLayout rows = panel.findViewById(R.id.todo_view).findViewById(R.id.todo_list);
        // The first row's label is read rather than fixed, since it is the focus target checked
        // after the tap.
        String first = ((TextView) rows.getChildAt(0)).getText().toString();

        activity.clearFocus();
        click(rows.getChildAt(0));
        assertEquals(first, focusedName(activity));
        assertFalse(todoButton.isSelected());
    }
}
