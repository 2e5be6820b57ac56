/*
 * Supplies the edit-image model by calling ModelModule.provideImageModel on every get, with no
 * caching, so each call returns whatever the module returns.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.edit_image.EditImageContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModelModule_ProvideImageModelFactory implements Factory<EditImageContract.EditImageModel> {
  private final ModelModule module;

  public ModelModule_ProvideImageModelFactory(ModelModule module) {
    this.module = module;
  }

  @Override
  public EditImageContract.EditImageModel get() {
    return provideImageModel(module);
  }

  public static ModelModule_ProvideImageModelFactory create(ModelModule module) {
    return new ModelModule_ProvideImageModelFactory(module);
  }

  /**
   * Throws if the module method returns null, so the model handed out is never null.
   */
  public static EditImageContract.EditImageModel provideImageModel(ModelModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideImageModel());
  }
}
