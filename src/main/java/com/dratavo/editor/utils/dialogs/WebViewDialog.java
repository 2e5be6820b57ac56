/*
 * A dialog fragment that loads the address passed to show into a new WebView and closes on OK. The
 * address is kept in the arguments, so onCreateDialog reads it again each time the dialog is
 * built.
 */
package com.dratavo.editor.utils.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows one address (a chart or QR image) in a WebView over the current screen.
 */
public class WebViewDialog extends DialogFragment {
    private static final String URL_KEY = "url";
    public static final String TAG = "WebViewDialog";

    /**
     * Adds the dialog to the given manager under TAG.
     */
    public static void show(Context context, FragmentManager fragmentManager, String url) {
        WebViewDialog dialog = new WebViewDialog();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new WebView is created on every onCreateDialog; nothing is kept between recreations.
        WebView webView = new WebView(requireContext());
        webView.loadUrl(requireArguments().getString(URL_KEY));
        return new AlertDialog.Builder(requireContext())
                .setView(webView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss())
                .create();
    }
}
