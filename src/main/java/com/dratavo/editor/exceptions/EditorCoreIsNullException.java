package com.dratavo.editor.exceptions;

/**
 * The editor core (socket) is missing, so the document can't be opened.
 */
public class EditorCoreIsNullException extends RuntimeException {
    public EditorCoreIsNullException() {
    }

    public EditorCoreIsNullException(String message) {
        super(message);
    }
}
