/*
 * Builds the gallery presenter from the model and a network checker, creating a new
 * AbstractGalleryPresenterImpl on each call.
 */
package com.dratavo.editor.activity.gallery.di;

import com.dratavo.editor.activity.gallery.AbstractGalleryPresenterImpl;
import com.dratavo.editor.activity.gallery.Contract;
import com.dratavo.editor.activity.gallery.model.NetworkChecker;

public class PresenterModule {

    public Contract.AbstractGalleryPresenter get(Contract.AbstractGalleryModel model, NetworkChecker checker) {
        return new AbstractGalleryPresenterImpl(model, checker);
    }
}
