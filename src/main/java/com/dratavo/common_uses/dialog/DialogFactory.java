package com.dratavo.common_uses.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dratavo.common_uses.R;
import com.dratavo.editor.fragment.S2SDoneDialog;

/**
 * Shows the app's dialogs. Each one answers through the host activity's
 * onClickPositive(data, code) / onNegativeClick(code) with the code given here.
 */
public class DialogFactory {

    /** Blocks the screen while there is no network; its button finishes the screen. */
    public static final int NO_CONNECTION_DIALOG = 120;
    /** Error text; its button lets the screen decide whether it can go on (onErrorDialog). */
    public static final int CUSTOM_DIALOG = 123;
    /** Offline done: positive keeps editing, negative leaves the app. */
    public static final int OFFLINE_DONE_DIALOG = 131;
    /** S2S with unfilled required fields: positive goes on filling, negative saves a draft. */
    public static final int REQUIRED_FIELDS_DIALOG = 142;
    /** S2S done: positive finishes, negative saves a draft, neutral declines. */
    public static final int S2S_DONE_DIALOG = 143;
    /** Information only. */
    public static final int INFO_DIALOG = 0;

    static final String NO_CONNECTION_TAG = "noConnectionDialog";

    public static void showOfflineDialog(FragmentManager fm, String text, String title, int dialogId) {
        showDialog(fm, new BaseDialogFragment(), "offlineDialog", dialogId, title, text, null, null, null);
    }

    public static void showCompleteTheRequiredFieldsDialog(FragmentManager fm, Context context) {
        showDialog(fm, new BaseDialogFragment(), "completeRequiredFieldsDialog", REQUIRED_FIELDS_DIALOG,
                context.getString(R.string.required_fields_title), context.getString(R.string.required_fields_message),
                context.getString(R.string.btn_continue_filling), context.getString(R.string.btn_save_draft), null);
    }

    public static void showS2SDoneDialog(FragmentManager fm, Context context) {
        showDialog(fm, new S2SDoneDialog(), "s2sDoneDialog", S2S_DONE_DIALOG,
                context.getString(R.string.s2s_done_title), context.getString(R.string.s2s_done_message),
                context.getString(R.string.btn_finish), context.getString(R.string.btn_save_draft),
                context.getString(R.string.btn_decline));
    }

    public static void showOfflineEditorDoneDialog(FragmentManager fm, Context context, String tag) {
        showDialog(fm, new BaseDialogFragment(), tag, OFFLINE_DONE_DIALOG,
                context.getString(R.string.offline_done_title), context.getString(R.string.offline_done_message),
                context.getString(R.string.btn_keep_editing), context.getString(R.string.btn_exit), null);
    }

    public static void showBlockableFragmentDialog(Context context, FragmentManager fm) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setCancelable(false);
        showDialog(fm, dialog, NO_CONNECTION_TAG, NO_CONNECTION_DIALOG,
                context.getString(R.string.no_connection_title), context.getString(R.string.no_connection_message),
                context.getString(R.string.btn_close_editor), null, null);
    }

    public static void hideBlockableFragmentDialog(FragmentManager fm) {
        Fragment dialog = fm.findFragmentByTag(NO_CONNECTION_TAG);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    public static void showFirstTimeOfflineDialog(FragmentManager fm, Context context, String tag) {
        showDialog(fm, new BaseDialogFragment(), tag, INFO_DIALOG,
                context.getString(R.string.first_time_offline_title), context.getString(R.string.first_time_offline_message),
                null, null, null);
    }

    /** An error message; an empty one asks the user to contact support. */
    public static void showCustomDialog(FragmentManager fm, Context context, String message) {
        showDialog(fm, new BaseDialogFragment(), "customDialog", CUSTOM_DIALOG, null,
                message == null || message.isEmpty() ? context.getString(R.string.contact_support_message) : message,
                null, null, null);
    }

    /**
     * Shows the dialog unless one with the same tag is already there. A null positive text gives
     * "OK"; a null negative or neutral text gives no such button.
     */
    public static void showDialog(FragmentManager fm, BaseDialogFragment dialog, String tag, int code,
                                  String title, String message, String positive, String negative,
                                  String neutral) {
        if (fm.isDestroyed() || fm.findFragmentByTag(tag) != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt(BaseDialogFragment.KEY_CODE, code);
        args.putString(BaseDialogFragment.KEY_TITLE, title);
        args.putString(BaseDialogFragment.KEY_MESSAGE, message);
        args.putString(BaseDialogFragment.KEY_POSITIVE, positive);
        args.putString(BaseDialogFragment.KEY_NEGATIVE, negative);
        args.putString(BaseDialogFragment.KEY_NEUTRAL, neutral);
        dialog.setArguments(args);
        fm.beginTransaction().add(dialog, tag).commitNowAllowingStateLoss();
    }
}
