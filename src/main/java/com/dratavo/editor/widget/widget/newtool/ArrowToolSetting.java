/*
 * Holds the arrow defaults that ArrowTool copies into new arrows and updates on edits, with fields
 * marked for Gson serialization.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.google.gson.annotations.Expose;
import com.dratavo.common_uses.tools.DefaultsSetting;

public class ArrowToolSetting extends DefaultsSetting {
    public static final String SETTINGS_ID = "tools.arrow.none";

    @Expose
    public String direction = "forward";

    @Expose
    public String fillColor = "000000";

    @Expose
    public int fillAlpha;

    @Expose
    public float lineWidth = 7f;

    @Expose
    public float width;

    @Expose
    public float height;
}
