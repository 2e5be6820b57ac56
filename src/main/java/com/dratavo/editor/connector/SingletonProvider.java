/*
 * Keeps a single WsSocket in the inherited instance field and hands it to listeners through the
 * inherited subject. connect builds the socket only when none exists; otherwise it swaps in the
 * new message saver. Either way it calls onServiceConnected and then emits the socket on the main
 * thread one second later. connectWithoutDelay does the same but emits at once. Each new socket
 * gets a callback that clears the field, so the next connect builds a fresh one.
 */
package com.dratavo.editor.connector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dratavo.common_uses.Utils;
import com.dratavo.editor.SaveMessage;
import com.dratavo.editor.helpers.WsSettingsManager;
import com.dratavo.service.WsSocket;

import io.reactivex.subjects.Subject;

public class SingletonProvider extends WsProvider {

    private final Context context;
    private Handler handler;
    private Runnable startRunnable;

    public void setSocket(@NonNull WsSocket socket) {
        instance = socket;
    }

    public SingletonProvider(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        // Reads instance when it runs, not when it is posted, so a socket cleared during the delay
        // is not emitted.
        startRunnable = () -> {
            if (instance != null) {
                subject.onNext(instance);
            }
        };
    }

    @Override
    public void destroyConnection() {
        // Leaves the field set; it is cleared only by the socket's own callback or by
        // deleteInstance.
        if (instance != null) {
            instance.startCloseRunnable();
        }
    }

    @Override
    public Subject<WsSocket> connect(@Nullable WsSettingsManager.SettingsContainer settings, SaveMessage saveMessage) {
        if (Utils.isFirebaseAvailable(context)) {
            FirebaseCrashlytics.getInstance().log(settings == null ?
                    "Connect WSContainer is null" : "Connect WSContainer is NOT null");
        }
        if (instance == null) {
            // Settings are applied only to a newly built socket; when the socket is reused, the
            // settings argument is only logged.
            instance = new WsSocket(context, () -> instance = null, saveMessage);
            instance.setSettings(settings);
        }else {
            instance.setMessageSaver(saveMessage);
        }
        instance.onServiceConnected();
        // Each call posts the runnable again without removing earlier posts, so two calls within
        // one second lead to two emissions.
        handler.postDelayed(startRunnable, 1000);
        return super.connect(settings, saveMessage);
    }

    @Override
    public Subject<WsSocket> connect(SaveMessage saveMessage) {
        return connect(null, saveMessage);
    }

    @Override
    public Subject<WsSocket> connectWithoutDelay(@Nullable WsSettingsManager.SettingsContainer settings, SaveMessage saveMessage) {
        if (Utils.isFirebaseAvailable(context)) {
            FirebaseCrashlytics.getInstance().log(settings == null ?
                    "Connect WSContainer is null" : "Connect WSContainer is NOT null");
        }
        if (instance == null) {
            instance = new WsSocket(context, () -> instance = null, saveMessage);
            instance.setSettings(settings);
        }else {
            instance.setMessageSaver(saveMessage);
        }
        instance.onServiceConnected();
        // Emits before the superclass call, with no delay.
        subject.onNext(instance);
        return super.connectWithoutDelay(settings, saveMessage);
    }

    public void deleteInstance() {
        instance = null;
    }

    public boolean isConnected() {
        // True only when a socket exists and its own isConnected flag is set.
        return instance != null && instance.isConnected;
    }
}
