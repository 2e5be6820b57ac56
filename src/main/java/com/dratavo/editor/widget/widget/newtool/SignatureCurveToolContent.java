/*
 * Content of a drawn signature: its curves, colour and optional date stamp, plus a visible flag
 * that is true on new content.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Content;
import com.dratavo.protocol.Curve;
import com.google.gson.annotations.Expose;

public class SignatureCurveToolContent extends Content {
    @Expose
    public Curve[] curves;
    @Expose
    public String color;
    @Expose
    public String dateStamp;
    @Expose
    public boolean visible = true;
}
