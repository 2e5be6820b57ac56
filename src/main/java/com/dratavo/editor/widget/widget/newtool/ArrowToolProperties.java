package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Properties;
import com.dratavo.common_uses.tools.Template;

public class ArrowToolProperties extends Properties<Template, ArrowToolContent> {
    @Override
    public void createNewContent() {
        content = new ArrowToolContent();
    }
}
