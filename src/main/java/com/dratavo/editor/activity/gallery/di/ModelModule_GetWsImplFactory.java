/*
 * Dagger factory that builds a WsFacadeImpl from a WsProvider and a WsToolStorage through
 * ModelModule.getWsImpl. Both get() and the static getWsImpl share that call, and a null result
 * fails with an exception.
 */
package com.dratavo.editor.activity.gallery.di;

import com.dratavo.editor.connector.WsProvider;
import com.dratavo.editor.gallery.ws.WsFacadeImpl;
import com.dratavo.editor.gallery.ws.WsToolStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelModule_GetWsImplFactory implements Factory<WsFacadeImpl> {
  private final ModelModule module;

  private final Provider<WsProvider> providerProvider;

  private final Provider<WsToolStorage> storageProvider;

  public ModelModule_GetWsImplFactory(ModelModule module, Provider<WsProvider> providerProvider,
      Provider<WsToolStorage> storageProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public WsFacadeImpl get() {
    // The provider dependency is requested first and the tool storage second, each time a facade
    // is built.
    return getWsImpl(module, providerProvider.get(), storageProvider.get());
  }

  public static ModelModule_GetWsImplFactory create(ModelModule module,
      Provider<WsProvider> providerProvider, Provider<WsToolStorage> storageProvider) {
    return new ModelModule_GetWsImplFactory(module, providerProvider, storageProvider);
  }

  public static WsFacadeImpl getWsImpl(ModelModule instance, WsProvider provider,
      WsToolStorage storage) {
    return Preconditions.checkNotNullFromProvides(instance.getWsImpl(provider, storage));
  }
}
