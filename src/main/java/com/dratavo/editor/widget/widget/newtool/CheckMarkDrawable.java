/*
 * Builds the background of a CheckBox as a StateListDrawable keyed on the checked and selected
 * states, with each subclass supplying the four drawables for those combinations. getFactory picks
 * one of three factories from the tool's fillable and read-only flags and the document's read-only
 * flag. Each factory makes a subclass whose mark image comes from the tool's subType.
 * getDrawableBackground runs the four create methods before setColor, because setColor tints
 * layers those methods store in fields.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.dratavo.common_uses.Utils;
import com.dratavo.widget.overlay.R;

public abstract class CheckMarkDrawable {
    /**
     * Created once per instance and filled by getDrawableBackground.
     */
    protected StateListDrawable stateListDrawable;
    protected int checkMarkDrawableRes;

    public CheckMarkDrawable(int checkMarkDrawableRes) {
        this.checkMarkDrawableRes = checkMarkDrawableRes;
        this.stateListDrawable = new StateListDrawable();
    }

    /**
     * Sets the widget background to the state list built by getDrawableBackground, already tinted
     * with mColor.
     */
    public final void build(CheckBox widget, int mColor) {
        widget.setBackground(getDrawableBackground(widget, mColor));
    }

    public Drawable getDrawableBackground(CheckBox checkBox, int mColor) {
        // A leading minus means the state must be absent. The four entries cover every mix of
        // checked and selected, so exactly one matches any widget state. Selected states get the
        // drawables whose method names say focused.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked, -android.R.attr.state_selected}, createUncheckedUnfocusedDrawable(checkBox.getContext()));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_selected}, createCheckedUnfocusedDrawable(checkBox.getContext()));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_selected}, createCheckedFocusedDrawable(checkBox.getContext()));
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_selected}, createUncheckedFocusedDrawable(checkBox.getContext()));
        // This must come after the four addState calls, because setColor reads the drawables those
        // calls store in fields; called earlier, those fields would still be null.
        setColor(mColor);
        return stateListDrawable;
    }

    /**
     * The inner if/else has no braces and belongs to the outer if. A fillable tool in an editable
     * document gets the read-only or the fillable factory, depending on the tool's own read-only
     * flag. Every other case falls to the resizable factory; for example, a fillable tool in a
     * read-only document is drawn as resizable.
     */
    public static CheckMarkDrawableFactory getFactory(CheckmarkTool checkmarkTool, boolean isDocumentReadonly) {
        if (checkmarkTool.isFillable() && !isDocumentReadonly)
            if (checkmarkTool.isReadOnly()) {
                return new CheckMarkReadOnlyDrawableFactory();
            } else {
                return new CheckMarkFillableDrawableFactory();
            }
        return new CheckMarkResizableDrawableFactory();
    }

    protected abstract Drawable createCheckedFocusedDrawable(Context context);

    protected abstract Drawable createCheckedUnfocusedDrawable(Context context);

    protected abstract Drawable createUncheckedFocusedDrawable(Context context);

    protected abstract Drawable createUncheckedUnfocusedDrawable(Context context);

    public abstract void setColor(int color);

    /**
     * Each concrete factory returns one subclass, built with the mark resource taken from the
     * tool's subType.
     */
    abstract static class CheckMarkDrawableFactory {
        public abstract CheckMarkDrawable create(CheckmarkTool checkmarkTool);
    }

    public static class CheckMarkFillableDrawableFactory extends CheckMarkDrawableFactory {
        @Override
        public CheckMarkDrawable create(CheckmarkTool checkmarkTool) {
            // Only this variant receives isRequired, which its layers use to add the required
            // mark.
            return new CheckMarkDrawableFillable(checkmarkTool.isRequired(), getCheckMarkResBySubType(checkmarkTool));
        }
    }


    public static class CheckMarkDrawableFillable extends CheckMarkDrawable {
        private boolean isRequired;
        private LayerDrawable checkedUnfocusedDrawable;
        private LayerDrawable checkedFocusedDrawable;

        public CheckMarkDrawableFillable(boolean isRequired, int checkMarkDrawableRes) {
            super(checkMarkDrawableRes);
            this.isRequired = isRequired;
        }

        @Override
        public void setColor(int mColor) {
            checkedUnfocusedDrawable.getDrawable(1).setTint(mColor);
            checkedFocusedDrawable.getDrawable(1).setTint(mColor);
        }

        @Override
        protected Drawable createCheckedFocusedDrawable(Context context) {
            Drawable[] layers = new Drawable[2];
            // The checked-selected look is the 1dp border with the mark drawn on top of it.
            layers[0] = createUncheckedFocusedDrawable(context);
            layers[1] = ContextCompat.getDrawable(context, checkMarkDrawableRes);
            return checkedFocusedDrawable = new LayerDrawable(layers);
        }

        @Override
        protected Drawable createCheckedUnfocusedDrawable(Context context) {
            Drawable[] layers = new Drawable[3];
            layers[0] = new ColorDrawable(ContextCompat.getColor(context, R.color.fillable_form_background_unfocused));
            layers[1] = ContextCompat.getDrawable(context, checkMarkDrawableRes);
            // The required mark is the top layer, drawn above the mark image.
            layers[2] = Tool.createRequiredMark(isRequired);
            return checkedUnfocusedDrawable = new LayerDrawable(layers);
        }


        @Override
        protected Drawable createUncheckedFocusedDrawable(Context context) {
            // The colour and stroke width are resolved on each draw, using the Paint that
            // ShapeDrawable passes in. The rectangle spans the whole canvas, so the stroke
            // outlines its edges.
            Shape shape = new Shape() {
                @Override
                public void draw(Canvas canvas, Paint paint) {
                    paint.setColor(ContextCompat.getColor(context, R.color.border_of_fillable_view));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(Utils.dpToPx(1, context));
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                }
            };
            return new ShapeDrawable(shape);
        }

        @Override
        protected Drawable createUncheckedUnfocusedDrawable(Context context) {
            // Without a mark, the unchecked-unselected look is just the background and the
            // required mark.
            Drawable[] layers = new Drawable[2];
            layers[0] = new ColorDrawable(ContextCompat.getColor(context, R.color.fillable_form_background_unfocused));
            layers[1] = Tool.createRequiredMark(isRequired);
            return new LayerDrawable(layers);
        }
    }

    public static class CheckMarkResizableDrawableFactory extends CheckMarkDrawableFactory {
        @Override
        public CheckMarkDrawable create(CheckmarkTool checkmarkTool) {
            return new CheckMarkDrawableResizable(getCheckMarkResBySubType(checkmarkTool));
        }
    }

    private static int getCheckMarkResBySubType(CheckmarkTool checkmarkTool) {
        // subType must not be null, since equals is called on it. "x", "o", "v" and "dot" map to
        // cross, circle, check and radio-dot images; any other value yields 0.
        return checkmarkTool.getProperties().subType.equals("x") ? R.drawable.ic_svg_cross
                : checkmarkTool.getProperties().subType.equals("o") ? R.drawable.ic_svg_circle
                : checkmarkTool.getProperties().subType.equals("v") ? R.drawable.ic_svg_check
                : checkmarkTool.getProperties().subType.equals("dot") ? R.drawable.ic_radio_checked
                : 0;
    }

    public static class CheckMarkDrawableResizable extends CheckMarkDrawable {
        private Drawable drawable;
        private LayerDrawable layerDrawable;

        public CheckMarkDrawableResizable(int checkMarkDrawableRes) {
            super(checkMarkDrawableRes);
        }

        @Override
        public void setColor(int color) {
            drawable.setTint(color);
            layerDrawable.getDrawable(0).setTint(color);
        }

        @Override
        protected Drawable createCheckedFocusedDrawable(Context context) {
            // The mark is layer 0 and the resizable outline is drawn over it, which is why
            // setColor tints index 0 here.
            return layerDrawable = new LayerDrawable(new Drawable[]{ContextCompat.getDrawable(context, checkMarkDrawableRes), createUncheckedFocusedDrawable(context)});
        }

        @Override
        protected Drawable createCheckedUnfocusedDrawable(Context context) {
            return drawable = ContextCompat.getDrawable(context, checkMarkDrawableRes);
        }

        @Override
        protected Drawable createUncheckedFocusedDrawable(Context context) {
            // A new instance is made from the shared drawable's constant state, and mutate keeps
            // tint or state changes on this copy from spreading to other drawables built from that
            // state.
            return ResizableShape.getResizableDrawable().getConstantState().newDrawable().mutate();
        }

        @Override
        protected Drawable createUncheckedUnfocusedDrawable(Context context) {
            // When unchecked and unselected, the resizable variant draws nothing.
            return new ColorDrawable(Color.TRANSPARENT);
        }
    }

    public static class CheckMarkReadOnlyDrawableFactory extends CheckMarkDrawableFactory {
        @Override
        public CheckMarkDrawable create(CheckmarkTool checkmarkTool) {
            return new CheckMarkDrawableFillableReadOnly(getCheckMarkResBySubType(checkmarkTool));
        }
    }

    public static class CheckMarkDrawableFillableReadOnly extends CheckMarkDrawable {
        private LayerDrawable checkedUnfocusedDrawable;

        public CheckMarkDrawableFillableReadOnly(int checkMarkDrawableRes) {
            super(checkMarkDrawableRes);
        }

        @Override
        public void setColor(int mColor) {
            checkedUnfocusedDrawable.getDrawable(1).setTint(mColor);
        }

        @Override
        protected Drawable createCheckedFocusedDrawable(Context context) {
            // Both selected states are transparent, so only the unselected states show the
            // read-only colour.
            return new ColorDrawable(Color.TRANSPARENT);
        }

        @Override
        protected Drawable createCheckedUnfocusedDrawable(Context context) {
            Drawable[] layers = new Drawable[2];
            // Read-only fill under the mark; the unchecked-unselected state uses the same colour
            // with no mark.
            layers[0] = new ColorDrawable(context.getResources().getColor(R.color.read_only_tool_color));
            layers[1] = ContextCompat.getDrawable(context, checkMarkDrawableRes);
            return checkedUnfocusedDrawable = new LayerDrawable(layers);
        }


        @Override
        protected Drawable createUncheckedFocusedDrawable(Context context) {
            return new ColorDrawable(Color.TRANSPARENT);
        }

        @Override
        protected Drawable createUncheckedUnfocusedDrawable(Context context) {
            return new ColorDrawable(context.getResources().getColor(R.color.read_only_tool_color));
        }
    }
}
