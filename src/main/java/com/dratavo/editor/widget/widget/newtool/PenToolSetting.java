/*
 * Holds Gson-serialised pen defaults; only `@Expose` fields are written, and the values seed each
 * newly built pen element.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.google.gson.annotations.Expose;
import com.dratavo.common_uses.tools.DefaultsSetting;

public class PenToolSetting extends DefaultsSetting {
    public static final String SETTINGS_ID = "tools.pen.none";

    @Expose
    public String fillColor = "000000";
    @Expose
    public float lineWidth = 2.0f;
    @Expose
    public String brushType;

    @Expose
    public float width;
    @Expose
    public float height;
}
