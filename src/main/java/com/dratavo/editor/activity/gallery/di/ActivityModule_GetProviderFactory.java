/*
 * Dagger factory that supplies the WsProvider from an ActivityModule. Both get() and the static
 * getProvider call the module's getProvider and fail with an exception if it returns null.
 */
package com.dratavo.editor.activity.gallery.di;

import com.dratavo.editor.connector.WsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_GetProviderFactory implements Factory<WsProvider> {
  private final ActivityModule module;

  public ActivityModule_GetProviderFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public WsProvider get() {
    return getProvider(module);
  }

  public static ActivityModule_GetProviderFactory create(ActivityModule module) {
    return new ActivityModule_GetProviderFactory(module);
  }

  public static WsProvider getProvider(ActivityModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.getProvider());
  }
}
