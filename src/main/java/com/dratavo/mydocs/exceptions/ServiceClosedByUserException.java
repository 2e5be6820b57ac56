package com.dratavo.mydocs.exceptions;

/**
 * The user closed the editing service; the editor finishes.
 */
public class ServiceClosedByUserException extends RuntimeException {
    public ServiceClosedByUserException() {
    }

    public ServiceClosedByUserException(String message) {
        super(message);
    }
}
