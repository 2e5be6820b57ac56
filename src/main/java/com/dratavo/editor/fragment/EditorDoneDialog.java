package com.dratavo.editor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.dratavo.common_uses.dialog.BaseDialogFragment;
import com.dratavo.common_uses.dialog.DialogFactory;
import com.dratavo.editor2.R;

/**
 * The regular done dialog of the editor: the user picks what happens to the document. The choice
 * goes back as onClickPositive(bundle, R.id.done_dialog); the editor puts the bundle into its
 * result as "EDITOR_ACTION" (key {@link #ACTION_KEY}) and saves the document.
 */
public class EditorDoneDialog extends BaseDialogFragment {

    public static final String ACTION_KEY = "action";
    public static final String ACTION_SAVE = "save";
    public static final String ACTION_SUBMIT = "submit";
    public static final String ACTION_SIGN_UP = "sign_up";
    private static final String[] ACTIONS = {ACTION_SAVE, "share", "email", "print", "send_to_sign"};

    /** For the concrete editor activity's showDoneDialogRegular(tag). */
    public static void open(FragmentManager fm, String tag) {
        DialogFactory.showDialog(fm, new EditorDoneDialog(), tag, R.id.done_dialog, null, null, null, null, null);
    }

    /**
     * Done for a user without an account (the application's onDone): the document is saved and
     * the editor's result asks the host app to sign the user up.
     */
    public static void onBlankUserDone(Activity editor) {
        ((DialogListener) editor).onClickPositive(actionBundle(ACTION_SIGN_UP), R.id.done_dialog);
    }

    public static Bundle actionBundle(String action) {
        Bundle bundle = new Bundle();
        bundle.putString(ACTION_KEY, action);
        return bundle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.done_dialog_title)
                .setItems(R.array.done_dialog_actions, (dialog, which) -> sendPositive(actionBundle(ACTIONS[which])))
                .setNegativeButton(R.string.btn_continue_editing, null)
                .create();
    }
}
