/*
 * Describes one fillable form field read through Gson: its position, size, validation settings and
 * flags. It lazily builds a single Android view for the field. The view is an inner class, so its
 * drawing reads the field's focus and required state directly; setFocused changes that state,
 * redraws the view and runs a background-colour animation. Static helpers pad colour strings and
 * map the field's validatorId to a printf-style pattern for formatting values.
 */
package com.dratavo.common_uses.tools;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.dratavo.common_uses.R;

import java.util.HashMap;

public class Template {
    /**
     * Keys are validator ids and values are String.format patterns; the numeric ones add grouping
     * and two decimals. Any id not listed falls back to the plain "%s" pattern in getFormat.
     */
    private static HashMap<String, String> formats = new HashMap<>();

    static {
        formats.put("1109cfbbb06311a06a4c7f8d04f1f0d5c44103cb", "%s");
        formats.put("150662c7221a6a6ebcbb7c50ca46359d19757f81", "$%,.2f");
        formats.put("eb3b2bdbdabf6030fab3ca771de50183f9e8435d", "€%,.2f");
        formats.put("a6433e8a6e4f385935385148cb11b95590da2d34", "£%,.2f");
        formats.put("9aa1555097e24afe32a5e676cf5a897dde374900", "%,.2f");
        formats.put("6c6171d2ba3e6f559e4ea1f77a7ab85ddffb7632", "%s");
    }

    @Expose
    @SerializedName("order")
    private float order;
    @Expose
    public String name;
    @Expose
    public String label;
    @Expose
    public float x;
    @Expose
    public float y;
    @Expose
    public float width;
    @Expose
    public float height;
    @Expose
    @JsonAdapter(IdDeserializer.class)
    public String id;
    @Expose
    public String hint;
    @Expose
    public String initial;
    @Expose
    public String subType;
    @Expose
    public String validatorId;
    @Expose
    @JsonAdapter(DependencySerializer.class)
    public AbsDependency dependency;
    @Expose
    public Long[] allowEditing;
    @Expose
    public boolean required;
    @Expose
    public boolean readonly;
    @Expose
    public boolean master;

    @Expose
    public int tabIndex;

    public Validator validator;

    private boolean isFocused;
    /**
     * Created on the first getView call and reused afterwards, so each field owns at most one
     * view.
     */
    private TemplateView view;

    /**
     * Truncates the float read from JSON toward zero, so 2.7 gives 2.
     */
    public int getOrder() {
        return (int)order;
    }

    public void setFocused(boolean focused) {
        // Skipping an unchanged state keeps repeated calls from restarting the animation.
        if (isFocused == focused) {
            return;
        }

        isFocused = focused;
        if (view != null) {
            // Makes onDraw run again so the border and fill switch to the new state.
            view.invalidate();
            // The animator sets the view's background through the "backgroundColor" property,
            // blending from the unfocused fill to the border colour over 400 ms; it runs both when
            // focus is gained and when it is lost.
            ObjectAnimator animator = ObjectAnimator
                    .ofObject(view, "backgroundColor", new ArgbEvaluator(),
                            view.getResources().getColor(R.color.fillable_form_background_unfocused),
                            view.getResources().getColor(R.color.border_of_fillable_view))
                    .setDuration(400);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Clearing the background after the flash leaves only what onDraw paints; the
                    // cancel handler does the same so an interrupted animation does not leave a
                    // tinted view.
                    view.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }

    public View getView(Context context) {
        if (view == null) {
            // The context is used only on this first call; later calls return the cached view
            // whatever context is passed.
            view = new TemplateView(context);
            // Size is the float width and height truncated to pixels, e.g. 120.9 by 40.2 gives 120
            // by 40.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int)width, (int)height);
            view.setLayoutParams(layoutParams);
            // Tagging the view with its Template lets code that holds only the view get back to
            // the field.
            view.setTag(this);
        }

        return view;
    }

    private class TemplateView extends View {
        private Paint mPaint = new Paint();

        public TemplateView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(context.getResources().getColor(R.color.border_of_fillable_view));
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The border is drawn before the fill; when focused the fill colour is transparent, so
            // the border stays visible, and when unfocused the fill colour is painted over the
            // canvas.
            if (isFocused) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
            }
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(isFocused ? android.R.color.transparent: R.color.fillable_form_background_unfocused));
            canvas.drawPaint(paint);
            if (required) {
                paint.setColor(Color.RED);
                paint.setTextSize(12f);
                // A red asterisk marks required fields, with its baseline 10 px down and 8 px in
                // from the right edge.
                canvas.drawText("*", getWidth() - 8, 10, paint);
            }
        }
    }

    public static String fixColor(String color) {
        // Null or empty input gives black, "000000".
        if (TextUtils.isEmpty(color)) {
            return "000000";
        }

        // Strings of six or more characters come back untouched, longer ones included.
        if (color.length() >= 6) {
            return color;
        }

        // Shorter strings are padded on the left, e.g. "fff" gets three zeros and becomes
        // "000fff".
        int addingZerosCount = 6 - color.length();
        StringBuffer zeros = new StringBuffer();
        while (addingZerosCount-- > 0) {
            zeros.append("0");
        }
        zeros.append(color);

        return zeros.toString();
    }

    public boolean hasValidator() {
        return validatorId != null;
    }

    public String getFormat() {
        // A null validatorId also lands on the fallback, because looking up null finds no entry in
        // this map. Example: "$%,.2f" formats 1234.5 as "$1,234.50" in a locale that groups with
        // commas.
        return (formats.get(validatorId) == null) ?
                formats.get("1109cfbbb06311a06a4c7f8d04f1f0d5c44103cb") :
                formats.get(validatorId);
    }

    /**
     * Both format checks need validatorId set, and they look case-insensitively for the marker
     * anywhere in validator.description.
     */
    public boolean isEUFormat() {
        return hasValidator() && validator.description.toLowerCase().contains("eu_format");
    }
    
    public boolean isUSFormat() {
        return hasValidator() && validator.description.toLowerCase().contains("us_format");
    }
}
