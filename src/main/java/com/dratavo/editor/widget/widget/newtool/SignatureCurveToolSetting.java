/*
 * Holds the curve signature tool's saved defaults under SETTINGS_ID: line width for phones, colour
 * and smoothing, with Gson @Expose marking fields to serialise.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.google.gson.annotations.Expose;
import com.dratavo.common_uses.tools.DefaultsSetting;

public class SignatureCurveToolSetting extends DefaultsSetting {

    public static final String SETTINGS_ID = "tools.curve.signature";

    @Expose
    public LineWidth lineWidth;

    @Expose
    public String color;

    @Expose
    public boolean smoothing;

    public class LineWidth {

        @Expose
        public int phone;

    }
}
