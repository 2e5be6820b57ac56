/*
 * A small dark-grey text view that shows a given date string under a signature, sized to its text.
 */
package com.dratavo.editor.widget.widget.tool;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The date written under a signature.
 */
public class DateStamp extends AppCompatTextView {

    public DateStamp(Context context, String date) {
        super(context);
        setText(date);
        setTextColor(Color.DKGRAY);
        // The size is 9 raw pixels, so the text does not scale with screen density.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 9f);
        setIncludeFontPadding(false);
        // The layout params are of FrameLayout type, so the stamp is meant to be added to a
        // FrameLayout.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }
}
