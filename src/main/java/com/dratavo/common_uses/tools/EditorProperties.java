/*
 * Holds a tool's group, type, id and version number, all exposed to Gson.
 */
package com.dratavo.common_uses.tools;

import com.google.gson.annotations.Expose;

public class EditorProperties {
    @Expose
    public String group;
    @Expose
    public String type;
    @Expose
    public String id;
    @Expose
    public int versionId;
}
