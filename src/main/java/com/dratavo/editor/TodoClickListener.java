package com.dratavo.editor;

import com.dratavo.editor.widget.widget.newtool.Tool;

/**
 * Events of the to-do list: its close button and the choice of a field.
 */
public interface TodoClickListener {
    void close();

    void onSelect(Tool tool);
}
