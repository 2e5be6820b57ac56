/*
 * Image signature content that adds an image id and a date stamp to the inherited url.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.google.gson.annotations.Expose;

public class SignatureImageToolContent extends ImageToolContent {
    @Expose
    public String imageId;
    @Expose
    public String dateStamp;
}
