package com.dratavo.editor.editor_signature.fragment.edit_image;

import android.net.Uri;

import com.dratavo.editor.activity.gallery.Contract;
import com.dratavo.editor.activity.gallery.model.data.SignOutputContainer;
import com.dratavo.editor.editor_signature.fragment.SaveView;
import com.dratavo.protocol.ImageProtocol;

import io.reactivex.Single;

public interface EditImageContract {

    interface EditImageView extends SaveView {
    }

    interface EditImageModel {
        /**
         * The add message for an uploaded picture: an image signature, or a gallery image.
         */
        SignOutputContainer buildOutput(ImageProtocol uploaded, boolean isSignature, String editedToolId);
    }

    interface EditImagePresenter {
        void attach(EditImageView view, Contract.AbstractGalleryModel galleryModel);

        /**
         * file is the edited picture (PhotoEditor.applyCropAsync); it is uploaded, then added.
         */
        void onSave(Single<Uri> file, boolean isSignature, String editedToolId);

        void detach();
    }
}
