package com.dratavo.editor.editor_signature.fragment.chooser;

import com.dratavo.editor.editor_signature.GalleryUtils;

import java.util.List;

public interface SignTypeContract {
    String DRAW = "curve";
    String TEXT = "text";
    String IMAGE = "image";

    interface SignTypeView {
        void showTypes(List<String> types);

        void openDraw();

        void openText();

        void choosePicture();
    }

    interface SignTypeModel {
        /**
         * The ways to add an item: draw, type, image; only image for the images gallery, and only
         * the allowed subtypes (all when none are given) for signatures.
         */
        List<String> getTypes(GalleryUtils.LaunchType launchType, String[] subtypes);
    }

    interface SignTypePresenter {
        void attach(SignTypeView view, GalleryUtils.LaunchType launchType, String[] subtypes);

        void onTypeClick(String type);
    }
}
