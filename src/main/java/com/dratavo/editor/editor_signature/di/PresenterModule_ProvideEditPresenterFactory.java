/*
 * Builds the edit-image presenter by first getting an edit-image model from the injected provider
 * and then passing it to PresenterModule.provideEditPresenter. Nothing is cached here, so every
 * get repeats both steps.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.edit_image.EditImageContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_ProvideEditPresenterFactory implements Factory<EditImageContract.EditImagePresenter> {
  private final PresenterModule module;

  private final Provider<EditImageContract.EditImageModel> modelProvider;

  public PresenterModule_ProvideEditPresenterFactory(PresenterModule module,
      Provider<EditImageContract.EditImageModel> modelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
  }

  /**
   * The model is fetched from its provider on every call, so whether presenters share one model
   * depends only on how that provider behaves.
   */
  @Override
  public EditImageContract.EditImagePresenter get() {
    return provideEditPresenter(module, modelProvider.get());
  }

  public static PresenterModule_ProvideEditPresenterFactory create(PresenterModule module,
      Provider<EditImageContract.EditImageModel> modelProvider) {
    return new PresenterModule_ProvideEditPresenterFactory(module, modelProvider);
  }

  /**
   * Throws if the module returns null, so a null presenter never reaches its caller.
   */
  public static EditImageContract.EditImagePresenter provideEditPresenter(PresenterModule instance,
      EditImageContract.EditImageModel model) {
    return Preconditions.checkNotNullFromProvides(instance.provideEditPresenter(model));
  }
}
