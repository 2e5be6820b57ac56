package com.dratavo.editor.editor_signature;

import android.app.Activity;
import android.content.Intent;

import com.dratavo.editor.activity.gallery.AbstractGalleryActivityV2;
import com.dratavo.editor.activity.gallery.GalleryImageActivity;
import com.dratavo.editor.activity.gallery.GallerySignActivity;
import com.dratavo.editor.activity.utils.ToolsDataContainer;

/**
 * Starts the signature or image gallery for a result. The editor reads the result for request
 * code 190 (extras json, sign_type, local_id, page_id).
 */
public class GalleryUtils {
    public static final int REQUEST_CODE = 190;

    public enum LaunchType {SIGN, IMAGE}

    /**
     * subtypes limits the signature kinds listed and offered ("curve", "text", "image"); null
     * allows all. localId and pageId come back unchanged with the picked item.
     */
    public static void startGallery(Activity activity, LaunchType type, String[] subtypes, long localId, int pageId) {
        Intent intent = new Intent(activity, type == LaunchType.SIGN ? GallerySignActivity.class : GalleryImageActivity.class);
        intent.putExtra(AbstractGalleryActivityV2.EXTRA_TOOLS_DATA, new ToolsDataContainer(subtypes, localId, pageId));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
