/*
 * Pen tool whose constructor switches on its write flag; TYPE and SUBTYPE name this variant.
 */
package com.dratavo.editor.widget.widget.newtool;

public class WriteTool extends PenTool {

    public static final String TYPE = "write";
    public static final String SUBTYPE = "none";

    public WriteTool(DrawingToolProperties properties) {
        super(properties);

        setWriteTool(true);
    }

}
