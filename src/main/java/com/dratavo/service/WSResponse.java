/*
 * A fixed snapshot of the server's auth answer, holding what the editor needs to fetch and lay out
 * the PDF. WsSocket builds one only once properties have arrived.
 */
package com.dratavo.service;

import com.dratavo.protocol.Properties;

import java.util.List;

/**
 * What the socket answered on connect: enough to download the project's PDF.
 */
public class WSResponse {
    private final int requestCode;
    private final List<Properties.Page> pages;
    private final String pdfVersion;
    /**
     * Fetched with the user's bearer token by EditorViewModelImpl.downloadFile.
     */
    private final String pdfUrl;

    public WSResponse(int requestCode, List<Properties.Page> pages, String pdfVersion, String pdfUrl) {
        this.requestCode = requestCode;
        this.pages = pages;
        this.pdfVersion = pdfVersion;
        this.pdfUrl = pdfUrl;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public List<Properties.Page> getPages() {
        return pages;
    }

    public String getPdfVersion() {
        return pdfVersion;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }
}
