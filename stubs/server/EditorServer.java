package com.dratavo.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stands in for the editing server: its REST API (socket settings, offline sync of operations),
 * its WebSocket sessions (auth, the project's pages and fields, operations, destroy, events) and
 * its file host (the project's PDF). One server on 127.0.0.1 at the port given; projects are made
 * from PDF files and kept in memory while it runs. Other stand-ins add their routes with
 * {@link #register(Routes)}.
 */
public class EditorServer {
    /** A stand-in's part of the server (a lambda for one that only answers HTTP). */
    public interface Routes {
        /** Answers an HTTP request, or null when it is not this route's. */
        MockResponse dispatch(EditorServer server, RecordedRequest request);

        /** Handles an operation sent on a socket session; true when it was this route's. */
        default boolean onOperation(Session session, JsonObject operation) {
            return false;
        }
    }

    static final Gson GSON = new Gson();

    private final MockWebServer server = new MockWebServer();
    private final List<Routes> routes = new CopyOnWriteArrayList<>();
    final Map<String, Project> projects = new ConcurrentHashMap<>();
    final List<Session> sessions = new CopyOnWriteArrayList<>();

    public EditorServer() {
        register(new ProjectRoutes());
        register(new WebRoutes());
        register(new GalleryRoutes());
        HelpRoutes help = new HelpRoutes();
        register((server, request) -> help.dispatch(request));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Routes route : routes) {
                    MockResponse response = route.dispatch(EditorServer.this, request);
                    if (response != null) {
                        return response;
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    public void register(Routes route) {
        routes.add(route);
    }

    List<Routes> routes() {
        return routes;
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public EditorServer start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    public void shutdown() throws IOException {
        for (Session session : sessions) {
            session.close();
        }
        server.shutdown();
    }

    public int getPort() {
        return server.getPort();
    }

    /** The host and port, as the app's service settings take it ("127.0.0.1:8080"). */
    public String getHost() {
        return "127.0.0.1:" + server.getPort();
    }

    public String httpUrl(String path) {
        return "http://" + getHost() + path;
    }

    /** Makes a project from a PDF file; its fields come from the PDF's form fields. */
    public Project addProject(String projectId, File pdf) throws IOException {
        Project project = Project.fromPdf(projectId, pdf);
        projects.put(projectId, project);
        return project;
    }

    public Project getProject(String projectId) {
        return projects.get(projectId);
    }

    /**
     * Sends an event to the project's open sessions: 1 access request, 2 access terminated,
     * 5 connection destroyed (message "forceClose": opened on another device).
     */
    public void sendEvent(String projectId, int type, String message) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("message", message);
        for (Session session : sessions) {
            if (projectId.equals(session.projectId)) {
                session.sendEvent(event);
            }
        }
    }

    static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    static String body(RecordedRequest request) {
        Buffer body = request.getBody();
        return body == null ? "" : body.readUtf8();
    }

    static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(body instanceof JsonElement ? body.toString() : GSON.toJson(body));
    }

    static List<JsonObject> operations(JsonObject message) {
        List<JsonObject> result = new ArrayList<>();
        JsonArray operations = message.getAsJsonArray("operations");
        if (operations != null) {
            for (JsonElement operation : operations) {
                result.add(operation.getAsJsonObject());
            }
        }
        return result;
    }

    /** Runs the server alone: EditorServer PORT PDF [PROJECT_ID]. */
    public static void main(String[] args) throws Exception {
        EditorServer server = new EditorServer().start(Integer.parseInt(args[0]));
        String projectId = args.length > 2 ? args[2] : "1";
        server.addProject(projectId, new File(args[1]));
        System.out.println("Editing server at " + server.getHost() + ", project " + projectId);
        Thread.currentThread().join();
    }
}
