/*
 * Maps an item to its editor: image tools get null so they cannot be edited, and any other tool's
 * subtype is used as the editor type.
 */
package com.dratavo.editor.editor_signature.fragment.tools_list;

import com.dratavo.editor.widget.widget.newtool.ImageTool;
import com.dratavo.editor.widget.widget.newtool.Tool;

public class ToolsListModelImpl implements ToolsListContract.ToolsListModel {

    @Override
    public String getEditorType(Tool tool) {
        if (tool instanceof ImageTool) return null;
        return tool.getSubtype();
    }
}
