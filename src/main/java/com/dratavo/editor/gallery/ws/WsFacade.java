/*
 * Gallery operations as RxJava Observables: loading signature and image tools, deleting and
 * sending, setting up error-connection handling, erasing cached tools, and a LifecycleObserver for
 * tying an implementation to a lifecycle.
 */
package com.dratavo.editor.gallery.ws;

import androidx.lifecycle.LifecycleObserver;

import com.dratavo.editor.activity.gallery.model.data.SignOutputContainer;
import com.dratavo.editor.widget.widget.newtool.Tool;

import io.reactivex.Observable;

import java.util.List;

/**
 * Gallery requests over the editor's socket.
 */
public interface WsFacade {
    Observable<List<Tool>> getSignsList(String[] subtypesToLoad);

    Observable<List<Tool>> getImagesList();

    Observable<Integer> delete(Tool tool);

    Observable<Tool> send(SignOutputContainer signDataContainer);

    Observable<Object> initErrorConnection(boolean erase);

    void eraseTools();

    LifecycleObserver getLifecycleObserver();
}
