/*
 * Gallery screen variant that reports the IMAGE launch type to the shared gallery activity base.
 */
package com.dratavo.editor.activity.gallery;

import com.dratavo.editor.editor_signature.GalleryUtils;

public class GalleryImageActivity extends AbstractGalleryActivityV2 {

    @Override
    public GalleryUtils.LaunchType getType() {
        return GalleryUtils.LaunchType.IMAGE;
    }

}
