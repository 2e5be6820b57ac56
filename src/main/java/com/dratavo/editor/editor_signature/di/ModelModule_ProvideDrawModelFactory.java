/*
 * Supplies the draw-sign model by calling ModelModule.provideDrawModel on every get, with no
 * caching, so each call returns whatever the module returns.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.draw_sign.DrawSignContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModelModule_ProvideDrawModelFactory implements Factory<DrawSignContract.DrawSignModel> {
  private final ModelModule module;

  public ModelModule_ProvideDrawModelFactory(ModelModule module) {
    this.module = module;
  }

  @Override
  public DrawSignContract.DrawSignModel get() {
    return provideDrawModel(module);
  }

  public static ModelModule_ProvideDrawModelFactory create(ModelModule module) {
    return new ModelModule_ProvideDrawModelFactory(module);
  }

  /**
   * Throws if the module method returns null, so the model handed out is never null.
   */
  public static DrawSignContract.DrawSignModel provideDrawModel(ModelModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDrawModel());
  }
}
