/*
 * Builds the gallery's object graph by hand from factory classes. The ActivityModule factories
 * supply context, activity and the socket provider, ModelModule turns them into storages, API,
 * facade and model, and PresenterModule builds the presenter over the model and a network checker.
 * DoubleCheck makes the facade and the model single per component, so the model, the presenter and
 * the lifecycle observer all work with one facade.
 */
package com.dratavo.editor.activity.gallery.di;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleObserver;

import com.dratavo.editor.activity.gallery.Contract;
import com.dratavo.editor.activity.gallery.model.GalleryModelImpl;
import com.dratavo.editor.connector.WsProvider;
import com.dratavo.editor.gallery.ws.WsFacadeImpl;
import com.dratavo.editor.gallery.ws.WsToolStorage;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * The gallery graph, wired by hand from the generated factories. The facade and the model are
 * scoped to the component: the lifecycle observer must be the facade the model talks to.
 */
public class GalleryComponent {
    private final Provider<Contract.AbstractGalleryModel> model;
    private final Provider<Contract.AbstractGalleryPresenter> presenter;
    private final Provider<LifecycleObserver> lifecycleObserver;

    public GalleryComponent(ActivityModule activityModule) {
        ModelModule modelModule = new ModelModule();
        Provider<Context> context = ActivityModule_GetContextFactory.create(activityModule);
        Provider<Activity> activity = ActivityModule_GetActivityFactory.create(activityModule);
        Provider<WsProvider> provider = ActivityModule_GetProviderFactory.create(activityModule);
        Provider<WsToolStorage> toolStorage = ModelModule_GetToolStorageFactory.create(modelModule, context);
        // Memoized because two chains read this provider, the model's and the lifecycle
        // observer's; without DoubleCheck each would get its own new WsFacadeImpl from getWsImpl.
        Provider<WsFacadeImpl> wsImpl = DoubleCheck.provider(ModelModule_GetWsImplFactory.create(modelModule, provider, toolStorage));
        Provider<GalleryModelImpl> modelImpl = DoubleCheck.provider(ModelModule_GetModelImplFactory.create(modelModule,
                ModelModule_GetWsFactory.create(modelModule, wsImpl),
                ModelModule_GetStorageFactory.create(modelModule, context),
                ModelModule_GetApiFactory.create(modelModule, context), activity));
        // ModelModule.getModel returns its argument, so getModel hands out the memoized
        // GalleryModelImpl that the presenter also receives.
        model = ModelModule_GetModelFactory.create(modelModule, modelImpl);
        presenter = PresenterModule_GetFactory.create(new PresenterModule(), model,
                ModelModule_GetNetworkCheckerFactory.create(modelModule, activity));
        lifecycleObserver = ModelModule_GetLifecycleObserverFactory.create(modelModule, wsImpl);
    }

    public Contract.AbstractGalleryModel getModel() {
        return model.get();
    }

    public Contract.AbstractGalleryPresenter getPresenter() {
        return presenter.get();
    }

    public LifecycleObserver getLifecycleObserver() {
        return lifecycleObserver.get();
    }
}
