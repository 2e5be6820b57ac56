/*
 * Base for image tools whose content is a URL supplied by subclasses. It resizes the tool in fixed
 * steps while keeping its width-to-height ratio, and builds one inner image view per tool, reused
 * on later calls, which loads the URL through a shared Picasso instance. Clearing or copying
 * content refreshes that view only if it already exists, and the view reloads each time it is
 * attached to a window.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.dratavo.common_uses.CantCopyToolException;
import com.dratavo.common_uses.Utils;
import com.dratavo.common_uses.tools.Properties;
import com.dratavo.widget.overlay.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public abstract class AbstractImage extends Tool {

	/**
	 * Static, so each new MyImageView reassigns it for every tool.
	 */
	private static transient File mPath;
	private Properties properties;
	public long systemId;

	protected transient MyImageView imageView;
	public final int SIZE_DELTA = 6;

	public AbstractImage(Properties properties) {
		this.properties = properties;
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	abstract String getUrl();

	@Override
	public void increaseTool(float parentWidth, float parentHeight) {
		//Plus 6 points
		final float oldW = getWidth();
		final float oldH = getHeight();
		// The longer side grows by SIZE_DELTA and the other by the ratio-scaled amount, e.g.
		// 120x60 (ratio 2) becomes 126x63 with Y raised by 1.5, half the height gain.
		float ratio = oldW / oldH; //W:H
		final float maxW = parentWidth - getX();
		final float maxH = parentHeight - getY();

		Log.d(TAG, "h " + getHeight());
		if (getWidth() != maxW) {
			// Growth is skipped when the height is within 3 of the bottom edge or Y is within 3 of
			// the top, since the upward Y shift would push the box out.
			if (!(getHeight() >= maxH - 3) && !(getY() <= 3)) {
				float newH, newW;

				if (ratio > 1) {
					newW = Math.min(oldW + SIZE_DELTA, maxW);
					newH = Math.min(oldH + SIZE_DELTA / ratio, maxH);
					setY(getY() - SIZE_DELTA / (ratio * 2));
				} else {
					newH = Math.min(oldH + SIZE_DELTA, maxH);
					// SIZE_DELTA / 2 is integer division, so a portrait image always moves up by
					// 3, e.g. 60x120 (ratio 0.5) becomes 63x126.
					setY(getY() - SIZE_DELTA / 2);
					newW = Math.min(oldW + SIZE_DELTA * ratio, maxW);
				}

				setHeight(newH);
				setWidth(newW);
			}
		}
	}

	@Override
	public void clearTool() {
		deleteToolContent();
	}

	@Override
	public void deleteToolContent() {
		super.deleteToolContent();
		deleteTool();
		if (imageView != null) {
			imageView.updateImage();
		}
	}

	@Override
	public boolean hasContent() {
		return !TextUtils.isEmpty(getUrl());
	}

	@Override
	public void decreaseTool(float parentWidth, float parentHeight) {
		//Minus 6 points
		final float oldW = getWidth();
		final float oldH = getHeight();
		float ratio = oldW / oldH; //W:H
		float newH, newW;

		if (ratio > 1) {
			newW = Math.max(oldW - SIZE_DELTA, 0);
			newH = Math.max(oldH - SIZE_DELTA / ratio, 0);

			// A shrink that would leave either side under 8 is dropped entirely, e.g. 12x9 gives
			// width 6, so the size stays 12x9.
			if (newH < 8 || newW < 8) {
				return;
			}
			setY(getY() + SIZE_DELTA / (ratio * 2));
		} else {
			newH = Math.max(oldH - SIZE_DELTA, 0);
			newW = Math.max(oldW - SIZE_DELTA * ratio, 0);

			if (newH < 8 || newW < 8) {
				return;
			}
			setY(getY() + SIZE_DELTA / 2);
		}

		setHeight(newH);
		setWidth(newW);
	}

	@Override
	public View getView(Context context) {
		// The view is created once and reused; the no-argument getView returns null until this has
		// run.
		if (imageView == null) {
			imageView = new MyImageView(context);
		}

		updateVisibility(imageView);

		// The tag lets code holding only the view find its tool.
		imageView.setTag(this);
		return imageView;
	}

	@Override
	public View getView() {
		return imageView;
	}

	@Override
	public boolean getCondition(String s) {
		// The argument is ignored; the result is only the tool's visibility.
		return isVisible();
	}

	@Override
	public void copyContent(Properties properties) throws CantCopyToolException {
		super.copyContent(properties);
		getProperties().setContent(properties.content);

		if (imageView != null) {
			imageView.updateImage();
		}
	}

	public class MyImageView extends AppCompatImageView {

		public static final String TAG = "AbstractImage";
		private transient ScaleType scaleType;
		private transient ProgressBar progressBar;
		private String prevUrl = "";

		public MyImageView(Context context) {
			super(context);
			// Creates the directory on first use; mkdirs is skipped when it already exists.
			mPath = new File(context.getFilesDir(), "dratavo/image/signs");

			if (!mPath.exists()) {
				mPath.mkdirs();
			}

			int paddings = Utils.dpToPx(3, getContext());
			setPadding(paddings, paddings, paddings, paddings);
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// Reloads on each attach, so content changed while detached is shown.
			updateImage();
		}

		public void setProgressBar(ProgressBar progressBar) {
			this.progressBar = progressBar;
			// The bar stays visible only while no drawable has been loaded yet.
			progressBar.setVisibility(getDrawable() == null ? View.VISIBLE : View.GONE);
		}

		public void updateImage() {
			updateImage(getUrl());
		}

		public void updateImage(final String url) {

			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}

			Callback callback = new Callback() {
				@Override
				public void onSuccess() {
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);

					// Inside this callback getWidth and getHeight resolve to the view's own pixel
					// size, so signature tools pin their layout to the current view size and align
					// the image to the start.
					if ((isFillable() && isSignatureTool())) {
						setScaleType(ScaleType.FIT_START);
						imageView.setLayoutParams(new FrameLayout.LayoutParams
								(getWidth(), getHeight()));
					} else {
						// A scale type set through setImageScaleType applies on the next
						// successful load; without one FIT_XY stretches the image to the view.
						setScaleType(scaleType == null ? ScaleType.FIT_XY : scaleType);
					}
				}

				@Override
				public void onError(Exception e) {
						if (progressBar != null) progressBar.setVisibility(View.GONE);
						// A failed load shows the placeholder in place of the image.
						setImageDrawable(getResources().getDrawable(R.drawable.image_place_holder));
				}
			};

			Picasso picasso = OkHttpSingleton.INSTANCE.getPicasso(getContext());
			picasso.load(url).into(this, callback);
		}

        public void setImageScaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
        }
    }
}
