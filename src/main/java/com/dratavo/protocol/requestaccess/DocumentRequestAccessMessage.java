/*
 * Pairs a message id with its access properties.
 */
package com.dratavo.protocol.requestaccess;

import com.dratavo.common_uses.tools.Id;

public class DocumentRequestAccessMessage {
    public Id id;
    public AccessProperties properties;
}
