/*
 * Shows the same help page as a full-screen layout with a custom action bar title, no up arrow and
 * a transparent icon. The WebView loads the URL chosen by HelpActivity. Cancel finishes the
 * activity, and OK calls getSupport through a listener that blocks repeated taps.
 */
package com.dratavo.editor.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dratavo.common_uses.tools.PreventDoubleClickListener;
import com.dratavo.editor2.R;

public class EditorHelpActivityPort extends HelpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_port);

		// getSupportActionBar() is used without a null check, so the theme must provide an action
		// bar.
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		// A transparent drawable keeps the icon slot empty.
		Drawable cancelBtn = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		bar.setIcon(cancelBtn);
		bar.setCustomView(R.layout.simple_action_bar_2);
		TextView title = bar.getCustomView().findViewById(R.id.title);
		title.setText(R.string.dialog_help_title);

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new PreventDoubleClickListener(
				view -> getSupport()));

		WebView webView = findViewById(R.id.webview);
		webView.loadUrl(getUrl(isFillableHelp, this));
	}
}
