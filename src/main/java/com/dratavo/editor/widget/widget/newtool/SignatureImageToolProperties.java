/*
 * Properties of an image signature; createNewContent makes an empty SignatureImageToolContent.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Properties;

public class SignatureImageToolProperties extends Properties<SignatureToolTemplate, SignatureImageToolContent> {
    @Override
    public void createNewContent() {
        content = new SignatureImageToolContent();
    }
}
