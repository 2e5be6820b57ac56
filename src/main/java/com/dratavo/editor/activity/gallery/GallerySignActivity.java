/*
 * Gallery screen variant that reports the SIGN launch type to the shared gallery activity base.
 */
package com.dratavo.editor.activity.gallery;

import com.dratavo.editor.editor_signature.GalleryUtils;

public class GallerySignActivity extends AbstractGalleryActivityV2 {

    @Override
    public GalleryUtils.LaunchType getType() {
        return GalleryUtils.LaunchType.SIGN;
    }
}
