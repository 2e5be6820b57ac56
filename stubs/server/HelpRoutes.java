package com.dratavo.stubs;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the help pages of the web site that the editor's help screens show
 * (HelpActivity.getUrl): GET /help/editor_fillable.html (fillable forms) and /help/editor.html.
 */
public class HelpRoutes {

    /** The answer for a help page, or null when the request is not for one. */
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path == null || !path.startsWith("/help/")) {
            return null;
        }
        boolean fillable = path.startsWith("/help/editor_fillable.html");
        if (!fillable && !path.startsWith("/help/editor.html")) {
            return new MockResponse().setResponseCode(404);
        }
        String tips = fillable
                ? "<li>Tap a field to fill it; Next and Previous move between the fields.</li>"
                + "<li>The to-do list shows the fields still empty.</li>"
                + "<li>Signature fields open your saved signatures.</li>"
                : "<li>Pick a tool on the toolbar, then tap the page to add text, a date, a check mark or a picture.</li>"
                + "<li>Tap a tool you added to move, resize or delete it.</li>";
        return new MockResponse()
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><title>Editor help</title></head><body><h1>Editor help</h1><ul>" + tips
                        + "<li>Press Done to save the document.</li></ul></body></html>");
    }
}
