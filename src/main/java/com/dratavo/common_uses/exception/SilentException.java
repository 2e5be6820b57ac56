package com.dratavo.common_uses.exception;

/**
 * An error that is not shown to the user.
 */
public class SilentException extends RuntimeException {
    public SilentException(String message) {
        super(message);
    }
}
