/*
 * Dagger factory that builds a NetworkChecker from the current Activity through
 * ModelModule.getNetworkChecker. Both get() and the static method share that call, and a null
 * result fails with an exception.
 */
package com.dratavo.editor.activity.gallery.di;

import android.app.Activity;

import com.dratavo.editor.activity.gallery.model.NetworkChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelModule_GetNetworkCheckerFactory implements Factory<NetworkChecker> {
  private final ModelModule module;

  private final Provider<Activity> activityProvider;

  public ModelModule_GetNetworkCheckerFactory(ModelModule module,
      Provider<Activity> activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public NetworkChecker get() {
    // The Activity is requested from its provider on each call and passed straight to the module.
    return getNetworkChecker(module, activityProvider.get());
  }

  public static ModelModule_GetNetworkCheckerFactory create(ModelModule module,
      Provider<Activity> activityProvider) {
    return new ModelModule_GetNetworkCheckerFactory(module, activityProvider);
  }

  public static NetworkChecker getNetworkChecker(ModelModule instance, Activity activity) {
    return Preconditions.checkNotNullFromProvides(instance.getNetworkChecker(activity));
  }
}
