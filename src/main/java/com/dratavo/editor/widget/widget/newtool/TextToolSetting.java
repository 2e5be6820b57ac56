/*
 * Holds the text tool's default style and layout as Gson-exposed fields, stored under SETTINGS_ID
 * when TextTool saves its defaults.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.google.gson.annotations.Expose;
import com.dratavo.common_uses.tools.DefaultsSetting;

public class TextToolSetting extends DefaultsSetting {
    public static final String SETTINGS_ID = "tools.text.*";

    @Expose
    public boolean underline ;
    @Expose
    public boolean italic ;
    @Expose
    public boolean bold ;
    @Expose
    public String fontFamily = "Arial";
    /**
     * Hex color without '#', the same form TextTool uses as its black fallback.
     */
    @Expose
    public String fontColor = "000000";
    @Expose
    public float fontSize = 14.0f;
    @Expose
    public String text;
    @Expose
    public String align;
    @Expose
    public String valign;
    @Expose
    public int y;
    @Expose
    public int maxHeight;
    @Expose
    public int viewPaddingTop;
    @Expose
    public float width;
}
