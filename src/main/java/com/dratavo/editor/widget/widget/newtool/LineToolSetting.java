/*
 * Holds Gson-serialised defaults for new lines; only `@Expose` fields are written, and
 * `LineTool.build` copies them into each new element.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.google.gson.annotations.Expose;
import com.dratavo.common_uses.tools.DefaultsSetting;

public class LineToolSetting extends DefaultsSetting {
    public static final String SETTINGS_ID = "tools.line.none";

    @Expose
    public String fillColor = "000000";
    @Expose
    public float lineWidth = 3.0f;
    @Expose
    public String brush;
    @Expose
    public float width;
    @Expose
    public float height;
}
