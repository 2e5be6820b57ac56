package com.dratavo.common_uses;

import com.dratavo.common_uses.tools.Operation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A message the editor sends over the socket: {"operations":[...]}.
 */
public class NewMessage {
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Expose
    public List<Operation> operations = new ArrayList<>();

    public NewMessage(Operation operation) {
        operations.add(operation);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * The destroy message the socket sends when it closes a session:
     * {"destroy":true,"params":{"destroyType":"save"}}. Kept for offline sync, which sends it
     * after the stored operations.
     */
    public static class Destroy {
        public boolean destroy = true;
        public Map<String, Object> params = new LinkedHashMap<>();

        public Destroy(String destroyType) {
            params.put("destroyType", destroyType);
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }
}
