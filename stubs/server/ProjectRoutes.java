package com.dratavo.stubs;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The editing server's own routes: socket settings (GET /api/v1/projects/ID/socket), the socket
 * (/ws), the project's PDF (/files/ID.pdf), and the offline sync of operations.
 */
class ProjectRoutes implements EditorServer.Routes {
    private static final String PROJECTS = "/api/v1/projects/";
    private static final String SYNC = "/api/v1/editor/unconfirmed_operations";

    @Override
    public MockResponse dispatch(EditorServer server, RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/ws")) {
            return new MockResponse().withWebSocketUpgrade(new Session(server));
        }
        if (path.startsWith("/files/") && path.endsWith(".pdf")) {
            Project project = server.getProject(path.substring(7, path.length() - 4));
            return project == null ? null : new MockResponse().setHeader("Content-Type", "application/pdf")
                    .setBody(new Buffer().write(project.pdf));
        }
        if (path.equals(SYNC) && "POST".equals(request.getMethod())) {
            // The offline sync: {"userId","projectId","initialOperations":[...],"operations":[...]}.
            JsonObject body = EditorServer.parse(EditorServer.body(request));
            Project project = server.getProject(body.get("projectId").getAsString());
            if (project == null) {
                return new MockResponse().setResponseCode(404);
            }
            for (JsonObject operation : EditorServer.operations(body)) {
                project.apply(operation);
            }
            JsonObject result = new JsonObject();
            result.addProperty("success", true);
            return EditorServer.json(result);
        }
        if (!path.startsWith(PROJECTS)) {
            return null;
        }
        String[] parts = path.substring(PROJECTS.length()).split("/");
        Project project = server.getProject(parts[0]);
        if (project == null || parts.length < 2) {
            return null;
        }
        if (parts[1].equals("socket")) {
            JsonObject settings = new JsonObject();
            settings.addProperty("url", "ws://" + server.getHost() + "/ws");
            settings.addProperty("apiHash", "hash-" + project.id);
            return EditorServer.json(settings);
        }
        return null;
    }

    /** An access request marks the project; tracking and versions are not kept. */
    @Override
    public boolean onOperation(Session session, JsonObject operation) {
        JsonObject properties = operation.getAsJsonObject("properties");
        String group = properties == null || !properties.has("group") ? "" : properties.get("group").getAsString();
        if (group.equals("document")) {
            session.project.accessRequested = true;
            return true;
        }
        return group.equals("editor") || group.equals("versions");
    }
}
