/*
 * Properties shared by every text-like tool in ToolFactory; createNewContent makes an empty
 * TextToolContent.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Properties;

public class TextToolProperties extends Properties<TextToolTemplate, TextToolContent> {
    @Override
    public void createNewContent() {
        content = new TextToolContent();
    }
}
