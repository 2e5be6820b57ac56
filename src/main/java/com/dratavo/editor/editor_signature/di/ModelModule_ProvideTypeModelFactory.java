/*
 * Supplies the sign-type chooser model by calling ModelModule.provideTypeModel on every get, with
 * no caching, so each call returns whatever the module returns.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.chooser.SignTypeContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModelModule_ProvideTypeModelFactory implements Factory<SignTypeContract.SignTypeModel> {
  private final ModelModule module;

  public ModelModule_ProvideTypeModelFactory(ModelModule module) {
    this.module = module;
  }

  @Override
  public SignTypeContract.SignTypeModel get() {
    return provideTypeModel(module);
  }

  public static ModelModule_ProvideTypeModelFactory create(ModelModule module) {
    return new ModelModule_ProvideTypeModelFactory(module);
  }

  /**
   * Throws if the module method returns null, so the model handed out is never null.
   */
  public static SignTypeContract.SignTypeModel provideTypeModel(ModelModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideTypeModel());
  }
}
