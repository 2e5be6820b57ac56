/*
 * Dagger factory that supplies the Activity held by an ActivityModule. Both get() and the static
 * getActivity call the module's getActivity and fail with an exception if it returns null.
 */
package com.dratavo.editor.activity.gallery.di;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_GetActivityFactory implements Factory<Activity> {
  private final ActivityModule module;

  public ActivityModule_GetActivityFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    return getActivity(module);
  }

  public static ActivityModule_GetActivityFactory create(ActivityModule module) {
    return new ActivityModule_GetActivityFactory(module);
  }

  public static Activity getActivity(ActivityModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.getActivity());
  }
}
