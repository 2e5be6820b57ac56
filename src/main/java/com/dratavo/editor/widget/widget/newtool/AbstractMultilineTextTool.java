/*
 * Base for multiline text tools that resize by ten percent of their current size per step, keeping
 * the box centred and inside the parent. Each resize then enforces a minimum height measured from
 * the laid-out text. The view gets 3dp padding, touch resizing and start-up configuration are
 * reported as supported, and setSize changes the font size.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.dratavo.common_uses.Utils;

public abstract class AbstractMultilineTextTool extends TextTool {

	private static final float RESIZE_RATIO = 0.1f;

	public AbstractMultilineTextTool(TextToolProperties properties) {
		super(properties);
	}

	@Override
	public void increaseTool(float parentWidth, float parentHeight) {
		float delta = getWidth() * RESIZE_RATIO;
		// Example: width 200 gives delta 20, so width 220 and X moves left by 10. The cap to the
		// parent width comes first, yet the shift still uses the full delta.
		setWidth(getWidth() + delta);
		if(getWidth() > parentWidth) {
			setWidth(parentWidth);
		}
		setX(getX() - delta / 2);
		// Clamps at the left and top edges so growth never moves the box to a negative position.
		if (getX() < 0) setX(0);
		delta = getHeight() * RESIZE_RATIO;
		setHeight(getHeight() + delta);
		if(getHeight() > parentHeight) {
			setHeight(parentHeight);
		}
		setY(getY() - delta / 2);
		if (getY() < 0) setY(0);
		normalize((int) parentWidth, (int) parentHeight);
	}

	@Override
	public TextToolView getView(Context context) {
		TextToolView toolView = super.getView(context);
		int paddings = Utils.dpToPx(3, toolView.getContext());
		toolView.setPadding(paddings, paddings, paddings, paddings);

		return toolView;
	}

	@Override
	public void decreaseTool(float parentWidth, float parentHeight) {
		float deltaW = getWidth() * RESIZE_RATIO;
		float deltaH = getHeight() * RESIZE_RATIO;
		// Example: 200x100 becomes 180x90 with X +10 and Y +5. No floor is set here beyond the
		// text height that normalize enforces.
		setWidth(getWidth() - deltaW);
		setHeight(getHeight() - deltaH);
		setX(getX() + deltaW / 2);
		setY(getY() + deltaH / 2);
		normalize((int) parentWidth, (int) parentHeight);
	}

	@Override
	public boolean isTouchResizeSupported() {
		return true;
	}

	@Override
	public void setSize(float newFontSize) {
		setFontSize(newFontSize);
	}

	@Override
	public boolean isViewNeedToBeConfiguredOnStart() {
		return true;
	}

	@Override
	public void normalize(int containerWidth, int containerHeight) {
		// Raises the height to what the text needs before the base class normalizes the position
		// and size.
		setHeight(Math.max(getMinHeight(containerHeight), getHeight()));
		mTextToolView.setGravity(Gravity.TOP);
		super.normalize(containerWidth, containerHeight);
	}

	/**
	 * Manually compute required height for multiline text to be able then to scale TextInput corresponding to the text
	 */
	protected float getMinHeight(int containerHeight) {
		//if mTextToolView.getLayoutParams() is null, ignore text
		if (mTextToolView.getLayoutParams() == null) {
			// With no layout params the view is not laid out yet, and 0 leaves the current height
			// as the minimum.
			return 0; //ignore
		}
		mTextToolView.measure(
				View.MeasureSpec.makeMeasureSpec((int) getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(containerHeight, View.MeasureSpec.AT_MOST)
		);
		return mTextToolView.getMeasuredHeight();
	}


	@Override
	protected boolean isTextInViewBounds() {
		int textHeight = (int) getHeight() - mTextToolView.getPaddingTop();
		int h = getHeightOfMultiLineText();
		// The fit is strict, so text exactly as tall as the space below the top padding counts as
		// out of bounds.
		return textHeight > h;
	}
}
