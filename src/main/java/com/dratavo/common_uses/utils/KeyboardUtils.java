package com.dratavo.common_uses.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows, hides and switches the soft keyboard for a view. isKeyboardVisible is kept up to date by
 * EditorKeyboardManager from the window's layout.
 */
public class KeyboardUtils {

    public static boolean isKeyboardVisible = false;

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard when it is visible, otherwise shows it for the view.
     */
    public static void switchKeyboard(View view) {
        if (isKeyboardVisible) {
            hideKeyboard(view);
        } else {
            showKeyboard(view);
        }
    }

    private static InputMethodManager getInputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
