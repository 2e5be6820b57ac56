/*
 * Fill colour and alpha, line width, brush type and control points of a drawn tool, carried in
 * JSON through its @Expose fields.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Content;
import com.google.gson.annotations.Expose;

public class DrawingToolContent extends Content {
    @Expose
    public String fillColor;
    @Expose
    public float fillAlpha;
    @Expose
    public float lineWidth;
    @Expose
    public String brushType;
    /** x,y pairs. */
    @Expose
    public float[] controlPoints;
}
