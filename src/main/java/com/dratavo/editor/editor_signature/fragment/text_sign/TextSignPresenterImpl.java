/*
 * Rejects null or blank text through the view's empty error. Otherwise the model builds output
 * from the trimmed text, so callers need not trim, and the output is passed to the inherited send
 * as a completed Single.
 */
package com.dratavo.editor.editor_signature.fragment.text_sign;

import com.dratavo.editor.editor_signature.fragment.SavePresenter;

import io.reactivex.Single;

public class TextSignPresenterImpl extends SavePresenter<TextSignContract.TextSignView> implements TextSignContract.TextSignPresenter {
    private final TextSignContract.TextSignModel model;

    public TextSignPresenterImpl(TextSignContract.TextSignModel model) {
        this.model = model;
    }

    @Override
    public void onSave(String text, String fontFamily, float width, float height, String editedToolId) {
        if (text == null || text.trim().isEmpty()) view.showEmptyError();
        else send(Single.just(model.buildOutput(text.trim(), fontFamily, width, height, editedToolId)));
    }
}
