/*
 * Builds each signature-editor screen's presenter around the model it is given, returning a new
 * presenter on every call. SignatureComponent supplies the models from ModelModule through the
 * generated factories.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.chooser.SignTypeContract;
import com.dratavo.editor.editor_signature.fragment.chooser.SignTypePresenterImpl;
import com.dratavo.editor.editor_signature.fragment.draw_sign.DrawSignContract;
import com.dratavo.editor.editor_signature.fragment.draw_sign.DrawSignPresenterImpl;
import com.dratavo.editor.editor_signature.fragment.edit_image.EditImageContract;
import com.dratavo.editor.editor_signature.fragment.edit_image.EditImagePresenterImpl;
import com.dratavo.editor.editor_signature.fragment.text_sign.TextSignContract;
import com.dratavo.editor.editor_signature.fragment.text_sign.TextSignPresenterImpl;
import com.dratavo.editor.editor_signature.fragment.tools_list.ToolsListContract;
import com.dratavo.editor.editor_signature.fragment.tools_list.ToolsListPresenterImpl;

/**
 * Stateless, so the single static instance in SignatureComponent serves every call.
 */
public class PresenterModule {

    /**
     * The model is passed in rather than made here, so the caller decides which model instance the
     * presenter wraps.
     */
    public DrawSignContract.DrawSignPresenter provideDrawPresenter(DrawSignContract.DrawSignModel model) {
        return new DrawSignPresenterImpl(model);
    }

    public EditImageContract.EditImagePresenter provideEditPresenter(EditImageContract.EditImageModel model) {
        return new EditImagePresenterImpl(model);
    }

    public TextSignContract.TextSignPresenter provideTextPresenter(TextSignContract.TextSignModel model) {
        return new TextSignPresenterImpl(model);
    }

    public ToolsListContract.ToolsListPresenter provideToolsListPresenter(ToolsListContract.ToolsListModel model) {
        return new ToolsListPresenterImpl(model);
    }

    /**
     * SignTypeFragment reaches this through SignatureComponent.typePresenter() in onViewCreated.
     */
    public SignTypeContract.SignTypePresenter provideTypePresenter(SignTypeContract.SignTypeModel model) {
        return new SignTypePresenterImpl(model);
    }
}
