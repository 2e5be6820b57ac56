/*
 * Drives the bottom action bar the editor shows for the selected field. It fills one shared view
 * with an info line, a left button with label and icon, and a next button. The bar is found in, or
 * inflated into, the activity's bottom_ab_container on first need, then reused by every show
 * method. Each show method sets visibility, text and buttons for its kind of field. The activity
 * is held weakly and read again through activity.get() on each call.
 */
package com.dratavo.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavo.editor.activity.DocumentActivityHost;
import com.dratavo.editor.activity.WebSiteActivity;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.editor2.R;

import java.lang.ref.WeakReference;

public class EditorBottomBarController {
	/**
	 * Root for all lookups. When initBar inflates with attachToRoot true, LayoutInflater returns
	 * the container rather than the new layout, so this then holds the container and findViewById
	 * still reaches the bar's children.
	 */
	private View mBottomAB;
	private WeakReference<Activity> activity;

	public EditorBottomBarController(Activity act) {
		activity = new WeakReference<Activity>(act);
		initBar();
	}

	/**
	 * The flag picks the action the left button offers: true gives the check label and icon, false
	 * the uncheck ones. The info line is hidden for this bar.
	 */
	public void showCheckmarkBottomBar(boolean unchecked) {
		if (mBottomAB == null)
			initBar();
		mBottomAB.setVisibility(View.VISIBLE);
		mBottomAB.findViewById(R.id.bottom_ab_tv).setVisibility(View.GONE);
		provideButtonsVisibility(true);
		setLeftButtonText(
				activity.get().getResources().getString(
						unchecked ? R.string.bottom_ab_check
								: R.string.bottom_ab_uncheck));
		setLeftButtonDrawable(activity.get().getResources()
				.getDrawable(unchecked ? R.drawable.bottom_ab_check
						: R.drawable.bottom_ab_uncheck));
	}

	/**
	 * isEmpty picks add or replace wording for both the info line and the left button. The icon is
	 * cleared so one set by the checkmark bar does not stay.
	 */
	public void showImageBottomBar(boolean isEmpty) {
		if (mBottomAB == null)
			initBar();
		mBottomAB.setVisibility(View.VISIBLE);
		mBottomAB.findViewById(R.id.bottom_ab_tv).setVisibility(View.VISIBLE);
		((TextView) mBottomAB.findViewById(R.id.bottom_ab_tv)).setText(activity
				.get()
				.getResources()
				.getString(
						isEmpty ? R.string.bottom_ab_picture_add_info
								: R.string.bottom_ab_picture_replace_info));
		provideButtonsVisibility(true);
		setLeftButtonText(activity
				.get()
				.getResources()
				.getString(
						isEmpty ? R.string.bottom_ab_picture_add
								: R.string.bottom_ab_picture_replace));
		setLeftButtonDrawable(null);
	}

	public void showDateBottomBar(Tool tool) {
		if (mBottomAB == null) {
			initBar();
		}
		mBottomAB.setVisibility(View.VISIBLE);

		TextView textView = mBottomAB
				.findViewById(R.id.bottom_ab_tv);
		// The validator's name is shown only when the tool has a validator id and its template
		// actually holds a validator; otherwise the info line is hidden.
		if (tool.hasValidatorId() && tool
				.getProperties().getTemplate().validator != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(tool.getProperties()
					.getTemplate().validator.name);
		} else {
			textView.setVisibility(View.GONE);
		}

		provideButtonsVisibility(true);

		setLeftButtonText(activity.get().getResources()
				.getString(R.string.bottom_ab_date));

		setLeftButtonDrawable(null);
	}

	public void showSignatureBottomBar(boolean isEmpty) {
		if (mBottomAB == null)
			initBar();
		mBottomAB.setVisibility(View.VISIBLE);
		mBottomAB.bringToFront();
		TextView textView = mBottomAB
				.findViewById(R.id.bottom_ab_tv);
		textView.setVisibility(View.VISIBLE);
		textView.setText(activity.get().getResources()
				.getString(
						isEmpty ? R.string.bottom_ab_sign_add_info
								: R.string.bottom_ab_sign_replace_info));
		provideButtonsVisibility(true);
		setLeftButtonText(activity
				.get()
				.getResources()
				.getString(
						isEmpty ? R.string.bottom_ab_sign_add
								: R.string.bottom_ab_sign_replace));
		setLeftButtonDrawable(null);
	}

