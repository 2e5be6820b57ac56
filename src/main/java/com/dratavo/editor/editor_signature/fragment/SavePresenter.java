/*
 * Base for the screens' presenters: attach must come before send, since send uses the view and
 * gallery model at once. send shows loading, feeds the output into the gallery model and takes
 * only the first tool; success and failure both dismiss loading before telling the view.
 */
package com.dratavo.editor.editor_signature.fragment;

import com.dratavo.editor.activity.gallery.Contract;
import com.dratavo.editor.activity.gallery.model.data.SignOutputContainer;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Sends a made item through the gallery model; the view hears about loading, the saved tool or
 * the error.
 */
public abstract class SavePresenter<V extends SaveView> {
    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected V view;
    protected Contract.AbstractGalleryModel galleryModel;

    public void attach(V view, Contract.AbstractGalleryModel galleryModel) {
        this.view = view;
        this.galleryModel = galleryModel;
    }

    protected void send(Single<SignOutputContainer> output) {
        view.showLoading();
        // firstOrError turns an empty stream from send into an error rather than silence.
        disposables.add(output.flatMapObservable(galleryModel::send).firstOrError().subscribe(tool -> {
            view.dismissLoading();
            view.onSaved(tool);
        }, throwable -> {
            view.dismissLoading();
            view.showError(throwable);
        }));
    }

    public void detach() {
        // clear() rather than dispose(), so the same presenter can send again after a new attach.
        disposables.clear();
    }
}
