package com.dratavo.common_uses.tools;

import com.google.gson.annotations.Expose;

/**
 * Local id of a tool or an operation.
 */
public class Id {
    @Expose
    public long localId;

    public Id(long localId) {
        this.localId = localId;
    }

    public Id(Id id) {
        this.localId = id == null ? 0L : id.localId;
    }

    public boolean isSameId(long id) {
        return localId == id;
    }
}
