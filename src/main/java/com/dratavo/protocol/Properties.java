package com.dratavo.protocol;

import java.util.List;

/**
 * The server's answer to auth: how the project is opened, where its PDF is, its pages, its
 * operations and the toolbar it allows.
 */
public class Properties {
    /** "edit", "readonly" or "signonly". */
    public String mode;
    /** "standard", "s2s" or "l2f". */
    public String launchMode;
    public String pdfUrl;
    public String pdfVersion;
    public int requestCode;
    public String api_hash;
    public String sessionHash;
    public List<Page> pages;
    public List<Operation> operations;
    public Features features;

    public static class Page {
        public Integer source;
        public boolean visible = true;
        /** The page's size in PDF points. */
        public float width;
        public float height;
    }

    public static class FeatureItem {
        public String id;
        public boolean visible = true;
    }

    public static class Features {
        public FeatureItem[] toolbar = new FeatureItem[0];
        public boolean onlyFallibleTool;

        public boolean isOnlyFallibleToolAvailable() {
            return onlyFallibleTool;
        }
    }
}
