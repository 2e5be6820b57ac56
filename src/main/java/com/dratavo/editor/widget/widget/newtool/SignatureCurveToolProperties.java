/*
 * Properties of a drawn signature; besides the content, its own curves, width and height are
 * exposed, so they travel in the properties JSON too.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Properties;
import com.dratavo.protocol.Curve;
import com.google.gson.annotations.Expose;

public class SignatureCurveToolProperties extends Properties<SignatureToolTemplate, SignatureCurveToolContent> {
    /** Set on a new drawn signature sent to the gallery. */
    @Expose
    public Curve[] curves;
    @Expose
    public float width;
    @Expose
    public float height;

    @Override
    public void createNewContent() {
        content = new SignatureCurveToolContent();
    }
}
