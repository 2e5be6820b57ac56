package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typeface for the fonts the editor offers (Arial, Times New Roman, Courier New, Tahoma, Comic
 * Sans MS) from the device's own families.
 */
public class FontHelper {

    public static Typeface get(Context context, String fontFamily, boolean bold, boolean italic) {
        int style = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD
                : italic ? Typeface.ITALIC : Typeface.NORMAL;
        Typeface family;
        if ("Times New Roman".equals(fontFamily)) {
            family = Typeface.SERIF;
        } else if ("Courier New".equals(fontFamily)) {
            family = Typeface.MONOSPACE;
        } else if ("Comic Sans MS".equals(fontFamily)) {
            family = Typeface.create("casual", Typeface.NORMAL);
        } else {
            family = Typeface.SANS_SERIF;
        }
        return Typeface.create(family, style);
    }
}
