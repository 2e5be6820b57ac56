package com.dratavo.common_uses.mvp_base;

import androidx.core.util.Pair;

import com.dratavo.common_uses.ErrorHandler;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the presenters: holds the view, the subscriptions to clear in onDestroy, and shows
 * errors on a view that is a BaseActivity (code 401 shows nothing).
 */
public abstract class BasePresenter<V> implements ErrorHandler.OnErrorHandler {

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final ErrorHandler errorHandler = new ErrorHandler(this);
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public void processError(Throwable e) {
        Pair<Integer, String> result = errorHandler.handleError(e);
        if (result.first != null && result.first == 401) {
            return;
        }
        onErrorHandle(result.second);
    }

    @Override
    public void onErrorHandle(String message) {
        if (view instanceof BaseActivity) {
            ((BaseActivity) view).showCustomDialog(message);
        }
    }
}
