/*
 * Checks a drawn signature before saving. A null operation makes the view show its empty error.
 * Any other operation is turned into output by the model and passed to the inherited send as an
 * already completed Single.
 */
package com.dratavo.editor.editor_signature.fragment.draw_sign;

import com.dratavo.common_uses.tools.Operation;
import com.dratavo.editor.editor_signature.fragment.SavePresenter;

import io.reactivex.Single;

public class DrawSignPresenterImpl extends SavePresenter<DrawSignContract.DrawSignView> implements DrawSignContract.DrawSignPresenter {
    private final DrawSignContract.DrawSignModel model;

    public DrawSignPresenterImpl(DrawSignContract.DrawSignModel model) {
        this.model = model;
    }

    @Override
    public void onSave(Operation operation, String editedToolId) {
        if (operation == null) view.showEmptyError();
        else send(Single.just(model.buildOutput(operation, editedToolId)));
    }
}
