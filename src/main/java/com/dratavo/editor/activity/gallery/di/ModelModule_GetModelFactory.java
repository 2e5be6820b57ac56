/*
 * Dagger factory that presents a GalleryModelImpl as Contract.AbstractGalleryModel by passing it
 * through ModelModule.getModel. Both get() and the static getModel reject a null result with an
 * exception.
 */
package com.dratavo.editor.activity.gallery.di;

import com.dratavo.editor.activity.gallery.Contract;
import com.dratavo.editor.activity.gallery.model.GalleryModelImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelModule_GetModelFactory implements Factory<Contract.AbstractGalleryModel> {
  private final ModelModule module;

  private final Provider<GalleryModelImpl> modelProvider;

  public ModelModule_GetModelFactory(ModelModule module, Provider<GalleryModelImpl> modelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
  }

  @Override
  public Contract.AbstractGalleryModel get() {
    // The implementation is pulled from its provider on every call, so its scoping decides whether
    // callers share one model.
    return getModel(module, modelProvider.get());
  }

  public static ModelModule_GetModelFactory create(ModelModule module,
      Provider<GalleryModelImpl> modelProvider) {
    return new ModelModule_GetModelFactory(module, modelProvider);
  }

  public static Contract.AbstractGalleryModel getModel(ModelModule instance,
      GalleryModelImpl model) {
    return Preconditions.checkNotNullFromProvides(instance.getModel(model));
  }
}
