package com.dratavo.editor.adapters.dialog;

/**
 * One row of a settings dialog list: its text and whether it carries the tick.
 */
public interface BaseItem {
    CharSequence getText();

    boolean isChecked();
}
