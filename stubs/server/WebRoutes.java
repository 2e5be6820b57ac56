package com.dratavo.stubs;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the product web site and its look-up API, as WebSiteActivity and DataProvider use
 * them: the pages under /en/ (the app start page with the links the web screen intercepts, project
 * and account pages) and GET /api/v1/projects/from_url, /api/v1/modules/location.
 * Registered in EditorServer; dispatch answers null for any other path.
 */
public class WebRoutes implements EditorServer.Routes {
    private final Map<String, String> projectsByUrl = new HashMap<>();
    private int nextProjectId = 1000;

    @Override
    public synchronized MockResponse dispatch(EditorServer server, RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if (url == null) {
            return null;
        }
        String path = url.encodedPath();
        String base = "http://" + request.getHeader("Host");
        switch (path) {
            case "/api/v1/projects/from_url": {
                String formUrl = url.queryParameter("url");
                if (formUrl == null || formUrl.isEmpty()) {
                    return new MockResponse().setResponseCode(400).setBody("{\"error\":\"url missing\"}");
                }
                String id = projectsByUrl.computeIfAbsent(formUrl, u -> String.valueOf(nextProjectId++));
                return json("{\"project_id\":\"" + id + "\"}");
            }
            case "/api/v1/modules/location":
                if ("account".equals(url.queryParameter("module"))) {
                    return json("{\"location\":\"" + base + "/en/account/settings.htm\"}");
                }
                return new MockResponse().setResponseCode(404).setBody("{\"error\":\"unknown module\"}");
            case "/en/start.htm":
                return page("Documents", "true".equals(request.getHeader("Dratavo-App"))
                        ? "<p>Opened in the app.</p>"
                        + "<a href=\"" + base + "/en/project/42.htm\">Project 42</a><br>"
                        + "<a href=\"dratavo://fill?url=" + base + "/en/forms/w9.pdf\">Fill a W-9</a><br>"
                        + "<a href=\"dratavo://fill?id=77\">Fill project 77</a><br>"
                        + "<a href=\"" + base + "/en/account.htm\">My account</a><br>"
                        + "<a href=\"" + base + "/en/forms.htm\">Back to my forms</a><br>"
                        + "<a href=\"mailto:support@docs-host.example\">Support</a><br>"
                        + "<a href=\"" + base + "/\">Log out</a>"
                        : "<p>The app header is missing.</p>");
            case "/en/account/settings.htm":
                return page("My account", "<p>Account settings</p>");
            default:
                if (path.startsWith("/en/project/")) {
                    return page("Project", "<p>" + path.substring("/en/project/".length()) + "</p>");
                }
                return null;
        }
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private static MockResponse page(String title, String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    }
}
