/*
 * Tests of the tools list and the edit bar. Before open(), each test sets the EditorTestBase
 * project's tool names or mode, then reads the built bar. The tools list is the RecyclerView with
 * id radio_group, checked through its ToolbarItemsAdapter and its item views. Other checks cover
 * tool selection, offline blocking with its dialog, label contrast against the bar colours, colour
 * picker swatches, and the read-only and sign-only modes.
 */
package com.dratavo.editor.activity.helper;

import static com.dratavo.editor.toolbar.ToolbarItem.TOOL_CHECKMARK_X;
import static com.dratavo.editor.toolbar.ToolbarItem.TOOL_DATE;
import static com.dratavo.editor.toolbar.ToolbarItem.TOOL_IMAGE;
import static com.dratavo.editor.toolbar.ToolbarItem.TOOL_PEN;
import static com.dratavo.editor.toolbar.ToolbarItem.TOOL_SIGN;
import static com.dratavo.editor.toolbar.ToolbarItem.TOOL_TEXT;
import static com.dratavo.editor.toolbar.ToolbarItem.TOOL_WRITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.editor.EditorTestBase;
import com.dratavo.editor.toolbar.ToolbarItemsAdapter;
import com.dratavo.editor.utils.EditorDialogFactory;
import com.dratavo.editor.widget.widget.newtool.AbstractTextTool;
import com.dratavo.editor2.EditorActivity;
import com.dratavo.editor2.R;
import com.dratavo.stubs.EditorLauncher;

import org.junit.Test;

import java.util.List;

/** The toolbar from the server's feature list, its modes, and the tools offline disables. */
public class ToolbarTest extends EditorTestBase {

    @Test
    public void toolbarShowsTheServersToolsATapSelectsAndOfflineBlocksTheGalleryTools() {
        // The project's tool names are replaced before open(), so the activity builds its bar from
        // exactly this list.
        project.toolbar.clear();
        project.toolbar.addAll(List.of("text", "checkmark_x", "image", "signature", "pen"));
        EditorActivity activity = open();
        // With focus cleared and the looper idled, the tools list lays out its items before they
        // are read.
        activity.clearFocus();
        idle();
        RecyclerView list = activity.findViewById(R.id.radio_group);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Five names yield six items: TOOL_WRITE follows TOOL_TEXT though "write" is not listed,
        // and "signature" maps to TOOL_SIGN.
        assertEquals(List.of(TOOL_TEXT, TOOL_WRITE, TOOL_CHECKMARK_X, TOOL_IMAGE, TOOL_SIGN, TOOL_PEN),
                ((ToolbarItemsAdapter) list.getAdapter()).getToolbarItems());

        // Position 2 holds TOOL_CHECKMARK_X in the order checked above.
        click(item(list, 2));
        assertEquals(TOOL_CHECKMARK_X, activity.getCurrentItem());

        activity.onConnectionLost();
        idle();
        // Offline, position 4 (TOOL_SIGN) gets a foreground overlay while position 0 (TOOL_TEXT)
        // keeps none.
        assertNotNull(((FrameLayout) item(list, 4)).getForeground());
        assertNull(((FrameLayout) item(list, 0)).getForeground());
        // Tapping the overlaid tool leaves TOOL_CHECKMARK_X selected and shows a dialog with the
        // offline message.
        click(item(list, 4));
        assertEquals(TOOL_CHECKMARK_X, activity.getCurrentItem());
        assertTrue(EditorLauncher.dialogText()
                .contains(activity.getString(R.string.selected_tool_not_available_while_offline)));
    }

    /** The labels of the edit bar and the tools list read on the dark bar, a selected one on its light mark. */
    @Test
    public void barLabelsRead() {
        EditorActivity activity = open();
        // The bar colour is the background that the edit bar buttons' labels must read against.
        int bar = activity.getColor(R.color.editor_bar);
        for (int id : new int[]{R.id.toolbar_ok_btn, R.id.toolbar_keyboard_btn, R.id.toolbar_clear_btn}) {
            assertReads(activity.findViewById(id), bar);
        }
        activity.clearFocus();
        idle();
        RecyclerView list = activity.findViewById(R.id.radio_group);
        // Item 0 is the selected tool and sits on the light selected mark, while item 1 sits on
        // the plain bar.
        assertReads(item(list, 0).findViewById(R.id.tool_textview), activity.getColor(R.color.bars_selected));
        assertReads(item(list, 1).findViewById(R.id.tool_textview), bar);
    }

    /** The edit bar's colour button lists the colours, each row with its swatch from its first showing. */
    @Test
    public void colourPickerRowsShowTheirSwatches() {
        EditorActivity activity = open();
        click(activity.findViewById(R.id.toolbar_color_btn));
        // The picker fragment is looked up by the tag equal to ColorPickerFragment's simple class
        // name.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(EditorDialogFactory.ColorPickerFragment.class.getSimpleName());
        // The rows list is the first child of the dialog's custom frame.
        RecyclerView rows = (RecyclerView) ((FrameLayout) picker.getDialog().findViewById(R.id.custom)).getChildAt(0);
        // Index 0 of getCompoundDrawables is the left drawable, where the swatch sits.
        Drawable swatch = ((TextView) item(rows, 0)).getCompoundDrawables()[0];
        // A drawable with empty bounds draws nothing, so both sides must be positive on the first
        // showing.
        assertTrue(swatch.getBounds().width() > 0 && swatch.getBounds().height() > 0);
    }

    private static void assertReads(TextView label, int background) {
        // 4.5:1 is the WCAG minimum contrast for normal text; ColorUtils.calculateContrast throws
        // if the background is not opaque.
        assertTrue(label.getText() + " reads", ColorUtils.calculateContrast(label.getCurrentTextColor(), background) >= 4.5);
    }

    /** A read-only project's fields take no typing and offer no action. */
    @Test
    public void readOnlyProjectShowsTheReadOnlyBar() {
        // The mode is set before open(), because the activity reads it while building the bars.
        project.mode = "readonly";
        EditorActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_read_only).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.radio_group).getVisibility());
        // In read-only mode no tool is selected.
        assertNull(activity.getCurrentItem());

        // The field's tool is cast to AbstractTextTool so its text can be read after the key
        // press.
        AbstractTextTool name = (AbstractTextTool) tool(activity, "name");
        tap(activity, name.getView());
        assertEquals("name", focusedName(activity));
        // A full key down and up for A is sent, and the empty text afterwards shows the typing was
        // rejected even though "name" had focus.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("", name.getText());
        tap(activity, tool(activity, "agree").getView());
        assertEquals("agree", focusedName(activity));
        // Focusing the checkbox field "agree" still shows no action bar.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_ab_container).getVisibility());
    }

    /** No item is ever attached to an empty list, yet the editor gets ready and focuses a field. */
    @Test
    public void emptyToolbarStillLetsTheEditorGetReady() {
        project.toolbar.clear();
        EditorActivity activity = open();
        // The adapter holds zero items, yet focus still reaches the first field.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.radio_group)).getAdapter().getItemCount());
        assertEquals("name", focusedName(activity));
    }

    @Test
    public void signOnlyProjectOffersOnlyTheSigningTools() {
        project.mode = "signonly";
        EditorActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.radio_group);
        // Sign-only mode offers just these two tools, in this order.
        assertEquals(List.of(TOOL_DATE, TOOL_SIGN), ((ToolbarItemsAdapter) list.getAdapter()).getToolbarItems());
    }
}
