package com.dratavo.protocol;

import com.google.gson.annotations.Expose;

/**
 * A signature of the user's gallery: drawn (curves), typed (text) or an image (url).
 */
public class Signature {
    @Expose
    public String id;
    @Expose
    public String subType;
    @Expose
    public float width;
    @Expose
    public float height;
    @Expose
    public String url;
    @Expose
    public String imageId;
    @Expose
    public Curve[] curves;
    @Expose
    public String text;
    @Expose
    public String fontFamily;
    @Expose
    public float fontSize;
}
