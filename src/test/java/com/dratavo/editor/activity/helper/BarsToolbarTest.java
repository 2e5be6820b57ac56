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

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.editor.BarsEditorTestBase;
import com.dratavo.editor.toolbar.ToolbarItemsAdapter;
import com.dratavo.editor2.EditorActivity;
import com.dratavo.editor2.R;
import com.dratavo.stubs.EditorLauncher;

import org.junit.Test;

import java.util.List;

/** B1: the toolbar from the server's feature list, its modes, and the tools offline disables. */
public class BarsToolbarTest extends BarsEditorTestBase {

    @Test
    public void toolbarShowsTheServersToolsATapSelectsAndOfflineBlocksTheGalleryTools() {
        project.toolbar.clear();
        project.toolbar.addAll(List.of("text", "checkmark_x", "image", "signature", "pen"));
        EditorActivity activity = open();
        activity.clearFocus();
        idle();
        RecyclerView list = activity.findViewById(R.id.radio_group);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of(TOOL_TEXT, TOOL_WRITE, TOOL_CHECKMARK_X, TOOL_IMAGE, TOOL_SIGN, TOOL_PEN),
                ((ToolbarItemsAdapter) list.getAdapter()).getToolbarItems());

        click(item(list, 2));
        assertEquals(TOOL_CHECKMARK_X, activity.getCurrentItem());

        activity.onConnectionLost();
        idle();
        assertNotNull(((FrameLayout) item(list, 4)).getForeground());
        assertNull(((FrameLayout) item(list, 0)).getForeground());
        click(item(list, 4));
        assertEquals(TOOL_CHECKMARK_X, activity.getCurrentItem());
        assertTrue(EditorLauncher.dialogText()
                .contains(activity.getString(R.string.selected_tool_not_available_while_offline)));
    }

    @Test
    public void readOnlyProjectShowsTheReadOnlyBar() {
        project.mode = "readonly";
        EditorActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_read_only).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.radio_group).getVisibility());
        assertNull(activity.getCurrentItem());
    }

    /** No item is ever attached to an empty list, yet the editor gets ready and focuses a field. */
    @Test
    public void emptyToolbarStillLetsTheEditorGetReady() {
        project.toolbar.clear();
        EditorActivity activity = open();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.radio_group)).getAdapter().getItemCount());
        assertEquals("name", focusedName(activity));
    }

    @Test
    public void signOnlyProjectOffersOnlyTheSigningTools() {
        project.mode = "signonly";
        EditorActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.radio_group);
        assertEquals(List.of(TOOL_DATE, TOOL_SIGN), ((ToolbarItemsAdapter) list.getAdapter()).getToolbarItems());
    }
}
