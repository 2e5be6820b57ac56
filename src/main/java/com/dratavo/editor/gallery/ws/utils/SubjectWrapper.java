package com.dratavo.editor.gallery.ws.utils;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * Holds the connection-state subject. It replays the latest value, so a send that starts after
 * onResume still sees it; after eraseSubject the next getSubject makes a fresh one.
 */
public class SubjectWrapper {
    private Subject<Object> subject;

    public synchronized Subject<Object> getSubject() {
        if (subject == null) subject = BehaviorSubject.create().toSerialized();
        return subject;
    }

    public synchronized void eraseSubject() {
        subject = null;
    }
}
