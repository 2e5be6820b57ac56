/*
 * Supplies the tools-list model by calling ModelModule.provideToolsListModel on every get, with no
 * caching, so each call returns whatever the module returns.
 */
package com.dratavo.editor.editor_signature.di;

import com.dratavo.editor.editor_signature.fragment.tools_list.ToolsListContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModelModule_ProvideToolsListModelFactory implements Factory<ToolsListContract.ToolsListModel> {
  private final ModelModule module;

  public ModelModule_ProvideToolsListModelFactory(ModelModule module) {
    this.module = module;
  }

  @Override
  public ToolsListContract.ToolsListModel get() {
    return provideToolsListModel(module);
  }

  public static ModelModule_ProvideToolsListModelFactory create(ModelModule module) {
    return new ModelModule_ProvideToolsListModelFactory(module);
  }

  /**
   * Throws if the module method returns null, so the model handed out is never null.
   */
  public static ToolsListContract.ToolsListModel provideToolsListModel(ModelModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideToolsListModel());
  }
}
