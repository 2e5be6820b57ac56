package com.dratavo.mydocs.exceptions;

/**
 * The connection to the editing server was lost.
 */
public class ServiceConnectionLostException extends RuntimeException {
    public ServiceConnectionLostException() {
    }

    public ServiceConnectionLostException(String message) {
        super(message);
    }
}
