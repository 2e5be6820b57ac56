package com.dratavo.common_uses;

import com.google.gson.JsonObject;

/**
 * An event from the editing server: {"event":{"type":1,"message":"...","properties":{...}}}.
 * Types: 1 access request, 2 access terminated, 5 connection destroyed, 9 cursor moved,
 * 12 images list, 13 signatures list, 14 image added, 15 signature added, 16 image deleted,
 * 17 signature deleted.
 */
public class WsEvent {
    public int type;
    public String message;
    public JsonObject properties;

    public WsEvent(int type) {
        this.type = type;
    }

    public WsEvent(int type, String message, JsonObject properties) {
        this.type = type;
        this.message = message;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "WsEvent{type=" + type + ", message=" + message + ", properties=" + properties + "}";
    }
}
