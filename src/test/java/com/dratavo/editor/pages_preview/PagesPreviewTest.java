/*
 * A test of the pages drawer. It opens the drawer with the editor_pages button and waits for the
 * thumbnails of pages 0 and 2 to load. It then draws the screen until the drawer counts as open.
 * The border_hui background marks the current page, and tapping thumbnail 2 should move both the
 * pager and that mark.
 */
package com.dratavo.editor.pages_preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dratavo.editor.EditorTestBase;
import com.dratavo.editor2.EditorActivity;
import com.dratavo.editor2.R;
import com.dratavo.stubs.EditorLauncher;

import org.junit.Test;

/** The pages drawer shows the thumbnails with the current page marked; a tap jumps there. */
public class PagesPreviewTest extends EditorTestBase {

    /**
     * Returns null while no holder is bound at that adapter position, for example before layout.
     */
    private static View thumb(RecyclerView thumbs, int position) {
        RecyclerView.ViewHolder holder = thumbs.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * A thumbnail counts as loaded once its progress view is gone; a null thumbnail counts as not
     * loaded.
     */
    private static boolean loaded(RecyclerView thumbs, int position) {
        View thumb = thumb(thumbs, position);
        return thumb != null && thumb.findViewById(R.id.progress).getVisibility() == View.GONE;
    }

    @Test
    public void drawerMarksTheCurrentPageAndATapJumpsToAnother() {
        EditorActivity activity = open();
        click(activity.findViewById(R.id.editor_pages));
        RecyclerView thumbs = activity.findViewById(R.id.left_drawer);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The screen draws its frames, which moves the drawer in.
        View screen = activity.getWindow().getDecorView();
        // The offscreen bitmap matches the decor view's size, so each draw into it covers the
        // whole screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // The wait is longer here because page thumbnails are rendered before the progress views
        // hide.
        assertTrue(EditorLauncher.waitUntil(() -> loaded(thumbs, 0) && loaded(thumbs, 2), 60_000));
        assertTrue(EditorLauncher.waitUntil(() -> {
            screen.draw(canvas);
            return drawer.isDrawerOpen(thumbs);
        }, 20_000));
        assertNotNull(((ImageView) thumb(thumbs, 2).findViewById(R.id.page_image)).getDrawable());
        // Page 0 is current on open, so only its thumbnail has the border background.
        assertNotNull(thumb(thumbs, 0).findViewById(R.id.border_hui).getBackground());
        assertNull(thumb(thumbs, 2).findViewById(R.id.border_hui).getBackground());

        click(thumb(thumbs, 2));
        // After the tap the pager is on index 2, and the mark has moved from thumbnail 0 to
        // thumbnail 2.
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.list)).getCurrentItem());
        assertNotNull(thumb(thumbs, 2).findViewById(R.id.border_hui).getBackground());
        assertNull(thumb(thumbs, 0).findViewById(R.id.border_hui).getBackground());
    }
}
