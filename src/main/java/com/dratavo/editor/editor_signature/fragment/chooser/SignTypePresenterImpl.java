/*
 * Keeps the view from attach and maps a clicked key to the matching view action; the model is
 * asked once, in attach.
 */
package com.dratavo.editor.editor_signature.fragment.chooser;

import com.dratavo.editor.editor_signature.GalleryUtils;

public class SignTypePresenterImpl implements SignTypeContract.SignTypePresenter {
    private final SignTypeContract.SignTypeModel model;
    private SignTypeContract.SignTypeView view;

    public SignTypePresenterImpl(SignTypeContract.SignTypeModel model) {
        this.model = model;
    }

    @Override
    public void attach(SignTypeContract.SignTypeView view, GalleryUtils.LaunchType launchType, String[] subtypes) {
        this.view = view;
        view.showTypes(model.getTypes(launchType, subtypes));
    }

    @Override
    public void onTypeClick(String type) {
        // attach must run first, since view is null until then. Any key other than draw or text,
        // null included, opens the picture chooser.
        if (SignTypeContract.DRAW.equals(type)) view.openDraw();
        else if (SignTypeContract.TEXT.equals(type)) view.openText();
        else view.choosePicture();
    }
}
