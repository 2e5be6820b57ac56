/*
 * Properties that pair a checkmark template with its content; each createNewContent call replaces
 * the current content with a new, empty CheckMarkToolContent.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.google.gson.annotations.Expose;
import com.dratavo.common_uses.tools.Properties;

public class CheckmarkToolProperties extends Properties<CheckmarkToolTemplate, CheckMarkToolContent> {

    @Expose
    public String id;

    @Override
    public void createNewContent() {
        content = new CheckMarkToolContent();
    }
}
