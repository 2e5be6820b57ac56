/*
 * Dagger factory that supplies the Context from an ActivityModule. Both get() and the static
 * getContext call the module's getContext and fail with an exception if it returns null.
 */
package com.dratavo.editor.activity.gallery.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_GetContextFactory implements Factory<Context> {
  private final ActivityModule module;

  public ActivityModule_GetContextFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return getContext(module);
  }

  public static ActivityModule_GetContextFactory create(ActivityModule module) {
    return new ActivityModule_GetContextFactory(module);
  }

  public static Context getContext(ActivityModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.getContext());
  }
}
