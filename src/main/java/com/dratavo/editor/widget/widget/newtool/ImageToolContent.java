/*
 * Content of an image tool, holding only its image address for JSON.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Content;
import com.google.gson.annotations.Expose;

public class ImageToolContent extends Content {
    @Expose
    public String url;
}
