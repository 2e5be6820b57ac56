package com.dratavo.common_uses;

import androidx.core.util.Pair;

import com.dratavo.common_uses.exception.NetworkError;

import java.io.IOException;

/**
 * Turns an error into a code and the text to show. Code 401 (the session is no longer valid) has
 * no text: callers show nothing for it.
 */
public class ErrorHandler {

    private final OnErrorHandler onErrorHandler;

    public ErrorHandler(OnErrorHandler onErrorHandler) {
        this.onErrorHandler = onErrorHandler;
    }

    public Pair<Integer, String> handleError(Throwable throwable) {
        // A server error keeps its code when it comes wrapped (e.g. by RxJava).
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof NetworkError) {
                int code = ((NetworkError) t).code;
                return new Pair<>(code, code == 401 ? null : t.getMessage());
            }
        }
        if (throwable instanceof IOException) {
            return new Pair<>(0, "Connection error. Please check your internet connection.");
        }
        String message = throwable == null ? null : throwable.getMessage();
        return new Pair<>(0, message != null ? message : "Something went wrong. Please try again.");
    }

    public interface OnErrorHandler {
        void onErrorHandle(String message);
    }
}
