package com.dratavo.editor.widget.widget.newtool;

/**
 * Result of the dropdown dialog.
 */
public interface TextSelectionListener {
    void onTextSelected(String text, boolean apply);

    void onSkip();
}
