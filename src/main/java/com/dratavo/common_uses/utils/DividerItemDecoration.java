/*
 * Draws a divider drawable under each visible RecyclerView child, taking it from the theme's list
 * divider or from a given resource, with an optional horizontal inset.
 */
package com.dratavo.common_uses.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private final Drawable divider;
    private int padding;


    public DividerItemDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // The TypedArray must be recycled once the drawable has been read.
        styledAttributes.recycle();
    }

    public DividerItemDecoration(Context context, int resourceId, int horizontalPadding) {
        this(context, resourceId);
       // Padding stays 0 when the other constructors are used.
       padding = horizontalPadding;

    }

    public DividerItemDecoration(Context context, int resourceId) {
        divider = ContextCompat.getDrawable(context, resourceId);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            // Each divider starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height; one is drawn after every child, the last included.
            int bottom = top + divider.getIntrinsicHeight();

            // Padding insets both sides, e.g. a 1080 px wide list with no padding of its own and
            // 16 px padding gives bounds 16 to 1064.
            divider.setBounds(left + padding, top, right - padding, bottom);
            divider.draw(c);
        }
    }
}
