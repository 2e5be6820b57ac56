/*
 * Builds the draw-sign presenter by first getting a draw-sign model from the injected provider and
 * then passing it to PresenterModule.provideDrawPresenter. Nothing is cached here, so every get
 * repeats both steps.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.draw_sign.DrawSignContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_ProvideDrawPresenterFactory implements Factory<DrawSignContract.DrawSignPresenter> {
  private final PresenterModule module;

  private final Provider<DrawSignContract.DrawSignModel> modelProvider;

  public PresenterModule_ProvideDrawPresenterFactory(PresenterModule module,
      Provider<DrawSignContract.DrawSignModel> modelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
  }

  /**
   * The model is fetched from its provider on every call, so whether presenters share one model
   * depends only on how that provider behaves.
   */
  @Override
  public DrawSignContract.DrawSignPresenter get() {
    return provideDrawPresenter(module, modelProvider.get());
  }

  public static PresenterModule_ProvideDrawPresenterFactory create(PresenterModule module,
      Provider<DrawSignContract.DrawSignModel> modelProvider) {
    return new PresenterModule_ProvideDrawPresenterFactory(module, modelProvider);
  }

  /**
   * Throws if the module returns null, so a null presenter never reaches its caller.
   */
  public static DrawSignContract.DrawSignPresenter provideDrawPresenter(PresenterModule instance,
      DrawSignContract.DrawSignModel model) {
    return Preconditions.checkNotNullFromProvides(instance.provideDrawPresenter(model));
  }
}
