/*
 * Properties of the drawing tools; createNewContent makes an empty DrawingToolContent whenever a
 * Tool setter first needs content.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Properties;
import com.dratavo.common_uses.tools.Template;

public class DrawingToolProperties extends Properties<Template, DrawingToolContent> {
    @Override
    public void createNewContent() {
        content = new DrawingToolContent();
    }
}
