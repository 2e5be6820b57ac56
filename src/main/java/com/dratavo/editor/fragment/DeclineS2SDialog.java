/*
 * Builds a small form in code, with a reason text field above a checkbox in a vertical layout, and
 * shows it in an AlertDialog. The decline button passes the typed reason and the checkbox state to
 * the hosting EditorActivityV2's declineS2S; the host must be that activity, or the click throws
 * ClassCastException.
 */
package com.dratavo.editor.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.dratavo.common_uses.dialog.BaseDialogFragment;
import com.dratavo.editor.activity.EditorActivityV2;
import com.dratavo.editor2.R;

/**
 * Declining to sign (S2S): the user gives a reason and may ask to clear the entered data.
 */
public class DeclineS2SDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText reason = new EditText(requireContext());
        reason.setHint(R.string.decline_reason_hint);
        // The ids let the platform save and restore the typed text and the check state when the
        // dialog is recreated.
        reason.setId(R.id.decline_reason);
        CheckBox clearData = new CheckBox(requireContext());
        clearData.setText(R.string.decline_clear_data);
        clearData.setId(R.id.decline_clear_data);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp converted to pixels: at density 2 this gives 40 px on the sides and 20 px on top.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        layout.addView(reason);
        layout.addView(clearData);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.decline_title)
                .setView(layout)
                .setPositiveButton(R.string.btn_decline, (dialog, which) ->
                        ((EditorActivityV2) requireActivity()).declineS2S(reason.getText().toString(), clearData.isChecked()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
