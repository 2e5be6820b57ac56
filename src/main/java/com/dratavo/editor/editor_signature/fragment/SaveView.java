package com.dratavo.editor.editor_signature.fragment;

import com.dratavo.editor.widget.widget.newtool.Tool;

/**
 * A screen that makes a gallery item and sends it to the server.
 */
public interface SaveView {
    void showLoading();

    void dismissLoading();

    void showEmptyError();

    void onSaved(Tool tool);

    void showError(Throwable throwable);
}
