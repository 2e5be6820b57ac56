/*
 * Content of a typed signature: text, font family, colour and size, and an optional date stamp.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Content;
import com.google.gson.annotations.Expose;

public class SignatureTextToolContent extends Content {
    @Expose
    public String text;
    @Expose
    public String fontFamily;
    @Expose
    public String fontColor;
    @Expose
    public float fontSize;
    @Expose
    public String dateStamp;
}
