package com.dratavo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One socket session of the editing server: auth, then operations until a destroy.
 */
public class Session extends WebSocketListener {
    private final EditorServer server;
    private WebSocket socket;
    public volatile String projectId;
    public volatile String userId;
    public volatile Project project;

    Session(EditorServer server) {
        this.server = server;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
        server.sessions.add(this);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        JsonObject message = EditorServer.parse(text);
        if (message.has("auth")) {
            onAuth(message.getAsJsonObject("auth"));
        } else if (project == null) {
            webSocket.close(4001, "No auth");
        } else if (message.has("destroy")) {
            onDestroy(message.getAsJsonObject("params"));
        } else {
            for (JsonObject operation : EditorServer.operations(message)) {
                onOperation(operation);
            }
        }
    }

    private void onAuth(JsonObject auth) {
        projectId = auth.get("projectId").getAsString();
        userId = auth.has("clientId") ? auth.get("clientId").getAsString() : null;
        project = server.getProject(projectId);
        if (project == null) {
            socket.close(4004, "No such project");
            return;
        }
        // The project is open in one place at a time: an older session is closed.
        for (Session other : server.sessions) {
            if (other != this && projectId.equals(other.projectId)) {
                JsonObject event = new JsonObject();
                event.addProperty("type", 5);
                event.addProperty("message", "forceClose");
                other.sendEvent(event);
                other.close();
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("mode", project.mode);
        answer.addProperty("launchMode", project.launchMode);
        answer.addProperty("pdfUrl", server.httpUrl("/files/" + projectId + ".pdf"));
        answer.addProperty("pdfVersion", "1");
        answer.addProperty("requestCode", 0);
        answer.addProperty("api_hash", auth.has("api_hash") ? auth.get("api_hash").getAsString() : null);
        answer.addProperty("sessionHash", UUID.randomUUID().toString());
        JsonArray pages = new JsonArray();
        for (int i = 0; i < project.pageSizes.size(); i++) {
            JsonObject page = new JsonObject();
            page.addProperty("source", i);
            page.addProperty("visible", !project.hiddenPages.contains(i));
            page.addProperty("width", project.pageSizes.get(i)[0]);
            page.addProperty("height", project.pageSizes.get(i)[1]);
            pages.add(page);
        }
        answer.add("pages", pages);
        answer.add("operations", project.snapshot());
        JsonObject features = new JsonObject();
        JsonArray toolbar = new JsonArray();
        for (String id : project.toolbar) {
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("visible", true);
            toolbar.add(item);
        }
        features.add("toolbar", toolbar);
        answer.add("features", features);
        JsonObject message = new JsonObject();
        message.add("auth", answer);
        send(message);
    }

    private void onOperation(JsonObject operation) {
        for (EditorServer.Routes route : server.routes()) {
            if (route.onOperation(this, operation)) {
                return;
            }
        }
        project.apply(operation);
    }

    /** Saves, finalizes or declines, then ends the session. */
    private void onDestroy(JsonObject params) {
        String type = params == null ? "save" : params.get("destroyType").getAsString();
        if ("decline".equals(type)) {
            project.declineMessage = params.has("message") ? params.get("message").getAsString() : null;
            if (params.has("clearDataFlag") && params.get("clearDataFlag").getAsBoolean()) {
                project.clearEdits();
            }
        }
        project.destroyType = type;
        close();
    }

    public void send(JsonObject message) {
        socket.send(message.toString());
    }

    public void sendEvent(JsonObject event) {
        JsonObject message = new JsonObject();
        message.add("event", event);
        send(message);
    }

    public void close() {
        server.sessions.remove(this);
        socket.close(1000, "Session ended");
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        server.sessions.remove(this);
        webSocket.close(1000, null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        server.sessions.remove(this);
    }
}
