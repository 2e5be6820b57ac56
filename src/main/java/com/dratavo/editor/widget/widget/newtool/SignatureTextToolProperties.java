package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Properties;
import com.google.gson.annotations.Expose;

public class SignatureTextToolProperties extends Properties<SignatureToolTemplate, SignatureTextToolContent> {
    /** Set on a new typed signature sent to the gallery. */
    @Expose
    public String text;
    @Expose
    public String fontFamily;
    @Expose
    public float fontSize;

    @Override
    public void createNewContent() {
        content = new SignatureTextToolContent();
    }
}
