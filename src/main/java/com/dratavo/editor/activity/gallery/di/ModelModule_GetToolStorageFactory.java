/*
 * Dagger factory that builds a WsToolStorage from a Context through ModelModule.getToolStorage.
 * Both get() and the static method share that call, and a null result fails with an exception.
 */
package com.dratavo.editor.activity.gallery.di;

import android.content.Context;

import com.dratavo.editor.gallery.ws.WsToolStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelModule_GetToolStorageFactory implements Factory<WsToolStorage> {
  private final ModelModule module;

  private final Provider<Context> contextProvider;

  public ModelModule_GetToolStorageFactory(ModelModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public WsToolStorage get() {
    // A Context is requested from its provider each time before the tool storage is built.
    return getToolStorage(module, contextProvider.get());
  }

  public static ModelModule_GetToolStorageFactory create(ModelModule module,
      Provider<Context> contextProvider) {
    return new ModelModule_GetToolStorageFactory(module, contextProvider);
  }

  public static WsToolStorage getToolStorage(ModelModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.getToolStorage(context));
  }
}
