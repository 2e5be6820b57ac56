/*
 * Holds the values needed to start a websocket session: connection settings, project, user, token,
 * system ids and an optional request code. It is immutable after construction, since it has only
 * getters.
 */
package com.dratavo.mydocs.data;

import com.dratavo.network.WSSettings;

public class WsStarterContainer {
    public WsStarterContainer(WSSettings wsSettings, String projectId, String userId,
                              String token, String systemId, int requestCode) {
        // Delegates the five shared fields to the other constructor, then adds the request code
        // that it lacks.
        this(wsSettings, projectId, userId, token, systemId);
        this.requestCode = requestCode;
    }

    public WsStarterContainer(WSSettings wsSettings, String projectId, String userId,
                              String token, String systemId) {
        this.wsSettings = wsSettings;
        this.projectId = projectId;
        this.userId = userId;
        this.token = token;
        this.systemId = systemId;
    }

    private WSSettings wsSettings;
    private String projectId;
    private String userId;
    private String token;
    private String systemId;
    /**
     * Stays 0 when the five-argument constructor is used, so callers cannot tell "no code" from an
     * explicit 0.
     */
    private int requestCode;

    public WSSettings getWsSettings() {
        return wsSettings;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getSystemId() {
        return systemId;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
