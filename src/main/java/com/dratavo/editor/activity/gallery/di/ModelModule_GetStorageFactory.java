/*
 * Dagger factory that builds a GalleryStorage from a Context through ModelModule.getStorage. Both
 * get() and the static getStorage share that call, and a null result fails with an exception.
 */
package com.dratavo.editor.activity.gallery.di;

import android.content.Context;

import com.dratavo.editor.activity.gallery.model.GalleryStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelModule_GetStorageFactory implements Factory<GalleryStorage> {
  private final ModelModule module;

  private final Provider<Context> contextProvider;

  public ModelModule_GetStorageFactory(ModelModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public GalleryStorage get() {
    // A Context is requested from its provider on every get() call before the storage is built.
    return getStorage(module, contextProvider.get());
  }

  public static ModelModule_GetStorageFactory create(ModelModule module,
      Provider<Context> contextProvider) {
    return new ModelModule_GetStorageFactory(module, contextProvider);
  }

  public static GalleryStorage getStorage(ModelModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.getStorage(context));
  }
}
