package com.dratavo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stands in for the editing server's gallery: each user's saved signatures and images (socket
 * operations of group "signatures"/"images": list, delete, add, answered with events 12-17), the
 * picture upload of its REST API (POST /api/gallery/upload) and the uploaded files
 * (GET /gallery/files/ID.png). Kept in memory while the server runs.
 */
public class GalleryRoutes implements EditorServer.Routes {
    private final Map<String, List<JsonObject>> items = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** The server's gallery routes, registered on it if they are not yet. */
    public static synchronized GalleryRoutes on(EditorServer server) {
        for (EditorServer.Routes route : server.routes()) {
            if (route instanceof GalleryRoutes) return (GalleryRoutes) route;
        }
        GalleryRoutes routes = new GalleryRoutes();
        server.register(routes);
        return routes;
    }

    /** The user's saved items of a group ("signatures" or "images"). */
    public List<JsonObject> items(String userId, String group) {
        return items.computeIfAbsent(userId + "/" + group, key -> new CopyOnWriteArrayList<>());
    }

    @Override
    public boolean onOperation(Session session, JsonObject operation) {
        JsonObject properties = operation.getAsJsonObject("properties");
        String group = properties == null || !properties.has("group") ? null : properties.get("group").getAsString();
        boolean signatures = "signatures".equals(group);
        if (!signatures && !"images".equals(group)) return false;
        List<JsonObject> list = items(String.valueOf(session.userId), group);
        String type = properties.has("type") ? properties.get("type").getAsString() : "";
        JsonObject answer = new JsonObject();
        if ("list".equals(type)) {
            JsonArray array = new JsonArray();
            list.forEach(array::add);
            answer.add("list", array);
            session.sendEvent(event(signatures ? 13 : 12, answer));
        } else if ("delete".equals(type)) {
            String id = properties.get("id").getAsString();
            list.removeIf(item -> id.equals(item.get("id").getAsString()));
            answer.addProperty("id", id);
            session.sendEvent(event(signatures ? 17 : 16, answer));
        } else {
            JsonObject item = properties.deepCopy();
            item.remove("group");
            if (!item.has("id")) item.addProperty("id", UUID.randomUUID().toString());
            list.add(item);
            session.sendEvent(event(signatures ? 15 : 14, item));
        }
        return true;
    }

    private static JsonObject event(int type, JsonObject properties) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.add("properties", properties);
        return event;
    }

    @Override
    public MockResponse dispatch(EditorServer server, RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath();
        if ("POST".equals(request.getMethod()) && path.startsWith("/api/gallery/upload")) {
            byte[] bytes = request.getBody().readByteArray();
            String id = UUID.randomUUID().toString();
            files.put(id, bytes);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            answer.addProperty("url", server.httpUrl("/gallery/files/" + id + ".png"));
            int[] size = pngSize(bytes);
            answer.addProperty("width", size[0]);
            answer.addProperty("height", size[1]);
            return EditorServer.json(answer);
        }
        if ("GET".equals(request.getMethod()) && path.startsWith("/gallery/files/")) {
            byte[] bytes = files.get(path.substring("/gallery/files/".length()).replace(".png", ""));
            return bytes == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(bytes));
        }
        return null;
    }

    /** Width and height from a PNG's header (0, 0 for anything else). */
    static int[] pngSize(byte[] png) {
        if (png.length < 24 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') return new int[]{0, 0};
        return new int[]{readInt(png, 16), readInt(png, 20)};
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }
}
