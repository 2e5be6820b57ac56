package com.dratavo.editor.widget.widget.sublayer;

import com.google.gson.annotations.Expose;

/**
 * A layer the server lays over a page (an image drawn at a place on it).
 */
public class Sublayer {
    @Expose
    public String url;
    @Expose
    public float x;
    @Expose
    public float y;
    @Expose
    public float width;
    @Expose
    public float height;
}
