/*
 * Builds the tools-list presenter by first getting a tools-list model from the injected provider
 * and then passing it to PresenterModule.provideToolsListPresenter. Nothing is cached here, so
 * every get repeats both steps.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.tools_list.ToolsListContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_ProvideToolsListPresenterFactory implements Factory<ToolsListContract.ToolsListPresenter> {
  private final PresenterModule module;

  private final Provider<ToolsListContract.ToolsListModel> modelProvider;

  public PresenterModule_ProvideToolsListPresenterFactory(PresenterModule module,
      Provider<ToolsListContract.ToolsListModel> modelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
  }

  /**
   * The model is fetched from its provider on every call, so whether presenters share one model
   * depends only on how that provider behaves.
   */
  @Override
  public ToolsListContract.ToolsListPresenter get() {
    return provideToolsListPresenter(module, modelProvider.get());
  }

  public static PresenterModule_ProvideToolsListPresenterFactory create(PresenterModule module,
      Provider<ToolsListContract.ToolsListModel> modelProvider) {
    return new PresenterModule_ProvideToolsListPresenterFactory(module, modelProvider);
  }

  /**
   * Throws if the module returns null, so a null presenter never reaches its caller.
   */
  public static ToolsListContract.ToolsListPresenter provideToolsListPresenter(PresenterModule instance,
      ToolsListContract.ToolsListModel model) {
    return Preconditions.checkNotNullFromProvides(instance.provideToolsListPresenter(model));
  }
}
