package com.dratavo.editor.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.dratavo.common_uses.dialog.BaseDialogFragment;
import com.dratavo.editor2.R;

/**
 * The done dialog of the "l2f" (link to fill) launch mode: submit the filled form or go on.
 * Submit answers like the regular done dialog, with the action "submit".
 */
public class L2FDialogFragment extends BaseDialogFragment {

    @Override
    public int getCode() {
        return R.id.done_dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.l2f_done_title)
                .setMessage(R.string.l2f_done_message)
                .setPositiveButton(R.string.btn_submit, (dialog, which) ->
                        sendPositive(EditorDoneDialog.actionBundle(EditorDoneDialog.ACTION_SUBMIT)))
                .setNegativeButton(R.string.btn_continue_editing, null)
                .create();
    }
}
