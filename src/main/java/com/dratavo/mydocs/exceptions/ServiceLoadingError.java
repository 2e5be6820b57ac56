package com.dratavo.mydocs.exceptions;

/**
 * The editing server could not load the document; the message is shown to the user.
 */
public class ServiceLoadingError extends RuntimeException {
    public ServiceLoadingError() {
    }

    public ServiceLoadingError(String message) {
        super(message);
    }
}
