package com.dratavo.editor.widget.widget.newtool;

import com.google.gson.annotations.Expose;

public class ArrowToolContent extends DrawingToolContent {
    @Expose
    public String direction;
}
