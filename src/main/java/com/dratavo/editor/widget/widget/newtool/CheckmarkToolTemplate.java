package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Template;
import com.google.gson.annotations.Expose;

public class CheckmarkToolTemplate extends Template {
    @Expose
    public String color;
    @Expose
    public String radioGroup;
    @Expose
    public String radioValue;
}
