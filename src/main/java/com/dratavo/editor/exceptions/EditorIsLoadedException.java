package com.dratavo.editor.exceptions;

/**
 * The editor is already loaded; the new load is taken as done.
 */
public class EditorIsLoadedException extends RuntimeException {
    public EditorIsLoadedException() {
    }

    public EditorIsLoadedException(String message) {
        super(message);
    }
}
