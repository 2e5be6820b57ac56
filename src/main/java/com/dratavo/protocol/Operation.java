package com.dratavo.protocol;

import com.dratavo.common_uses.tools.Id;
import com.google.gson.JsonObject;

/**
 * An operation as the server sends it: the project's fields and the edits made earlier. The
 * properties stay JSON; the tools are built from them by type.
 */
public class Operation {
    public Id id;
    public JsonObject properties;

    public String getString(String key) {
        return properties != null && properties.has(key) && !properties.get(key).isJsonNull()
                ? properties.get(key).getAsString() : null;
    }

    public String getGroup() {
        return getString("group");
    }

    public String getType() {
        return getString("type");
    }
}
