package com.dratavo.editor.widget.pagelayout;

/**
 * The pages' zoom, shared by every page so a page shown next keeps it.
 */
public class ZoomHolder {
    private static ZoomHolder instance;

    public float currentZoom = 1f;
    public float pivotX = -1f;
    public float pivotY = -1f;

    public static synchronized ZoomHolder getInstance() {
        if (instance == null) {
            instance = new ZoomHolder();
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = null;
    }
}
