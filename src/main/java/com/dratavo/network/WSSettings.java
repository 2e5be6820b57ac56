package com.dratavo.network;

import com.google.gson.Gson;

/**
 * Where to reach the editing server, as the REST API answers it for a project:
 * {"url":"ws://...","apiHash":"..."}. toString gives the JSON that parseWSSetting reads back.
 */
public class WSSettings {
    /** WebSocket URL of the editing server. */
    public String url;
    /** Session hash sent with the socket's auth. */
    public String apiHash;

    public static WSSettings parseWSSetting(String json) {
        return new Gson().fromJson(json, WSSettings.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
