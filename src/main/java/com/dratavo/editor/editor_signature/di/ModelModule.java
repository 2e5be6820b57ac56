/*
 * Supplies the models of the five signature-editor screens, each call giving a new instance with
 * no shared state. SignatureComponent holds one instance of this class and hands it to the
 * generated ModelModule factories, whose models it then passes into the matching PresenterModule
 * factory.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.chooser.SignTypeContract;
import com.dratavo.editor.editor_signature.fragment.chooser.SignTypeModelImpl;
import com.dratavo.editor.editor_signature.fragment.draw_sign.DrawSignContract;
import com.dratavo.editor.editor_signature.fragment.draw_sign.DrawSignModelImpl;
import com.dratavo.editor.editor_signature.fragment.edit_image.EditImageContract;
import com.dratavo.editor.editor_signature.fragment.edit_image.EditImageModelImpl;
import com.dratavo.editor.editor_signature.fragment.text_sign.TextSignContract;
import com.dratavo.editor.editor_signature.fragment.text_sign.TextSignModelImpl;
import com.dratavo.editor.editor_signature.fragment.tools_list.ToolsListContract;
import com.dratavo.editor.editor_signature.fragment.tools_list.ToolsListModelImpl;

/**
 * Models of the signature editor screens. Plain class: its factories are already generated.
 */
public class ModelModule {

    /**
     * Takes no arguments and keeps no fields, so two draw screens never share a model.
     */
    public DrawSignContract.DrawSignModel provideDrawModel() {
        return new DrawSignModelImpl();
    }

    public EditImageContract.EditImageModel provideImageModel() {
        return new EditImageModelImpl();
    }

    public TextSignContract.TextSignModel provideTextSignModel() {
        return new TextSignModelImpl();
    }

    public ToolsListContract.ToolsListModel provideToolsListModel() {
        return new ToolsListModelImpl();
    }

    public SignTypeContract.SignTypeModel provideTypeModel() {
        return new SignTypeModelImpl();
    }
}
