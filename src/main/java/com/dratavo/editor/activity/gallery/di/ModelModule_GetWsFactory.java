/*
 * Dagger factory that exposes a WsFacadeImpl as the WsFacade interface by passing it through
 * ModelModule.getWs. Both get() and the static getWs share that call and reject a null result.
 */
package com.dratavo.editor.activity.gallery.di;

import com.dratavo.editor.gallery.ws.WsFacade;
import com.dratavo.editor.gallery.ws.WsFacadeImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelModule_GetWsFactory implements Factory<WsFacade> {
  private final ModelModule module;

  private final Provider<WsFacadeImpl> facadeProvider;

  public ModelModule_GetWsFactory(ModelModule module, Provider<WsFacadeImpl> facadeProvider) {
    this.module = module;
    this.facadeProvider = facadeProvider;
  }

  @Override
  public WsFacade get() {
    // The implementation is taken from its provider on every call, so its scoping decides whether
    // callers share one facade.
    return getWs(module, facadeProvider.get());
  }

  public static ModelModule_GetWsFactory create(ModelModule module,
      Provider<WsFacadeImpl> facadeProvider) {
    return new ModelModule_GetWsFactory(module, facadeProvider);
  }

  public static WsFacade getWs(ModelModule instance, WsFacadeImpl facade) {
    return Preconditions.checkNotNullFromProvides(instance.getWs(facade));
  }
}
