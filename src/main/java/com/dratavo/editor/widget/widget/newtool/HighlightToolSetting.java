/*
 * Holds one kind of drawing tool's default brush type, colour, line width and size; Gson
 * serializes the @Expose fields, and the id constants name the highlight, erase and blackout sets
 * when saved.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.google.gson.annotations.Expose;
import com.dratavo.common_uses.tools.DefaultsSetting;

public class HighlightToolSetting extends DefaultsSetting {
    @Expose
    public String brushType = HighlightTool.BRUSH_TYPE;
    @Expose
    public String fillColor = "ffffff";
    @Expose
    public float lineWidth = 12.0f;
    @Expose
    public float width;
    @Expose
    public float height;

    public static final String HIGHLIGHT_ID = "tools.highlight.none";
    public static final String ERASE_ID = "tools.erase.none";
    public static final String BLACKOUT_ID = "tools.blackout.none";

}
