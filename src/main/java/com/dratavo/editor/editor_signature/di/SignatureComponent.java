/*
 * Wires each signature-editor presenter by hand: it wraps a ModelModule method in its generated
 * factory, passes that factory to the matching PresenterModule factory, and calls get() on the
 * outer one. The two module instances are static and stateless, so every screen shares them.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.chooser.SignTypeContract;
import com.dratavo.editor.editor_signature.fragment.draw_sign.DrawSignContract;
import com.dratavo.editor.editor_signature.fragment.edit_image.EditImageContract;
import com.dratavo.editor.editor_signature.fragment.text_sign.TextSignContract;
import com.dratavo.editor.editor_signature.fragment.tools_list.ToolsListContract;

/**
 * The signature editor screens' presenters, wired by hand from the generated factories; each
 * call makes a new presenter with a new model.
 */
public class SignatureComponent {
    /**
     * One instance of each module is enough because neither holds state.
     */
    private static final ModelModule MODELS = new ModelModule();
    private static final PresenterModule PRESENTERS = new PresenterModule();

    public static DrawSignContract.DrawSignPresenter drawPresenter() {
        // Nested factories: the model factory goes into the presenter factory, and get() on the
        // outer one yields the presenter.
        return PresenterModule_ProvideDrawPresenterFactory.create(PRESENTERS, ModelModule_ProvideDrawModelFactory.create(MODELS)).get();
    }

    public static EditImageContract.EditImagePresenter editPresenter() {
        return PresenterModule_ProvideEditPresenterFactory.create(PRESENTERS, ModelModule_ProvideImageModelFactory.create(MODELS)).get();
    }

    public static TextSignContract.TextSignPresenter textPresenter() {
        return PresenterModule_ProvideTextPresenterFactory.create(PRESENTERS, ModelModule_ProvideTextSignModelFactory.create(MODELS)).get();
    }

    public static ToolsListContract.ToolsListPresenter toolsListPresenter() {
        return PresenterModule_ProvideToolsListPresenterFactory.create(PRESENTERS, ModelModule_ProvideToolsListModelFactory.create(MODELS)).get();
    }

    public static SignTypeContract.SignTypePresenter typePresenter() {
        // SignTypeFragment calls this in onViewCreated, so each new view of that screen gets its
        // own presenter.
        return PresenterModule_ProvideTypePresenterFactory.create(PRESENTERS, ModelModule_ProvideTypeModelFactory.create(MODELS)).get();
    }
}
