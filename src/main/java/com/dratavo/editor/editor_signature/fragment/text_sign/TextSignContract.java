package com.dratavo.editor.editor_signature.fragment.text_sign;

import com.dratavo.editor.activity.gallery.Contract;
import com.dratavo.editor.activity.gallery.model.data.SignOutputContainer;
import com.dratavo.editor.editor_signature.fragment.SaveView;

public interface TextSignContract {
    String[] FONTS = {"cursive", "serif", "sans-serif", "monospace"};
    float FONT_SIZE = 24f;

    interface TextSignView extends SaveView {
    }

    interface TextSignModel {
        /**
         * A typed signature of the given text and font; width and height are the text's size at
         * FONT_SIZE.
         */
        SignOutputContainer buildOutput(String text, String fontFamily, float width, float height, String editedToolId);
    }

    interface TextSignPresenter {
        void attach(TextSignView view, Contract.AbstractGalleryModel galleryModel);

        void onSave(String text, String fontFamily, float width, float height, String editedToolId);

        void detach();
    }
}
