package com.dratavo.editor.editor_signature.data;

/**
 * The properties of an add message for a typed signature, an image signature or a gallery image.
 * Flat, as the server keeps and lists them (Signature / ImageProtocol fields).
 */
public class GalleryItemProperties {
    public String group;
    public String type;
    public String subType;
    public String id;
    public String text;
    public String fontFamily;
    public Float fontSize;
    public String url;
    public String imageId;
    public float width;
    public float height;
}
