/*
 * Supplies the text-sign model by calling ModelModule.provideTextSignModel on every get, with no
 * caching, so each call returns whatever the module returns.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.text_sign.TextSignContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModelModule_ProvideTextSignModelFactory implements Factory<TextSignContract.TextSignModel> {
  private final ModelModule module;

  public ModelModule_ProvideTextSignModelFactory(ModelModule module) {
    this.module = module;
  }

  @Override
  public TextSignContract.TextSignModel get() {
    return provideTextSignModel(module);
  }

  public static ModelModule_ProvideTextSignModelFactory create(ModelModule module) {
    return new ModelModule_ProvideTextSignModelFactory(module);
  }

  /**
   * Throws if the module method returns null, so the model handed out is never null.
   */
  public static TextSignContract.TextSignModel provideTextSignModel(ModelModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideTextSignModel());
  }
}
