package com.dratavo.common_uses.tools;

import com.google.gson.annotations.Expose;

/**
 * One change sent to the editing server: an id and the properties it carries.
 */
public class Operation {
    @Expose
    public Id id;
    @Expose
    public Object properties;

    /**
     * Content id given to an item the server has not named yet.
     */
    public String getTmpId() {
        return "tmp_" + (id == null ? 0L : id.localId);
    }
}
