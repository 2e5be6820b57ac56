package com.dratavo.editor.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dratavo.editor2.R;

/**
 * The server asks whether to give access to the project; the title says who asks. The answer
 * goes to the click listener (BUTTON_POSITIVE grants, BUTTON_NEGATIVE declines). The instance is
 * retained, so the listener outlives a rotation.
 */
public class AccessDeniedDialog extends DialogFragment {

    private String title;
    private DialogInterface.OnClickListener clickListener;

    public AccessDeniedDialog() {
        setRetainInstance(true);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DialogInterface.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(R.string.access_request_message)
                .setPositiveButton(R.string.btn_allow, clickListener)
                .setNegativeButton(R.string.btn_deny, clickListener)
                .create();
    }
}
