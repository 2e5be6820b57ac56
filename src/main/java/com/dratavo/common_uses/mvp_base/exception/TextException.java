package com.dratavo.common_uses.mvp_base.exception;

import android.content.Context;

/**
 * An error whose text is meant for the user: a string resource or a ready message.
 */
public class TextException extends RuntimeException {
    private final int messageRes;

    public TextException(int messageRes) {
        this.messageRes = messageRes;
    }

    public TextException(String message) {
        super(message);
        this.messageRes = 0;
    }

    public String getErrorMessage(Context context) {
        return messageRes != 0 ? context.getString(messageRes) : getMessage();
    }
}
