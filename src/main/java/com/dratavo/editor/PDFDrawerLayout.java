/*
 * Drawer layout that closes a chosen drawer when the user touches outside it. While the view given
 * to setView is open, a touch whose x lies past that drawer's width closes it and is consumed, so
 * the content below never receives it.
 */
package com.dratavo.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class PDFDrawerLayout extends DrawerLayout {
    private View view;

    public PDFDrawerLayout(Context context) {
        super(context);
    }

    public PDFDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (view != null && isDrawerOpen(view)) {
            if (event.getX() > view.getWidth()) {
                closeDrawer(view);
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
