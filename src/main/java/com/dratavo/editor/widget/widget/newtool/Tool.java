/*
 * Keeps a tool's geometry, fill state and field rules in the Properties each subclass returns, and
 * moves the subclass's view to match. Reads prefer the content and fall back to the template,
 * while every setter goes through ensureContent, so the first write creates content. normalize
 * clamps that geometry to the page and moves the view; moveTool sets the position first and then
 * normalizes. Visibility comes from template dependencies checked against the static conditions
 * that all tools share.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dratavo.common_uses.CantCopyToolException;
import com.dratavo.common_uses.tools.AbsDependency;
import com.dratavo.common_uses.tools.Content;
import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.common_uses.tools.Properties;
import com.dratavo.common_uses.tools.Template;
import com.dratavo.common_uses.tools.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every field and tool on a page. Geometry lives in the content, or in the template
 * (the server's field) while there is no content. Colours are six hex digits without '#'.
 */
public abstract class Tool {
    protected static final String TAG = "Tool";

    /**
     * Answers the dependencies of fields (Template.dependency) for the open document.
     */
    public static AbsDependency.Conditions conditions;

    public Id id;
    /** Set once the user has set the value of a checkmark or radio. */
    public boolean isFilled;
    protected boolean isValidationSuccessful = true;

    /**
     * Every accessor here goes through this object, so a subclass has to return the same instance
     * on each call, or writes made through ensureContent are lost.
     */
    public abstract Properties getProperties();

    public abstract View getView(Context context);

    public abstract View getView();

    public abstract boolean getCondition(String value);

    /**
     * Empty hooks and neutral defaults, overridden by tools that support resizing, colour or saved
     * defaults.
     */
    public void increaseTool(float containerWidth, float containerHeight) {
    }

    public void decreaseTool(float containerWidth, float containerHeight) {
    }

    public void updateColor(String color, Context context) {
    }

    public int getColorFilled() {
        return 0;
    }

    public DefaultsSetting.DefaultsContainer getDefaultsForSaving() {
        return null;
    }

    public static String fixColor(String color) {
        return Template.fixColor(color);
    }

    /**
     * Opaque colour from "RRGGBB"; short values are left-padded ("0" is black), junk gives black.
     */
    public static int getColorInt(String color) {
        // Example: "#12AB34" loses its '#', and if fixColor leaves "12AB34" as it is, it parses to
        // 0x12AB34 and becomes 0xFF12AB34.
        String hex = fixColor(color == null ? null : color.replace("#", ""));
        try {
            // The mask keeps 24 bits and the OR forces full alpha, so higher digits are dropped;
            // parseLong throws NumberFormatException on null or non-hex text, and the catch turns
            // that into black.
            return 0xFF000000 | (int) (Long.parseLong(hex, 16) & 0xFFFFFF);
        } catch (NumberFormatException e) {
            return Color.BLACK;
        }
    }

    /**
     * A red asterisk in the top right corner when required, else nothing.
     */
    public static Drawable createRequiredMark(boolean required) {
        if (!required) {
            return new ColorDrawable(Color.TRANSPARENT);
        }
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                paint.setColor(Color.RED);
                paint.setTextSize(12f);
                // The asterisk is drawn in 12 px text, its baseline 10 px below the top and 8 px
                // in from the right edge of the bounds.
                canvas.drawText("*", bounds.right - 8, bounds.top + 10, paint);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }

    private Content content() {
        return getProperties().content;
    }

    private Template template() {
        return getProperties().template;
    }

    /**
     * Creates content on the first write through the subclass's createNewContent; the new
     * content's other fields keep whatever that method gives them.
     */
    private Content ensureContent() {
        if (getProperties().content == null) {
            getProperties().createNewContent();
        }
        return getProperties().content;
    }

    public boolean hasContent() {
        return content() != null;
    }

    public boolean isFillable() {
        return template() != null;
    }

    public boolean isFormula() {
        return false;
    }

    /**
     * A field's content made before any geometry was given (e.g. only its colour) still stands
     * where its template does.
     */
    private Content geometry() {
        Content content = content();
        // Example: a field whose content has width 0 and height 0 reads all four values from its
        // template, and once a width of 100 is set they all come from content. Until then, setX
        // and setY on such a field write content while getX and getY still return the template's
        // values.
        return content != null && (content.width != 0 || content.height != 0 || template() == null) ? content : null;
    }

    public float getX() {
        // Order of sources: content geometry, then template, then 0 when neither exists.
        return geometry() != null ? geometry().x : template() != null ? template().x : 0;
    }

    public float getY() {
        return geometry() != null ? geometry().y : template() != null ? template().y : 0;
    }

    public float getWidth() {
        return geometry() != null ? geometry().width : template() != null ? template().width : 0;
    }

    public float getHeight() {
        return geometry() != null ? geometry().height : template() != null ? template().height : 0;
    }

    public void setX(float x) {
        ensureContent().x = x;
    }

    public void setY(float y) {
        ensureContent().y = y;
    }

    public void setWidth(float width) {
        ensureContent().width = width;
    }

    public void setHeight(float height) {
        ensureContent().height = height;
    }

    public float getCorrectX() {
        return getX();
    }

    public float getCorrectY() {
        return getY();
    }

    public float getCorrectWidth() {
        return getWidth();
    }

