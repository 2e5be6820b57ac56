package com.dratavo.editor.widget.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Upper case for the first letter of each sentence, lower case for the rest.
 */
public class InputFilterSentenceCase implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder result = new StringBuilder(end - start);
        boolean sentenceStart = isSentenceStart(dest, dstart);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetter(c)) {
                result.append(sentenceStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
                sentenceStart = false;
            } else {
                result.append(c);
                if (c == '.' || c == '!' || c == '?' || c == '\n') {
                    sentenceStart = true;
                }
            }
        }
        String typed = source.subSequence(start, end).toString();
        return result.toString().equals(typed) ? null : result.toString();
    }

    private static boolean isSentenceStart(Spanned dest, int position) {
        for (int i = position - 1; i >= 0; i--) {
            char c = dest.charAt(i);
            if (c == '.' || c == '!' || c == '?' || c == '\n') {
                return true;
            }
            if (!Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }
}
