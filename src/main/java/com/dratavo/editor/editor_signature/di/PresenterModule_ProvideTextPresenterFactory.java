/*
 * Builds the text-sign presenter by first getting a text-sign model from the injected provider and
 * then passing it to PresenterModule.provideTextPresenter. Nothing is cached here, so every get
 * repeats both steps.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.text_sign.TextSignContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_ProvideTextPresenterFactory implements Factory<TextSignContract.TextSignPresenter> {
  private final PresenterModule module;

  private final Provider<TextSignContract.TextSignModel> modelProvider;

  public PresenterModule_ProvideTextPresenterFactory(PresenterModule module,
      Provider<TextSignContract.TextSignModel> modelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
  }

  /**
   * The model is fetched from its provider on every call, so whether presenters share one model
   * depends only on how that provider behaves.
   */
  @Override
  public TextSignContract.TextSignPresenter get() {
    return provideTextPresenter(module, modelProvider.get());
  }

  public static PresenterModule_ProvideTextPresenterFactory create(PresenterModule module,
      Provider<TextSignContract.TextSignModel> modelProvider) {
    return new PresenterModule_ProvideTextPresenterFactory(module, modelProvider);
  }

  /**
   * Throws if the module returns null, so a null presenter never reaches its caller.
   */
  public static TextSignContract.TextSignPresenter provideTextPresenter(PresenterModule instance,
      TextSignContract.TextSignModel model) {
    return Preconditions.checkNotNullFromProvides(instance.provideTextPresenter(model));
  }
}
