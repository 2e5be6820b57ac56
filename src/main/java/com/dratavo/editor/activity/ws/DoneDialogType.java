/*
 * A plain enum of six constants, carrying no fields or methods.
 */
package com.dratavo.editor.activity.ws;

public enum DoneDialogType {
    S2S, S2S_UNCOMPLETED, SIMPLE, BLANK, L2F, NO_SOCKET
}