	/**
	 * Shows the tool's text prompt in the bottom action bar, or hides the bar
	 * when the tool has no prompt.
	 *
	 * @param tool tool whose prompt is shown
	 */
	public void showValidatorOrPromptBottomBar(Tool tool) {

		String textPrompt = tool.getTextPrompt();

		// With no prompt, an existing bar is cleared and hidden, and a bar that was never created
		// stays absent rather than being inflated.
		if (textPrompt == null) {
			if (mBottomAB != null) {
				((TextView) mBottomAB.findViewById(R.id.bottom_ab_tv))
						.setText("");
				mBottomAB.setVisibility(View.GONE);
			}
			return;
		}
		if (mBottomAB == null)
			initBar();
		mBottomAB.setVisibility(View.VISIBLE);
		provideButtonsVisibility(false);
		TextView textView = mBottomAB
				.findViewById(R.id.bottom_ab_tv);
		textView.setVisibility(View.VISIBLE);
		textView.setText(textPrompt);
	}

	/**
	 * If the bar was never set up, it is only found or inflated here, not hidden. Clearing the
	 * click listener drops the link handler set by showSignatureBottomBarWithHyperLink; no other
	 * method here removes it.
	 */
	public void hideBottomAB() {
		if (mBottomAB == null) {
			initBar();
			return;
		}
		mBottomAB.setVisibility(View.GONE);
		mBottomAB.findViewById(R.id.bottom_ab_tv).setOnClickListener(null);
	}

	/**
	 * Acts only when the bar or its next button cannot be found: it reruns initBar and then shows
	 * both buttons. An existing bar is left untouched.
	 */
	public void setEnabledButton() {
		if (mBottomAB == null
				|| mBottomAB.findViewById(R.id.btn_ab_next) == null) {
			initBar();
			provideButtonsVisibility(true);
		}
	}

	private void provideButtonsVisibility(boolean toShow) {
		mBottomAB.findViewById(R.id.ab_bottom_btn).setVisibility(
				toShow ? View.VISIBLE : View.GONE);
		mBottomAB.findViewById(R.id.btn_ab_next).setVisibility(
				toShow ? View.VISIBLE : View.GONE);
	}

	private void setLeftButtonText(String text) {
		((TextView) mBottomAB.findViewById(R.id.ab_bottom_btn_text))
				.setText(text);
	}

	private void setLeftButtonDrawable(Drawable drawable) {
		((ImageView) mBottomAB.findViewById(R.id.ab_bottom_btn_icon))
				.setImageDrawable(drawable);
	}

	public void setContinuePanelVisibility(int visibility) {
		if (activity.get().findViewById(R.id.continue_panel) == null) {
			initBar();
		}
		activity.get().findViewById(R.id.continue_panel).setVisibility(visibility);
	}

	/**
	 * Reuses a bar already in the container so repeated calls do not inflate a second copy. With
	 * no container, mBottomAB keeps its previous value.
	 */
	private void initBar() {
		LinearLayout container = activity.get().findViewById(R.id.bottom_ab_container);
		if (container != null) {
			if (container.findViewById(R.id.bottom_ab) == null) {
				mBottomAB = LayoutInflater.from(activity.get()).inflate(
						R.layout.bottom_bar_layout, container, true);
			} else {
				mBottomAB = container.findViewById(R.id.bottom_ab);
			}
		}
	}

	public void setMargin(int margin) {
		LinearLayout container = activity.get().findViewById(R.id.bottom_ab_container);
		if (container != null) {
			ViewGroup.MarginLayoutParams lp =
					(ViewGroup.MarginLayoutParams) container.getLayoutParams();
			lp.bottomMargin = margin;
			container.requestLayout();
		}
	}

	public void showSignatureBottomBarWithHyperLink(final String link,
													DocumentActivityHost host) {
		if (mBottomAB == null)
			initBar();
		mBottomAB.setVisibility(View.VISIBLE);

		TextView textView = mBottomAB.findViewById(R.id.bottom_ab_tv);
		textView.setVisibility(View.VISIBLE);

		// The whole link text is underlined. Tapping it opens WebSiteActivity for that address
		// through the host with request code 0, and both buttons are hidden so only the link
		// shows.
		SpannableString content = new SpannableString(link);
		content.setSpan(new UnderlineSpan(), 0, link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(content);
		textView.setOnClickListener(view -> {
			Intent intent = WebSiteActivity.getIntent(textView.getContext(), link, null);
			host.openSubComponent(intent, 0);
		});
		provideButtonsVisibility(false);
	}

}
