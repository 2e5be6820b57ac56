package com.dratavo.editor.activity.container;

import com.dratavo.common_uses.NewMessage;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.protocol.Auth3;
import com.dratavo.protocol.Operation;

import java.util.List;

/**
 * What the socket had when its session was (re)opened.
 */
public class WsConnectedData {
    private final List<Operation> initialReceivedOperations;
    private final List<Tool> tools;
    private final Auth3 auth3;
    private final NewMessage.Destroy destroyOffline;

    public WsConnectedData(List<Operation> initialReceivedOperations, List<Tool> tools, Auth3 auth3,
                           NewMessage.Destroy destroyOffline) {
        this.initialReceivedOperations = initialReceivedOperations;
        this.tools = tools;
        this.auth3 = auth3;
        this.destroyOffline = destroyOffline;
    }

    public List<Operation> getInitialReceivedOperations() {
        return initialReceivedOperations;
    }

    public List<Tool> getTools() {
        return tools;
    }

    public Auth3 getAuth3() {
        return auth3;
    }

    public NewMessage.Destroy getDestroyOffline() {
        return destroyOffline;
    }
}
