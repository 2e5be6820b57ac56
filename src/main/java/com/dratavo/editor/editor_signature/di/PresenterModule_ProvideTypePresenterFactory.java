/*
 * Builds the sign-type chooser presenter by first getting a sign-type model from the injected
 * provider and then passing it to PresenterModule.provideTypePresenter. Nothing is cached here, so
 * every get repeats both steps.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.chooser.SignTypeContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_ProvideTypePresenterFactory implements Factory<SignTypeContract.SignTypePresenter> {
  private final PresenterModule module;

  private final Provider<SignTypeContract.SignTypeModel> modelProvider;

  public PresenterModule_ProvideTypePresenterFactory(PresenterModule module,
      Provider<SignTypeContract.SignTypeModel> modelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
  }

  /**
   * The model is fetched from its provider on every call, so whether presenters share one model
   * depends only on how that provider behaves.
   */
  @Override
  public SignTypeContract.SignTypePresenter get() {
    return provideTypePresenter(module, modelProvider.get());
  }

  public static PresenterModule_ProvideTypePresenterFactory create(PresenterModule module,
      Provider<SignTypeContract.SignTypeModel> modelProvider) {
    return new PresenterModule_ProvideTypePresenterFactory(module, modelProvider);
  }

  /**
   * Throws if the module returns null, so a null presenter never reaches its caller.
   */
  public static SignTypeContract.SignTypePresenter provideTypePresenter(PresenterModule instance,
      SignTypeContract.SignTypeModel model) {
    return Preconditions.checkNotNullFromProvides(instance.provideTypePresenter(model));
  }
}
