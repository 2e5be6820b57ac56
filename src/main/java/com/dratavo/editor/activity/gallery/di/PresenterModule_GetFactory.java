/*
 * Dagger factory that creates the gallery presenter by passing the gallery model and a
 * NetworkChecker to PresenterModule.get. Both get() and the static proxyGet go through the module,
 * and a null result fails with an exception.
 */
package com.dratavo.editor.activity.gallery.di;

import com.dratavo.editor.activity.gallery.Contract;
import com.dratavo.editor.activity.gallery.model.NetworkChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_GetFactory implements Factory<Contract.AbstractGalleryPresenter> {
  private final PresenterModule module;

  private final Provider<Contract.AbstractGalleryModel> modelProvider;

  private final Provider<NetworkChecker> checkerProvider;

  public PresenterModule_GetFactory(PresenterModule module,
      Provider<Contract.AbstractGalleryModel> modelProvider,
      Provider<NetworkChecker> checkerProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.checkerProvider = checkerProvider;
  }

  @Override
  public Contract.AbstractGalleryPresenter get() {
    // The model is requested before the checker on each call, and both come from their providers
    // at that moment.
    return proxyGet(module, modelProvider.get(), checkerProvider.get());
  }

  public static PresenterModule_GetFactory create(PresenterModule module,
      Provider<Contract.AbstractGalleryModel> modelProvider,
      Provider<NetworkChecker> checkerProvider) {
    return new PresenterModule_GetFactory(module, modelProvider, checkerProvider);
  }

  public static Contract.AbstractGalleryPresenter proxyGet(PresenterModule instance,
      Contract.AbstractGalleryModel model, NetworkChecker checker) {
    // proxyGet is the shared path: it calls the module's get with the given model and checker and
    // rejects a null presenter.
    return Preconditions.checkNotNullFromProvides(instance.get(model, checker));
  }
}
