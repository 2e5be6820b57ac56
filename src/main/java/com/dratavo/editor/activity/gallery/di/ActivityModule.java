package com.dratavo.editor.activity.gallery.di;

import android.app.Activity;
import android.content.Context;

import com.dratavo.editor.connector.SingletonProvider;
import com.dratavo.editor.connector.WsProvider;

/**
 * Gallery bindings from the activity. Plain class: the factories beside it are already generated,
 * so no annotation processor runs on it.
 */
public class ActivityModule {
    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * The editor's socket: SingletonProvider shares it across providers.
     */
    public WsProvider getProvider() {
        return new SingletonProvider(activity.getApplicationContext());
    }
}