    public float getCorrectHeight() {
        return getHeight();
    }

    public RectF getContentRect() {
        View view = getView();
        // Once the view is laid out (width above 0), its hit rect in the parent's coordinates is
        // used; before that, the rectangle comes from the model geometry.
        if (view != null && view.getWidth() > 0) {
            Rect rect = new Rect();
            view.getHitRect(rect);
            return new RectF(rect);
        }
        return new RectF(getX(), getY(), getX() + getWidth(), getY() + getHeight());
    }

    /**
     * Keeps the tool inside the page (width x height) and puts its view where the tool is.
     */
    public void normalize(int containerWidth, int containerHeight) {
        // A field without content keeps its template position unclamped.
        if (hasContent() || !isFillable()) {
            // Example: page width 1000, x 950 and width 100 give min(950, 900) = 900 and then
            // max(0, 900) = 900; a tool wider than the page gets x 0.
            float x = Math.max(0, Math.min(getX(), containerWidth - getWidth()));
            float y = Math.max(0, Math.min(getY(), containerHeight - getHeight()));
            // The setters run only on a change, so a tool that already fits gets no content
            // created for it.
            if (x != getX()) setX(x);
            if (y != getY()) setY(y);
        }
        View view = getView();
        if (view != null) {
            view.setX(getX());
            view.setY(getY());
        }
    }

    /**
     * x and y are the new position.
     */
    public void moveTool(float x, float y, int containerWidth, int containerHeight) {
        setX(x);
        setY(y);
        // normalize may pull the new position back inside the page.
        normalize(containerWidth, containerHeight);
    }

    public boolean isTouchResizeSupported() {
        return false;
    }

    public boolean isViewNeedToBeConfiguredOnStart() {
        return false;
    }

    public boolean isSizeCorrect(float newHeight, float newWidth) {
        return true;
    }

    public boolean isContentChanged() {
        return false;
    }

    public void requestFocus() {
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    public void clearTool() {
        deleteToolContent();
    }

    public void deleteToolContent() {
        // With content null, hasContent and the base isFilled() turn false, and toOperation then
        // sends an empty content object.
        getProperties().content = null;
        isFilled = false;
    }

    /**
     * A placed tool leaves its page; a field stays (only its content goes).
     */
    public void deleteTool() {
        View view = getView();
        if (!isFillable() && view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @SuppressWarnings("unchecked")
    public void copyContent(Properties properties) throws CantCopyToolException {
        // TextUtils.equals treats two nulls as equal, so a missing type or subtype matches only
        // another missing one.
        if (properties == null || properties.content == null
                || !TextUtils.equals(properties.type, getType())
                || !TextUtils.equals(properties.subType, getSubtype())) {
            throw new CantCopyToolException("Can not copy " + (properties == null ? null : properties.type) + " into " + getType());
        }
        // This base version copies no fields; it only checks compatibility and marks the tool
        // filled.
        isFilled = true;
    }

    public boolean validate(String value, Validator validator) {
        return true;
    }

    public List<Tool> getCompanions() {
        return new ArrayList<>();
    }

    public Object copyProperties() {
        return null;
    }

    public void updateVisibility(View view) {
        // GONE rather than INVISIBLE, so a hidden tool takes no layout space.
        view.setVisibility(isVisible() ? View.VISIBLE : View.GONE);
    }

    public boolean isVisible() {
        return isConditionRight();
    }

    public boolean isConditionRight() {
        Template template = template();
        // With no template, no dependency or no conditions set, the tool counts as shown.
        if (template == null || template.dependency == null || conditions == null) {
            return true;
        }
        return template.dependency.isSatisfied(conditions);
    }

    public String getType() {
        return getProperties().type;
    }

    public String getSubtype() {
        return getProperties().subType;
    }

    public String getName() {
        return template() == null ? null : template().name;
    }

    public int getPageId() {
        return getProperties().pageId;
    }

    public Id getId() {
        return id;
    }

    /**
     * Text tools count as filled when their text is non-empty, checkmarks by the flag or their
     * checked state, and all other tools by having content.
     */
    public boolean isFilled() {
        if (this instanceof AbstractTextTool) {
            return !TextUtils.isEmpty(((AbstractTextTool) this).getText());
        }
        if (this instanceof CheckmarkTool) {
            return isFilled || ((CheckmarkTool) this).isChecked();
        }
        return hasContent();
    }

    public boolean isRequired() {
        return template() != null && template().required;
    }

    public boolean isReadOnly() {
        return template() != null && template().readonly;
    }

    public boolean isSignatureTool() {
        return "signature".equals(getType());
    }

    public boolean isDateTool() {
        return TextTool.TYPE.equals(getType()) && TextTool.TYPE_DATE.equals(getSubtype());
    }

    public boolean hasValidatorId() {
        return template() != null && template().validatorId != null;
    }

    /**
     * The field's prompt for the bottom bar; null when it has none.
     */
    public String getTextPrompt() {
        Template template = template();
        // Only a TextToolTemplate with a non-empty prompt gives one.
        if (template instanceof TextToolTemplate && !TextUtils.isEmpty(((TextToolTemplate) template).prompt)) {
            return ((TextToolTemplate) template).prompt;
        }
        return null;
    }

    public boolean hasTextPrompt() {
        return getTextPrompt() != null;
    }
}
