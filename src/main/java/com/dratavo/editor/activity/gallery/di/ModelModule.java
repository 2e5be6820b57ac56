/*
 * Provider methods called by the gallery's factories; the constructing ones build a new object on
 * every call, and nothing here caches. getWs and getModel return the object they are given under
 * its interface type, and getLifecycleObserver asks the given facade for its observer. Sharing is
 * decided by the component that wraps these calls.
 */
package com.dratavo.editor.activity.gallery.di;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleObserver;

import com.dratavo.editor.activity.gallery.Contract;
import com.dratavo.editor.activity.gallery.model.GalleryApi;
import com.dratavo.editor.activity.gallery.model.GalleryModelImpl;
import com.dratavo.editor.activity.gallery.model.GalleryStorage;
import com.dratavo.editor.activity.gallery.model.NetworkChecker;
import com.dratavo.editor.connector.WsProvider;
import com.dratavo.editor.gallery.ws.WsFacade;
import com.dratavo.editor.gallery.ws.WsFacadeImpl;
import com.dratavo.editor.gallery.ws.WsToolStorage;

public class ModelModule {

    public GalleryApi getApi(Context context) {
        return new GalleryApi(context);
    }

    public GalleryStorage getStorage(Context context) {
        return new GalleryStorage(context);
    }

    public WsToolStorage getToolStorage(Context context) {
        return new WsToolStorage(context);
    }

    public WsFacadeImpl getWsImpl(WsProvider provider, WsToolStorage storage) {
        return new WsFacadeImpl(provider, storage);
    }

    /**
     * Exposes the concrete facade under its interface, so the model only sees WsFacade.
     */
    public WsFacade getWs(WsFacadeImpl facade) {
        return facade;
    }

    /**
     * The observer belongs to whichever facade is passed in, so it tracks the model's facade only
     * when both calls get the same instance.
     */
    public LifecycleObserver getLifecycleObserver(WsFacadeImpl facade) {
        return facade.getLifecycleObserver();
    }

    public GalleryModelImpl getModelImpl(WsFacade facade, GalleryStorage storage, GalleryApi api, Activity activity) {
        return new GalleryModelImpl(facade, storage, api, activity);
    }

    public Contract.AbstractGalleryModel getModel(GalleryModelImpl model) {
        return model;
    }

    public NetworkChecker getNetworkChecker(Activity activity) {
        return new NetworkChecker(activity);
    }
}
