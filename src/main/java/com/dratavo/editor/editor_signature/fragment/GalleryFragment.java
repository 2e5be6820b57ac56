/*
 * Gives every gallery screen the SaveView behaviour by forwarding to its host activity: loading
 * indicator, toast messages, and finishing with the saved tool. gallery() casts the host, so these
 * fragments must be hosted by an AbstractGalleryActivityV2.
 */
package com.dratavo.editor.editor_signature.fragment;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dratavo.editor.activity.gallery.AbstractGalleryActivityV2;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.editor2.R;

/**
 * A screen of the gallery activity; saving screens return the saved item to the editor.
 */
public abstract class GalleryFragment extends Fragment implements SaveView {

    protected AbstractGalleryActivityV2 gallery() {
        return (AbstractGalleryActivityV2) requireActivity();
    }

    @Override
    public void showLoading() {
        gallery().showLoading();
    }

    @Override
    public void dismissLoading() {
        // The call can arrive after the fragment has left its activity, when gallery() would throw
        // through requireActivity.
        if (getActivity() != null) gallery().dismissLoading();
    }

    @Override
    public void showEmptyError() {
        Toast.makeText(requireContext(), R.string.gallery_empty_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaved(Tool tool) {
        gallery().finishWithResult(tool);
    }

    @Override
    public void showError(Throwable throwable) {
        if (getActivity() == null) return;
        // String.valueOf turns a null message into the text "null" instead of failing.
        Toast.makeText(requireContext(), getString(R.string.gallery_error, String.valueOf(throwable.getMessage())), Toast.LENGTH_LONG).show();
    }
}
