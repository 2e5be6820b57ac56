package com.dratavo.mydocs.exceptions;

/**
 * A failure while starting the editor. Type 0: the socket settings could not be provided;
 * type 1: connect, download or opening the file failed.
 */
public class WsStarterException extends RuntimeException {
    private final int type;

    public WsStarterException(Throwable cause, int type) {
        super(cause);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
