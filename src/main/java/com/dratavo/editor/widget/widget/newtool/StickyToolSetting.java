/*
 * Holds the values new sticky notes start from. StickyTool keeps one shared instance, changes it
 * as notes are edited, and saves it with saveContent under SETTINGS_ID. Colors are hex strings
 * without a leading '#'.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.google.gson.annotations.Expose;
import com.dratavo.common_uses.tools.DefaultsSetting;

public class StickyToolSetting extends DefaultsSetting {
    public static final String SETTINGS_ID = "tools.sticky.none";

    @Expose
    public String text;
    @Expose
    public float width = 130f;
    @Expose
    public float height = 150f;
    @Expose
    public String fontFamily = "Tahoma";
    @Expose
    public String color = "000000";
    @Expose
    public String bgColor = "fbf6a6";
    @Expose
    public String borderColor = "ffffff";
    @Expose
    public float borderLineWidth;
    @Expose
    public boolean bold;
    @Expose
    public boolean italic;
    @Expose
    public boolean underline;
    @Expose
    public int viewPaddingTop;
    @Expose
    public float fontSize = 14f;
    @Expose
    public int maxHeight;
    @Expose
    public int y;
}
