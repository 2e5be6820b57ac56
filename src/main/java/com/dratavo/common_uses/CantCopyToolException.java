package com.dratavo.common_uses;

/**
 * Thrown when a tool's content can't be copied from properties of another kind of tool.
 */
public class CantCopyToolException extends Exception {
    public CantCopyToolException(String message) {
        super(message);
    }
}
