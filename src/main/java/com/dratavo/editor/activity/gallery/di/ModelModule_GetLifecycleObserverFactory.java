/*
 * Dagger factory that exposes a WsFacadeImpl as a LifecycleObserver through
 * ModelModule.getLifecycleObserver. Both get() and the static method go through the module, and a
 * null result fails with an exception.
 */
package com.dratavo.editor.activity.gallery.di;

import androidx.lifecycle.LifecycleObserver;

import com.dratavo.editor.gallery.ws.WsFacadeImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelModule_GetLifecycleObserverFactory implements Factory<LifecycleObserver> {
  private final ModelModule module;

  private final Provider<WsFacadeImpl> facadeProvider;

  public ModelModule_GetLifecycleObserverFactory(ModelModule module,
      Provider<WsFacadeImpl> facadeProvider) {
    this.module = module;
    this.facadeProvider = facadeProvider;
  }

  @Override
  public LifecycleObserver get() {
    // The facade is obtained from its provider on each call, so whether observers share one facade
    // depends on how that provider is scoped.
    return getLifecycleObserver(module, facadeProvider.get());
  }

  public static ModelModule_GetLifecycleObserverFactory create(ModelModule module,
      Provider<WsFacadeImpl> facadeProvider) {
    return new ModelModule_GetLifecycleObserverFactory(module, facadeProvider);
  }

  public static LifecycleObserver getLifecycleObserver(ModelModule instance,
      WsFacadeImpl facade) {
    return Preconditions.checkNotNullFromProvides(instance.getLifecycleObserver(facade));
  }
}
