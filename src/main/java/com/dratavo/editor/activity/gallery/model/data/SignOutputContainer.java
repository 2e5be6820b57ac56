package com.dratavo.editor.activity.gallery.model.data;

import com.dratavo.common_uses.NewMessage;

/**
 * A new gallery item on its way to the server. editedToolId is the server id of the item it
 * replaces (deleted first), or null for a new item.
 */
public class SignOutputContainer {
    private final NewMessage message;
    private final boolean signature;
    private final String editedToolId;

    public SignOutputContainer(NewMessage message, boolean signature, String editedToolId) {
        this.message = message;
        this.signature = signature;
        this.editedToolId = editedToolId;
    }

    public NewMessage getMessage() {
        return message;
    }

    public boolean isSignature() {
        return signature;
    }

    public String getEditedToolId() {
        return editedToolId;
    }

    @Override
    public String toString() {
        return "SignOutputContainer{signature=" + signature + ", editedToolId=" + editedToolId + ", message=" + message + "}";
    }
}
