/*
 * Builds the add message for a typed signature. It is a signatures-group item of subType text
 * holding the text, font, the fixed FONT_SIZE and the size measured by the caller, wrapped in an
 * Operation and a NewMessage.
 */
package com.dratavo.editor.editor_signature.fragment.text_sign;

import com.dratavo.common_uses.NewMessage;
import com.dratavo.common_uses.tools.Operation;
import com.dratavo.editor.activity.gallery.model.data.SignOutputContainer;
import com.dratavo.editor.editor_signature.data.GalleryItemProperties;

public class TextSignModelImpl implements TextSignContract.TextSignModel {

    @Override
    public SignOutputContainer buildOutput(String text, String fontFamily, float width, float height, String editedToolId) {
        GalleryItemProperties properties = new GalleryItemProperties();
        properties.group = "signatures";
        properties.type = "signature";
        properties.subType = "text";
        properties.text = text;
        properties.fontFamily = fontFamily;
        properties.fontSize = TextSignContract.FONT_SIZE;
        properties.width = width;
        properties.height = height;
        Operation operation = new Operation();
        operation.properties = properties;
        // The true flag sits where EditImageModelImpl passes isSignature, so typed items are
        // always saved as signatures.
        return new SignOutputContainer(new NewMessage(operation), true, editedToolId);
    }
}
