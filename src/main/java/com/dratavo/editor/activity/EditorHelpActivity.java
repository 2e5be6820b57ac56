/*
 * Shows the help page as a floating dialog over this activity rather than a full screen. onCreate
 * builds a dialog whose WebView loads the help URL from HelpActivity, then sizes it to 70% of the
 * display width and 80% of its height. Cancel closes both the dialog and the activity, and OK asks
 * for support through a listener that blocks repeated taps.
 */
package com.dratavo.editor.activity;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dratavo.common_uses.tools.PreventDoubleClickListener;
import com.dratavo.editor2.R;

public class EditorHelpActivity extends HelpActivity {
    private AlertDialog helpDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDialogHelp(R.layout.v2_dialog_help);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog's window does not outlive the activity.
        if (helpDialog != null) {
            helpDialog.dismiss();
        }
        super.onDestroy();
    }

    private void getDialogHelp(int helpLayoutId) {
        // A new dialog is built only when none is showing; a visible one is reused.
        if (helpDialog == null || !helpDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogSlideAnim);
            View dialogView = getLayoutInflater().inflate(helpLayoutId, null);
            WebView webView = dialogView.findViewById(R.id.webview);
            webView.loadUrl(getUrl(isFillableHelp, this));
            dialogView.findViewById(R.id.btn_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            helpDialog.dismiss();
                            finish();
                        }
                    });
            dialogView.findViewById(R.id.btn_ok)
                    .setOnClickListener(new PreventDoubleClickListener(
                            view -> getSupport()));
            builder.setView(dialogView);
            helpDialog = builder.create();
            // Not cancelable, so only the cancel button closes it, and that also finishes the
            // activity.
            helpDialog.setCancelable(false);
            helpDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            helpDialog.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
        }
        helpDialog.show();
        // The size is set after show(). Example: a 1080 by 1920 display gives a 756 by 1536
        // window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(helpDialog.getWindow().getAttributes());
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        lp.height = (int) (size.y * 0.8);
        lp.width = (int) (size.x * 0.7);
        helpDialog.getWindow().setAttributes(lp);
    }
}
