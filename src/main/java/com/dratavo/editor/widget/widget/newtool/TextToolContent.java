/*
 * Content of the text-like tools that ToolFactory builds (text, date, dropdown, sticky, textbox):
 * text, font and style flags, background and border look, character limit and arrangement.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Content;
import com.google.gson.annotations.Expose;

public class TextToolContent extends Content {
    @Expose
    public String text;
    @Expose
    public String fontFamily;
    @Expose
    public String fontColor;
    @Expose
    public float fontSize;
    @Expose
    public boolean bold;
    @Expose
    public boolean italic;
    @Expose
    public boolean underline;
    @Expose
    public String bgColor;
    @Expose
    public String borderColor;
    @Expose
    public float borderLineWidth;
    @Expose
    public int maxChars;
    @Expose
    public String arrangement;
}
