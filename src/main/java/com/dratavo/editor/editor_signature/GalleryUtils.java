// minimal, owner: gallery
package com.dratavo.editor.editor_signature;

import android.app.Activity;

public class GalleryUtils {
    public static final int REQUEST_CODE = 190;

    public enum LaunchType {SIGN, IMAGE}

    public static void startGallery(Activity activity, LaunchType type, String[] subtypes, long localId, int pageId) {
    }
}
