package com.dratavo.editor.connector;

import androidx.annotation.Nullable;

import com.dratavo.editor.SaveMessage;
import com.dratavo.editor.helpers.WsSettingsManager;
import com.dratavo.service.WsSocket;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Hands out the one editor socket. The instance is shared by every provider, so the gallery
 * screens reach the socket the editor opened.
 */
public abstract class WsProvider {
    protected static WsSocket instance;
    protected Subject<WsSocket> subject = PublishSubject.create();

    public WsSocket getInstance() {
        return instance;
    }

    public Subject<WsSocket> connect(@Nullable WsSettingsManager.SettingsContainer settings, SaveMessage saveMessage) {
        return subject;
    }

    public Subject<WsSocket> connect(SaveMessage saveMessage) {
        return connect(null, saveMessage);
    }

    public Subject<WsSocket> connectWithoutDelay(@Nullable WsSettingsManager.SettingsContainer settings, SaveMessage saveMessage) {
        return subject;
    }

    public abstract void destroyConnection();
}
