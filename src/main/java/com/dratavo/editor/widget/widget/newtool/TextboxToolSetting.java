/*
 * Default values for new text boxes, held in TextboxTool's static instance; the fields carry
 * Gson's @Expose for serialization, and saveContent stores them under SETTINGS_ID.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.google.gson.annotations.Expose;
import com.dratavo.common_uses.tools.DefaultsSetting;

public class TextboxToolSetting extends DefaultsSetting {

    ///Id of settings
    public static final String SETTINGS_ID = "tools.textbox.none";

    /**
     * Starting box size, read by TextboxTool.build and overwritten each time a box is resized.
     */
    @Expose
    public float width = 130;
    @Expose
    public float height = 150;

    @Expose
    public String text;
    @Expose
    public int viewPaddingTop;
    @Expose
    public int maxHeight;
    @Expose
    public int y;

    @Expose
    public boolean bold;
    @Expose
    public boolean italic;
    @Expose
    public boolean underline;
    @Expose
    public String fontFamily = "Tahoma";
    @Expose
    public String color = "000000";
    @Expose
    public String bgColor = "f7f7f7";
    @Expose
    public String borderColor = "000000";

    @Expose
    public float fontSize = 14;
    @Expose
    public float borderLineWidth = 2;



}
