/*
 * Simulates the soft keyboard by shrinking the reported display height and firing a global layout
 * pass. It then checks that the editor lifts the page holding the focused field and raises the
 * bottom bar, and that both return to rest once the keyboard height is zero.
 */
package com.dratavo.editor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.dratavo.editor.EditorTestBase;
import com.dratavo.editor.widget.pagelayout.PageLayout;
import com.dratavo.editor2.EditorActivity;
import com.dratavo.editor2.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDisplay;

/** The soft keyboard keeps the edited field in view and the bottom bar above it. */
public class KeyboardTest extends EditorTestBase {

    /** What the input method does: the window's visible frame ends above the keyboard. */
    private static void keyboard(View decor, int height) {
        // The display shrinks by the keyboard height: a 2000 px tall decor with a 1500 px keyboard
        // leaves 500 px. The layout pass makes layout listeners see the new size.
        Shadows.shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
    }

    @Test
    public void keyboardLiftsTheEditedFieldAndTheBottomBar() {
        EditorActivity activity = open();
        assertEquals("name", focusedName(activity));
        View decor = activity.getWindow().getDecorView();
        // The focused field's view sits in the overlay, whose parent is the page that gets
        // translated.
        View page = (View) activity.getFocusedTool().getView().getParent().getParent();
        assertTrue(page instanceof PageLayout);
        ViewGroup.MarginLayoutParams bottomBar = (ViewGroup.MarginLayoutParams)
                activity.findViewById(R.id.bottom_ab_container).getLayoutParams();

        keyboard(decor, decor.getHeight() * 3 / 4);
        assertTrue(page.getTranslationY() < 0);
        assertTrue(bottomBar.bottomMargin > 0);

        keyboard(decor, 0);
        assertEquals(0f, page.getTranslationY(), 0f);
        assertEquals(0, bottomBar.bottomMargin);
    }
}
