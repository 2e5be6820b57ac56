/*
 * Pairs ImageToolTemplate with ImageToolContent; createNewContent makes the empty content on
 * demand.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Properties;

public class ImageToolProperties extends Properties<ImageToolTemplate, ImageToolContent> {
    @Override
    public void createNewContent() {
        content = new ImageToolContent();
    }
}
