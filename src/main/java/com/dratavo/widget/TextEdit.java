/*
 * An edit field with no background that takes multi-line text without suggestions. It can be
 * switched between typing and read-only while staying focusable, and it records whether an error
 * is shown.
 */
package com.dratavo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The edit field of text tools; a read-only one (formula, date, fixed dropdown) takes no typing.
 */
public class TextEdit extends AppCompatEditText {
    private boolean hasError;

    public TextEdit(Context context) {
        super(context);
        setBackground(null);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public void setEditable(boolean editable) {
        setCursorVisible(editable);
        setShowSoftInputOnFocus(editable);
        // A fresh AppCompatEditText supplies the default key listener; null stops all typing.
        setKeyListener(editable ? new AppCompatEditText(getContext()).getKeyListener() : null);
        // Focus stays on in both modes, so a read-only field can still be focused and selected.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        // Follows the last setError: any non-null text sets it, and null clears it.
        hasError = error != null;
        super.setError(error, icon);
    }

    public boolean hasError() {
        return hasError;
    }
}
