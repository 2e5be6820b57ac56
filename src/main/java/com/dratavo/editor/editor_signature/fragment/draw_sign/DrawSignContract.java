/*
 * Ties the draw screen together: the view needs only SaveView's callbacks, the presenter takes the
 * drawing and an optional edited id, and the model turns both into a SignOutputContainer.
 */
package com.dratavo.editor.editor_signature.fragment.draw_sign;

import com.dratavo.common_uses.tools.Operation;
import com.dratavo.editor.activity.gallery.Contract;
import com.dratavo.editor.activity.gallery.model.data.SignOutputContainer;
import com.dratavo.editor.editor_signature.fragment.SaveView;

public interface DrawSignContract {

    interface DrawSignView extends SaveView {
    }

    interface DrawSignModel {
        /**
         * editedToolId is null for a new drawing, as when the add screen opens DrawSignFragment.
         */
        SignOutputContainer buildOutput(Operation operation, String editedToolId);
    }

    interface DrawSignPresenter {
        void attach(DrawSignView view, Contract.AbstractGalleryModel galleryModel);

        /**
         * operation is DrawView's drawing, null when nothing is drawn.
         */
        void onSave(Operation operation, String editedToolId);

        void detach();
    }
}
