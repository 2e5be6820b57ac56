/*
 * Packs a TextTool's dropdown items, its current text and the template's custom-text flag into
 * fragment arguments, then builds a single-choice AlertDialog from them. Because the dialog reads
 * only its arguments, it can be rebuilt after recreation. Results go to the hosting activity.
 */
package com.dratavo.editor.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dratavo.editor.widget.widget.newtool.TextSelectionListener;
import com.dratavo.editor.widget.widget.newtool.TextTool;
import com.dratavo.editor2.R;

import java.util.Arrays;

/**
 * The choices of a dropdown field. A choice, or the typed text where the template allows custom
 * text, goes to the activity's onTextSelected; Skip goes to onSkip.
 */
public class DropdownDialog extends DialogFragment {

    private static final String ARG_ITEMS = "items";
    private static final String ARG_TEXT = "text";
    private static final String ARG_CUSTOM = "allowCustomText";

    public static void showDropDownDialog(AppCompatActivity activity, TextTool tool) {
        Bundle args = new Bundle();
        args.putStringArray(ARG_ITEMS, tool.getDropDownItems());
        args.putString(ARG_TEXT, tool.getText());
        args.putBoolean(ARG_CUSTOM, tool.getProperties().getTemplate().allowCustomText);
        DropdownDialog dialog = new DropdownDialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), DropdownDialog.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = requireArguments().getStringArray(ARG_ITEMS);
        String text = requireArguments().getString(ARG_TEXT);
        // Cast on every build; a host that doesn't implement TextSelectionListener throws
        // ClassCastException here.
        TextSelectionListener listener = (TextSelectionListener) requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.dropdown_title)
                .setSingleChoiceItems(items, Arrays.asList(items).indexOf(text), (dialog, which) -> {
                    listener.onTextSelected(items[which], true);
                    // A tap both selects and closes the dialog; dismissAllowingStateLoss doesn't
                    // throw if the activity's state has already been saved.
                    dismissAllowingStateLoss();
                })
                .setNegativeButton(R.string.dropdown_skip, (dialog, which) -> listener.onSkip());
        if (requireArguments().getBoolean(ARG_CUSTOM)) {
            EditText customText = new EditText(requireContext());
            customText.setHint(R.string.dropdown_custom_hint);
            // Filled with the current text, so pressing OK without edits sends it back unchanged.
            customText.setText(text);
            builder.setView(customText).setPositiveButton(android.R.string.ok,
                    (dialog, which) -> listener.onTextSelected(customText.getText().toString(), true));
        }
        return builder.create();
    }
}
