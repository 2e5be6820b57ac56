package com.dratavo.editor;

import com.dratavo.common_uses.tools.Operation;

import java.util.List;

/**
 * Keeps an operation the editor sends, with the operations the session started from.
 */
public interface SaveMessage {
    void saveMessage(List<com.dratavo.protocol.Operation> initialReceivedOperations, Operation operation);
}
