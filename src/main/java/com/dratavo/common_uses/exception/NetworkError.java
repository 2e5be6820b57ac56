package com.dratavo.common_uses.exception;

/**
 * A server answer with an HTTP error code. Code 500 asks the user to contact support.
 */
public class NetworkError extends RuntimeException {
    public int code;

    public NetworkError(int code, String message) {
        super(message);
        this.code = code;
    }
}
