/*
 * Turns an uploaded picture into an add message. The url and size are copied in both cases. The
 * signature flag decides whether the picture becomes an image signature in the signatures group or
 * a plain image in the images group.
 */
package com.dratavo.editor.editor_signature.fragment.edit_image;

import com.dratavo.common_uses.NewMessage;
import com.dratavo.common_uses.tools.Operation;
import com.dratavo.editor.activity.gallery.model.data.SignOutputContainer;
import com.dratavo.editor.editor_signature.data.GalleryItemProperties;
import com.dratavo.protocol.ImageProtocol;

public class EditImageModelImpl implements EditImageContract.EditImageModel {

    @Override
    public SignOutputContainer buildOutput(ImageProtocol uploaded, boolean isSignature, String editedToolId) {
        GalleryItemProperties properties = new GalleryItemProperties();
        properties.url = uploaded.url;
        properties.width = uploaded.width;
        properties.height = uploaded.height;
        if (isSignature) {
            properties.group = "signatures";
            properties.type = "signature";
            properties.subType = "image";
            // Signatures keep the upload id in imageId, while gallery images keep it in id and get
            // no subType.
            properties.imageId = uploaded.id;
        } else {
            properties.group = "images";
            properties.type = "image";
            properties.id = uploaded.id;
        }
        Operation operation = new Operation();
        operation.properties = properties;
        return new SignOutputContainer(new NewMessage(operation), isSignature, editedToolId);
    }
}
