package com.dratavo.editor.gallery.ws.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * Holds the connection-state subject. It replays the latest value, so a send that starts after
 * onResume still sees it; after eraseSubject the next getSubject makes a fresh one. Errors come
 * from several places (connection attempts, the socket's exception receiver): the first one ends
 * the subject and later ones are dropped.
 */
public class SubjectWrapper {
    private Subject<Object> subject;

    public synchronized Subject<Object> getSubject() {
        if (subject == null) subject = new OnceSubject(BehaviorSubject.create().toSerialized());
        return subject;
    }

    public synchronized void eraseSubject() {
        subject = null;
    }

    private static class OnceSubject extends Subject<Object> {
        private final Subject<Object> delegate;

        OnceSubject(Subject<Object> delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void subscribeActual(Observer<? super Object> observer) {
            delegate.subscribe(observer);
        }

        @Override
        public void onSubscribe(Disposable d) {
            delegate.onSubscribe(d);
        }

        @Override
        public void onNext(Object value) {
            delegate.onNext(value);
        }

        @Override
        public synchronized void onError(Throwable e) {
            if (!delegate.hasThrowable() && !delegate.hasComplete()) delegate.onError(e);
        }

        @Override
        public void onComplete() {
            delegate.onComplete();
        }

        @Override
        public boolean hasObservers() {
            return delegate.hasObservers();
        }

        @Override
        public boolean hasThrowable() {
            return delegate.hasThrowable();
        }

        @Override
        public boolean hasComplete() {
            return delegate.hasComplete();
        }

        @Override
        public Throwable getThrowable() {
            return delegate.getThrowable();
        }
    }
}
