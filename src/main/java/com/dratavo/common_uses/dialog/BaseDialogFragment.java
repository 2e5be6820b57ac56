package com.dratavo.common_uses.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs. Its buttons call back the host activity (a {@link DialogListener},
 * e.g. BaseActivity) with the dialog's code, so a recreated activity still gets the answer.
 * Used as is, it shows a title, a message and up to three buttons taken from its arguments.
 */
public class BaseDialogFragment extends DialogFragment {

    static final String KEY_CODE = "code";
    static final String KEY_TITLE = "title";
    static final String KEY_MESSAGE = "message";
    static final String KEY_POSITIVE = "positive";
    static final String KEY_NEGATIVE = "negative";
    static final String KEY_NEUTRAL = "neutral";

    public interface DialogListener {
        void onClickPositive(Object data, int code);

        void onNegativeClick(int code);
    }

    public int getCode() {
        return getArguments() != null ? getArguments().getInt(KEY_CODE) : 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String positive = args.getString(KEY_POSITIVE, getString(android.R.string.ok));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(KEY_TITLE))
                .setMessage(args.getString(KEY_MESSAGE))
                .setPositiveButton(positive, (dialog, which) -> sendPositive(null));
        if (args.getString(KEY_NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(KEY_NEGATIVE), (dialog, which) -> sendNegative());
        }
        if (args.getString(KEY_NEUTRAL) != null) {
            builder.setNeutralButton(args.getString(KEY_NEUTRAL), (dialog, which) -> onNeutralClick());
        }
        return builder.create();
    }

    /** The third button; what it does is up to the subclass. */
    protected void onNeutralClick() {
    }

    protected void sendPositive(Object data) {
        if (getActivity() instanceof DialogListener) {
            ((DialogListener) getActivity()).onClickPositive(data, getCode());
        }
    }

    protected void sendNegative() {
        if (getActivity() instanceof DialogListener) {
            ((DialogListener) getActivity()).onNegativeClick(getCode());
        }
    }
}
