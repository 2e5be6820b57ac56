package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Content;
import com.google.gson.annotations.Expose;

public class CheckMarkToolContent extends Content {
    @Expose
    public String color;
    @Expose
    public boolean checked;
}
