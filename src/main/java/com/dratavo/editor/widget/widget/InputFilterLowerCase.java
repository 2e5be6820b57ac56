package com.dratavo.editor.widget.widget;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Locale;

/**
 * Turns typed letters into lower case.
 */
public class InputFilterLowerCase implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String typed = source.subSequence(start, end).toString();
        String lower = typed.toLowerCase(Locale.getDefault());
        return lower.equals(typed) ? null : lower;
    }
}
