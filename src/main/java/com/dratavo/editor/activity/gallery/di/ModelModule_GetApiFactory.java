/*
 * Dagger factory that builds a GalleryApi by passing a Context to ModelModule.getApi. Both get()
 * and the static getApi share that path, and a null result is rejected with an exception.
 */
package com.dratavo.editor.activity.gallery.di;

import android.content.Context;

import com.dratavo.editor.activity.gallery.model.GalleryApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelModule_GetApiFactory implements Factory<GalleryApi> {
  private final ModelModule module;

  private final Provider<Context> contextProvider;

  public ModelModule_GetApiFactory(ModelModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public GalleryApi get() {
    // The Context is requested from its provider anew on every get() call before it is handed to
    // the module.
    return getApi(module, contextProvider.get());
  }

  public static ModelModule_GetApiFactory create(ModelModule module,
      Provider<Context> contextProvider) {
    return new ModelModule_GetApiFactory(module, contextProvider);
  }

  public static GalleryApi getApi(ModelModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.getApi(context));
  }
}
