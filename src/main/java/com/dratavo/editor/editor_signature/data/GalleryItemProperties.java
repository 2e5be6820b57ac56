package com.dratavo.editor.editor_signature.data;

import com.google.gson.annotations.Expose;

/**
 * The properties of an add message for a typed signature, an image signature or a gallery image.
 * Flat, as the server keeps and lists them (Signature / ImageProtocol fields).
 */
public class GalleryItemProperties {
    @Expose
    public String group;
    @Expose
    public String type;
    @Expose
    public String subType;
    @Expose
    public String id;
    @Expose
    public String text;
    @Expose
    public String fontFamily;
    @Expose
    public Float fontSize;
    @Expose
    public String url;
    @Expose
    public String imageId;
    @Expose
    public float width;
    @Expose
    public float height;
}
