package com.dratavo.database;

/**
 * The server's answer to the upload of unconfirmed operations.
 */
public class UnconfirmedOperationsResponseContainer {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
