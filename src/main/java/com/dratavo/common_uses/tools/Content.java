package com.dratavo.common_uses.tools;

import com.google.gson.annotations.Expose;

/**
 * What the user put into a tool: its place and size on the page (page points).
 */
public class Content {
    @Expose
    public float x;
    @Expose
    public float y;
    @Expose
    public float width;
    @Expose
    public float height;
    @Expose
    public String id;
    @Expose
    public String subType;
}
