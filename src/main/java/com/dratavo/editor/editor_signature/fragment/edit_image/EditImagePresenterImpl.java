/*
 * Saves an edited picture in three steps. The cropped file Uri is awaited on an io thread and
 * uploaded through the gallery model inherited from SavePresenter. The resulting ImageProtocol is
 * then turned into output by the model, and the whole chain is passed to send.
 */
package com.dratavo.editor.editor_signature.fragment.edit_image;

import android.net.Uri;

import com.dratavo.editor.editor_signature.fragment.SavePresenter;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class EditImagePresenterImpl extends SavePresenter<EditImageContract.EditImageView> implements EditImageContract.EditImagePresenter {
    private final EditImageContract.EditImageModel model;

    public EditImagePresenterImpl(EditImageContract.EditImageModel model) {
        this.model = model;
    }

    @Override
    public void onSave(Single<Uri> file, boolean isSignature, String editedToolId) {
        send(file.subscribeOn(Schedulers.io())
                .flatMap(galleryModel::upload)
                .map(uploaded -> model.buildOutput(uploaded, isSignature, editedToolId)));
    }
}
