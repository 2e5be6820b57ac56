/*
 * Dagger factory that assembles a GalleryModelImpl from four dependencies: a WsFacade, a
 * GalleryStorage, a GalleryApi and an Activity. Each dependency comes from its own provider, and
 * all four go to ModelModule.getModelImpl. Both get() and the static getModelImpl share that call,
 * and a null result fails with an exception.
 */
package com.dratavo.editor.activity.gallery.di;

import android.app.Activity;

import com.dratavo.editor.activity.gallery.model.GalleryApi;
import com.dratavo.editor.activity.gallery.model.GalleryModelImpl;
import com.dratavo.editor.activity.gallery.model.GalleryStorage;
import com.dratavo.editor.gallery.ws.WsFacade;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelModule_GetModelImplFactory implements Factory<GalleryModelImpl> {
  private final ModelModule module;

  private final Provider<WsFacade> facadeProvider;

  private final Provider<GalleryStorage> storageProvider;

  private final Provider<GalleryApi> apiProvider;

  private final Provider<Activity> activityProvider;

  public ModelModule_GetModelImplFactory(ModelModule module, Provider<WsFacade> facadeProvider,
      Provider<GalleryStorage> storageProvider, Provider<GalleryApi> apiProvider,
      Provider<Activity> activityProvider) {
    this.module = module;
    this.facadeProvider = facadeProvider;
    this.storageProvider = storageProvider;
    this.apiProvider = apiProvider;
    this.activityProvider = activityProvider;
  }

  @Override
  public GalleryModelImpl get() {
    // Each get() asks all four providers in argument order (facade, storage, api, activity) before
    // building the model.
    return getModelImpl(module, facadeProvider.get(), storageProvider.get(), apiProvider.get(), activityProvider.get());
  }

  public static ModelModule_GetModelImplFactory create(ModelModule module,
      Provider<WsFacade> facadeProvider, Provider<GalleryStorage> storageProvider,
      Provider<GalleryApi> apiProvider, Provider<Activity> activityProvider) {
    // Stores the providers without calling them, so no dependency is created until get() runs.
    return new ModelModule_GetModelImplFactory(module, facadeProvider, storageProvider, apiProvider, activityProvider);
  }

  public static GalleryModelImpl getModelImpl(ModelModule instance, WsFacade facade,
      GalleryStorage storage, GalleryApi api, Activity activity) {
    return Preconditions.checkNotNullFromProvides(instance.getModelImpl(facade, storage, api, activity));
  }
}
