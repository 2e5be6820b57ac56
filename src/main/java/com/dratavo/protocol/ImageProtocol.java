package com.dratavo.protocol;

import com.google.gson.annotations.Expose;

/**
 * An image of the user's gallery.
 */
public class ImageProtocol {
    @Expose
    public String id;
    @Expose
    public String url;
    @Expose
    public float width;
    @Expose
    public float height;
}
