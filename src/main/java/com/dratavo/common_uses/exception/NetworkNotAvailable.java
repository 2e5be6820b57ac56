package com.dratavo.common_uses.exception;

/**
 * The device has no network, so the request was not sent. The message is shown to the user.
 */
public class NetworkNotAvailable extends RuntimeException {
    public NetworkNotAvailable(String message) {
        super(message);
    }
}
