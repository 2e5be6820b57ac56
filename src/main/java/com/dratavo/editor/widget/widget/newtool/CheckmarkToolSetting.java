/*
 * Shared default colour and size for one checkmark shape, stored under one of three settings ids;
 * a new instance starts black at 15 by 15.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.google.gson.annotations.Expose;
import com.dratavo.common_uses.tools.DefaultsSetting;

public class CheckmarkToolSetting extends DefaultsSetting {

    public static final String SETTINGS_ID_X = "tools.checkmark.x";
    public static final String SETTINGS_ID_O = "tools.checkmark.o";
    public static final String SETTINGS_ID_V = "tools.checkmark.v";

    @Expose
    public String color = "000000";
    @Expose
    public float width = 15;
    @Expose
    public float height = 15;
}
