package com.dratavo.editor.activity.ws;

import com.dratavo.protocol.Properties;
import com.dratavo.service.WsSocket;

/**
 * How the server lets the user work on the document, with the toolbar it allows.
 */
public enum DocumentState {
    READ_ONLY, SIGN_ONLY, EDIT;

    public Properties.Features features = new Properties.Features();

    public static DocumentState getState(WsSocket socket) {
        DocumentState state = EDIT;
        if (socket != null && socket.isReadOnly()) {
            state = READ_ONLY;
        } else if (socket != null && socket.isSignOnly()) {
            state = SIGN_ONLY;
        }
        if (socket != null && socket.getFeatures() != null) {
            state.features = socket.getFeatures();
        }
        return state;
    }
}
