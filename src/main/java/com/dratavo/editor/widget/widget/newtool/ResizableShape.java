/*
 * Builds the dashed frame drawn round a tool under edit, and a state list that shows that frame
 * only while its view is focused or selected.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * The frame drawn round the tool being edited.
 */
public class ResizableShape {
    private static final int FRAME_COLOR = 0xFF1E88E5;

    public static Drawable getResizableDrawable() {
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        // setStroke takes a width of 2 px, then a dash length of 6 and a gap of 3, which make the
        // line dashed.
        frame.setStroke(2, FRAME_COLOR, 6f, 3f);
        return frame;
    }

    public static Drawable buildStateListDrawableResizableDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_focused}, getResizableDrawable());
        drawable.addState(new int[]{android.R.attr.state_selected}, getResizableDrawable());
        // The empty state set matches every state and StateListDrawable takes the first match, so
        // this entry must stay last.
        drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }
}
