/*
 * Wraps a drawn signature's operation in the gallery output container, marking it as a signature
 * and carrying the id of the edited item.
 */
package com.dratavo.editor.editor_signature.fragment.draw_sign;

import com.dratavo.common_uses.NewMessage;
import com.dratavo.common_uses.tools.Operation;
import com.dratavo.editor.activity.gallery.model.data.SignOutputContainer;

public class DrawSignModelImpl implements DrawSignContract.DrawSignModel {

    @Override
    public SignOutputContainer buildOutput(Operation operation, String editedToolId) {
        return new SignOutputContainer(new NewMessage(operation), true, editedToolId);
    }
}
