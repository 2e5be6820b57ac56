/*
 * Base observer for subscribers that override only onNext: subscription and completion are
 * ignored, and an error only prints its stack trace.
 */
package com.dratavo.editor.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer that only wants the values.
 */
public abstract class OnNextObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
