package com.dratavo.editor.widget.widget.tool;

/**
 * The look of a text tool, handed to the text settings dialog.
 */
public class TextProperties {
    public float fontSize;
    public String fontFamily;
    public String textColor;
    public String bgColor;
    public String borderColor;
    public String text;
    public boolean italic;
    public boolean underline;
    public boolean bold;
    public int maxHeight;
    public int y;
    public int viewPaddingTop;
    public int width;
}
