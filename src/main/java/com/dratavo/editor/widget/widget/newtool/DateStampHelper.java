package com.dratavo.editor.widget.widget.newtool;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.dratavo.editor.widget.widget.tool.DateStamp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Puts a signature's date stamp on the page, just under the signature.
 */
public class DateStampHelper {
    private final DateStamp dateStamp;
    private final Tool tool;
    private boolean updating;
    /** A stamp taken off the page stays off; switching it on again makes a new stamp and helper. */
    private boolean removed;

    public DateStampHelper(DateStamp dateStamp, Tool tool) {
        this.dateStamp = dateStamp;
        this.tool = tool;
    }

    public static String getDateStampAsString() {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
    }

    public void updateDateStamp() {
        if (updating || removed) {
            // The tools' getView() updates the stamp itself.
            return;
        }
        updating = true;
        View toolView = tool.getView();
        updating = false;
        if (toolView == null || !(toolView.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) toolView.getParent();
        if (dateStamp.getParent() != container) {
            if (dateStamp.getParent() instanceof ViewGroup) {
                ((ViewGroup) dateStamp.getParent()).removeView(dateStamp);
            }
            container.addView(dateStamp);
        }
        setDateStampPosition();
    }

    public void setDateStampPosition() {
        RectF rect = tool.getContentRect();
        dateStamp.setX(rect.left);
        dateStamp.setY(rect.bottom);
    }

    public void removeDateStamp(boolean removeFromContainer) {
        if (removeFromContainer && dateStamp.getParent() instanceof ViewGroup) {
            ((ViewGroup) dateStamp.getParent()).removeView(dateStamp);
        }
        removed |= removeFromContainer;
    }
}
