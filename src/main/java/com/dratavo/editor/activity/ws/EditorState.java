/*
 * A plain enum of four constants, carrying no fields or methods.
 */
package com.dratavo.editor.activity.ws;

public enum EditorState {
    ONLINE, OFFLINE, OFFLINE_WITH_INTERNET, CONNECTING
}
