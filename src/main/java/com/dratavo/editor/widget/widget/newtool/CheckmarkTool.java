/*
 * Implements a checkmark form tool that draws an x, o or v mark. Its state lives in a properties
 * object that holds a template and a content, and the mark shows as a CheckBox whose look comes
 * from a CheckMarkDrawable. Width is always derived from height through the per-shape formulas in
 * getWidth. The static per-shape default settings are shared by every instance: build and fill
 * read them, and setColor, setHeight and getDefaultsForSaving write them. getView must run before
 * setColor, changeSize or setChecked can reach the view, because it creates both the CheckBox and
 * the drawable.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.dratavo.common_uses.CantCopyToolException;
import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.common_uses.tools.Properties;

/**
 * implementation Checkmark Tool instance.
 */
public class CheckmarkTool extends Tool {
    public static final String TYPE_X = "x";
    public static final String TYPE_O = "o";
    public static final String TYPE_V = "v";
    public static final String TYPE_DOT = "dot";
    public static final String RED = "FF0000";
    public static final String TYPE = "checkmark";
    public static final String BLUE = "0000FF";
    public static final String BLACK = "000000";
    public static final String WHITE = "FFFFFF";
    /**
     * One shared setting per shape. DefaultsSettingsHelper.initDefaults replaces these by
     * reflection using these exact field names, so renaming one breaks restoring its saved
     * defaults.
     */
    public static CheckmarkToolSetting defaultContentX = new CheckmarkToolSetting();
    public static CheckmarkToolSetting defaultContentO = new CheckmarkToolSetting();
    public static CheckmarkToolSetting defaultContentV = new CheckmarkToolSetting();

    /**
     * Size limits per shape. Each step delta equals the shape's minimum, so one decrease from the
     * minimum would give zero and is refused. The width/height step ratio is also the slope used
     * by getWidth.
     */
    private static final float MAX_WIDTH_X = 87f;
    private static final float MAX_HEIGHT_X = 90f;
    private static final float MIN_WIDTH_X = 2.9f;
    private static final float MIN_HEIGHT_X = 3f;
    private static final float WIDTH_DELTA_X = MIN_WIDTH_X;
    private static final float HEIGHT_DELTA_X = MIN_HEIGHT_X;
    private static final float MAX_WIDTH_V = 87f;
    private static final float MAX_HEIGHT_V = 87f;
    private static final float MIN_WIDTH_V = 2.9f;
    private static final float MIN_HEIGHT_V = 2.9f;
    private static final float WIDTH_DELTA_V = MIN_WIDTH_V;
    private static final float HEIGHT_DELTA_V = MIN_HEIGHT_V;
    private static final float MAX_WIDTH_O = 78f;
    private static final float MAX_HEIGHT_O = 90f;
    private static final float MIN_WIDTH_O = 2.6f;
    private static final float MIN_HEIGHT_O = 3f;
    private static final float WIDTH_DELTA_O = MIN_WIDTH_O;
    private static final float HEIGHT_DELTA_O = MIN_HEIGHT_O;

    private CheckmarkToolProperties properties;
    /**
     * Per-instance fallbacks. getView uses the subtype fallback when no subtype is set, and
     * getColor uses the colour fallback when no colour is stored.
     */
    public String SUBTYPE_DEFAULT_VALUE = TYPE_X;
    public String COLOR_DEFAULT_VALUE = BLACK;

    private OnCheckMarkUpdateListener onCheckMarkUpdateListener;

    public CheckmarkTool(CheckmarkToolProperties properties) {
        this.properties = properties;
        this.properties.type = TYPE;
    }

    /**
     * The new mark is centred on (x, y), with its top-left corner clamped at 0. For example, an x
     * mark of height 15 gets width 14.5, so x = 10 gives 10 - 7.25 = 2.75, while x = 5 gives
     * max(0, -2.25) = 0.
     */
    public static CheckmarkTool build(float x, float y, String subType, int page) {
        CheckmarkToolProperties properties = new CheckmarkToolProperties();
        properties.element = new Id(0L);
        properties.type = TYPE;
        properties.pageId = page;
        properties.subType = subType;

        properties.createNewContent();
        CheckMarkToolContent content = properties.getContent();
        // Any subtype other than v or x, "dot" included, takes the o defaults here.
        CheckmarkToolSetting defaultSetting = getDefaultSetting(subType);
        content.color = defaultSetting.color;

        content.width = CheckmarkTool.getWidth(defaultSetting.height, subType);
        content.checked = true;
        content.height = defaultSetting.height;

        content.x = Math.max(0, x - (content.width / 2));
        content.y = Math.max(0, y - (content.height / 2));
        properties.subType = subType;

        CheckmarkTool checkmarkTool = new CheckmarkTool(properties);
        checkmarkTool.id = new Id(properties.element);
        return checkmarkTool;
    }

    /**
     * Rebuilds the content from the template: colour and height come from the template, width is
     * derived from that height, and the template's x and y are treated as the centre. A template
     * must be set, because its fields are read without a null check.
     */
    public static void fill(CheckmarkTool tool) {
        if (!tool.hasContent()) {
            tool.properties.createNewContent();
        }
        CheckMarkToolContent content = tool.properties.getContent();
        content.color = tool.properties.template.color;

        content.width = CheckmarkTool.getWidth(tool.properties.template.height,
                tool.properties.subType);
        content.height = tool.properties.template.height;

        content.x = Math.max(0, tool.properties.template.x - (content.width / 2));
        content.y = Math.max(0, tool.properties.template.y - (content.height / 2));
    }

    public static CheckmarkToolSetting getDefaultSetting(String subType) {
        CheckmarkToolSetting checkmarkToolSetting;
        switch (subType) {
            case TYPE_V:
                checkmarkToolSetting = defaultContentV;
                break;
            case TYPE_X:
                checkmarkToolSetting = defaultContentX;
                break;
            default:
                checkmarkToolSetting = defaultContentO;
                break;
        }
        return checkmarkToolSetting;
    }

    @Override
    public DefaultsSetting.DefaultsContainer getDefaultsForSaving() {
        String subType = getProperties().subType;
        if (TYPE_O.equals(subType)) {
            defaultContentO.width = getHeight();
            return defaultContentO.saveContent(CheckmarkToolSetting.SETTINGS_ID_O);
        } else if (TYPE_V.equals(subType)) {
            defaultContentV.width = getHeight();
            return defaultContentV.saveContent(CheckmarkToolSetting.SETTINGS_ID_V);
        }
        defaultContentX.width = getHeight();
        return defaultContentX.saveContent(CheckmarkToolSetting.SETTINGS_ID_X);
    }

    @Override
    public CheckmarkToolProperties getProperties() {
        return properties;
    }

    @Override
    public View getView(Context context) {
        // A single CheckBox is reused across calls, while the listener and the drawable are
        // rebuilt every time. The default button drawable is removed so that only the
        // CheckMarkDrawable draws the mark.
        if (getSubtype() == null) {
            this.getProperties().subType = SUBTYPE_DEFAULT_VALUE;
        }
        if (mCheckmarkView == null) {
            mCheckmarkView = new CheckBox(context);
        }
        mCheckmarkView.setButtonDrawable(null);
        // A box that is not fillable is shown checked and disabled.
        mCheckmarkView.setChecked(!isFillable() || isChecked());

        mCheckmarkView.setFocusable(true);
        mCheckmarkView.setFocusableInTouchMode(true);
        mCheckmarkView.setEnabled(isFillable());
        mCheckmarkView.setX(getX());
        mCheckmarkView.setY(getY());

        // The listener re-checks a non-fillable box whenever it is unchecked. Otherwise it records
        // the new state with needUpdate false, so the view is not set again from inside its own
        // callback, and then notifies the optional update listener.
        checkedChangeListener = (buttonView, isChecked) -> {
            if (!isFillable() && !isChecked) {
                buttonView.setChecked(true);
            } else {
                setChecked(isChecked, false, true);
                if (onCheckMarkUpdateListener != null) {
                    onCheckMarkUpdateListener.onCheckMarkUpdate(this, isChecked);
                }
            }
        };
        mCheckmarkView.setOnCheckedChangeListener(checkedChangeListener);

        // Width and height are truncated to int for the layout, so a width of 14.5 becomes 14 px.
        mCheckmarkView.setLayoutParams(new FrameLayout.LayoutParams(
                (int) getWidth(), (int) getHeight())
        );

        checkmarkDrawable = CheckMarkDrawable.getFactory(this, false).create(this);
        checkmarkDrawable.build(mCheckmarkView, getColorFilled());

        mCheckmarkView.setTag(this);
        return mCheckmarkView;
    }

    public void setOnCheckMarkUpdateListener(OnCheckMarkUpdateListener onCheckMarkUpdateListener) {
        this.onCheckMarkUpdateListener = onCheckMarkUpdateListener;
    }

    @Override
    public View getView() {
        return mCheckmarkView;
    }

    public String getColor() {
        // A template colour wins unless it is empty or the literal string "undefined". Otherwise
        // the content colour is used, and content is created with the default colour if none
        // exists yet.
        if (getProperties().getTemplate() != null && !TextUtils.isEmpty(
                getProperties().getTemplate().color) && !"undefined"
                .equals(getProperties().getTemplate().color)) {
            return getProperties().getTemplate().color;
        }
        if (!hasContent()) {
            getProperties().createNewContent();
            getProperties().getContent().color = COLOR_DEFAULT_VALUE;
        }
        if (getProperties().getContent().color != null) {
            return getProperties().getContent().color;
        } else {
            return COLOR_DEFAULT_VALUE;
        }
    }

    public void setColor(String color, Context context) {
        // Also changes the shared default for this subtype, so later marks of the same shape built
        // with build() take this colour too.
        getDefaultSetting(getSubtype()).color = color;
        if (!hasContent()) {
            getProperties().createNewContent();
        }
        getProperties().getContent().color = color;
        if (mCheckmarkView != null) {
            checkmarkDrawable.setColor(Tool.getColorInt(color));
            mCheckmarkView.invalidate();
        }
    }

    /**
     * Copies the template's colour and box into the content. If there is no template, the content
     * keeps whatever values it already held.
     */
    public void createDefaultContent() {
        if (!hasContent()) {
            getProperties().createNewContent();
        }
        CheckMarkToolContent content = getProperties().getContent();
        CheckmarkToolTemplate template = getProperties().getTemplate();
        if (template != null) {
            content.color = template.color;
            content.x = template.x;
            content.y = template.y;
            content.width = template.width;
            content.height = template.height;
            // A width/height ratio outside 0.5 to 1.5 shrinks the mark by one subtype step inside
            // its template box, e.g. 40 x 20 gives 2.0. A zero height makes the ratio infinite or
            // NaN, and NaN fails both tests.
            if (1.5 < (content.width / content.height) || (content.width / content.height) < 0.5) {
                decreaseTool(content.x + content.width, content.y + content.height);
            }
        }
        // The template's initial value counts only when it is all digits, and any value above 0
        // means checked. Content exists by this point, so setChecked does not call back into this
        // method.
        if (template != null && !TextUtils.isEmpty(template.initial) && TextUtils.isDigitsOnly(template.initial)) {
            setChecked(Integer.parseInt(template.initial) > 0);
        }
        if (this.mCheckmarkView != null) {
            this.mCheckmarkView.invalidate();
        }
    }

    public String getRadiogroup() {
        if (getProperties().getTemplate() != null) {
            return getProperties().getTemplate().radioGroup;
        } else {
            return null;
        }
    }

    public boolean isChecked() {
        if (!hasContent()) {
            return false;
        }
        return getProperties().getContent().checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true, false);
    }

    /**
     * Marks the tool as filled even when the new state is unchecked. When fromListener is true,
     * the listener is detached around setChecked so that the view's change event does not run the
     * listener again.
     */
    public void setChecked(boolean isChecked, boolean needUpdate, boolean fromListener) {
        isFilled = true;
        if (!hasContent()) {
            createDefaultContent();
        }
        getProperties().getContent().checked = isChecked;
        if (needUpdate && this.mCheckmarkView != null) {
            if (fromListener) {
                // uninstall listener
                mCheckmarkView.setOnCheckedChangeListener(null);
            }
            this.mCheckmarkView.setChecked(isChecked);
            if (fromListener) {
                mCheckmarkView.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    @Override
    public void requestFocus() {
        if (!hasContent()) {
            createDefaultContent();
        }
        getView().requestFocus();
    }

    @Override
    public boolean isContentChanged() {
        // Always reports a change, so callers never skip this tool.
        return true;
    }

    @Override
    public void clearTool() {
        this.setChecked(false);
    }

    /**
     * Unknown subtypes, "dot" included, use the x formula.
     */
    public static float getWidth(float height, String checkMarkSubtype) {
        if (TYPE_V.equals(checkMarkSubtype)) {
            return getWidthTypeV(height);
        } else if (TYPE_O.equals(checkMarkSubtype)) {
            return getWidthTypeO(height);
        }
        return getWidthTypeX(height);
    }

    private static float getWidthTypeO(float height) {
        float maxHeight = MAX_HEIGHT_O;
        float heightDelta = HEIGHT_DELTA_O;

        float maxWidth = MAX_WIDTH_O;
        float widthDelta = WIDTH_DELTA_O;
        float resultWidth;
        if (height >= maxHeight) {
            resultWidth = maxWidth;
        } else {
            // Width shrinks linearly with height, one width step per height step below the
            // maximum. For example, height 15 gives 78 - (75 / 3) * 2.6 = 13, and any height at or
            // above 90 gives 78.
            resultWidth = maxWidth - ((maxHeight - height) / heightDelta) * widthDelta;
        }
        return resultWidth;
    }

    private static float getWidthTypeV(float height) {
        // A v mark is square.
        return height;
    }

    private static float getWidthTypeX(float height) {
        float maxHeight = MAX_HEIGHT_X;
        float heightDelta = HEIGHT_DELTA_X;

        float maxWidth = MAX_WIDTH_X;
        float widthDelta = WIDTH_DELTA_X;
        float resultWidth;
        if (height >= maxHeight) {
            resultWidth = maxWidth;
        } else {
            // For example, height 15 gives 87 - (75 / 3) * 2.9 = 14.5, and height 45 gives 87 - 15
            // * 2.9 = 43.5.
            resultWidth = maxWidth - ((maxHeight - height) / heightDelta) * widthDelta;
        }
        return resultWidth;
    }

    @Override
    public void increaseTool(float maxSizeWidth, float maxSizeHeight) {
        // Only x, v and o resize; any other subtype leaves the size unchanged.
        if (TYPE_X.equals(getSubtype())) {
            changeSize(WIDTH_DELTA_X, HEIGHT_DELTA_X, maxSizeWidth, maxSizeHeight);
        } else if (TYPE_V.equals(getSubtype())) {
            changeSize(WIDTH_DELTA_V, HEIGHT_DELTA_V, maxSizeWidth, maxSizeHeight);
        } else if (TYPE_O.equals(getSubtype())) {
            changeSize(WIDTH_DELTA_O, HEIGHT_DELTA_O, maxSizeWidth, maxSizeHeight);
        }
    }

    @Override
    public void decreaseTool(float maxSizeWidth, float maxSizeHeight) {
        if (TYPE_X.equals(getSubtype())) {
            changeSize(-WIDTH_DELTA_X, -HEIGHT_DELTA_X, maxSizeWidth, maxSizeHeight);
        } else if (TYPE_V.equals(getSubtype())) {
            changeSize(-WIDTH_DELTA_V, -HEIGHT_DELTA_V, maxSizeWidth, maxSizeHeight);
        } else if (TYPE_O.equals(getSubtype())) {
            changeSize(-WIDTH_DELTA_O, -HEIGHT_DELTA_O, maxSizeWidth, maxSizeHeight);
        }
    }

    /**
     * When growing, a box near an edge is pinned to that edge (0, or max minus the new size) so
     * that growth goes inward. Otherwise the box moves by half a step so its centre stays put.
     * Every edge branch needs positive deltas, so a shrink always takes the final branch: x -
     * (-2.9 / 2) moves the corner 1.45 inward and keeps the centre.
     */
    private void changeSize(float widthDelta, float heightDelta, float maxWidth, float maxHeight) {
        float newPosX;
        float newPosY;
        if (getX() < widthDelta && getY() < heightDelta && widthDelta > 0 && heightDelta > 0) {
            newPosX = 0;
            newPosY = 0;
        } else if (getX() + getWidth() > maxWidth && getY() < heightDelta && widthDelta > 0 && heightDelta > 0) {
            // This puts the right edge at exactly maxWidth after growth. For example, with
            // maxWidth 200 and width 14.5, x becomes 200 - 14.5 - 2.9 = 182.6 and the new width is
            // 17.4.
            newPosX = maxWidth - getWidth() - widthDelta;
            newPosY = 0;
        } else if (getX() < widthDelta && getY() + getHeight() > maxHeight && widthDelta > 0 && heightDelta > 0) {
            newPosX = 0;
            newPosY = maxHeight - getHeight() - heightDelta;
        } else if (getX() + getWidth() > maxWidth && getY() + getHeight() > maxHeight && widthDelta > 0 && heightDelta > 0) {
            newPosX = maxWidth - getWidth() - widthDelta;
            newPosY = maxHeight - getHeight() - heightDelta;
        } else if (getX() + getWidth() > maxWidth && widthDelta > 0 && heightDelta > 0) {
            newPosX = maxWidth - getWidth() - widthDelta;
            newPosY = getY() - heightDelta / 2;
        } else if (getX() < widthDelta && widthDelta > 0 && heightDelta > 0) {
            newPosX = 0;
            newPosY = getY() - heightDelta / 2;
        } else if (getY() < heightDelta && widthDelta > 0 && heightDelta > 0) {
            newPosX = getX() - widthDelta / 2;
            newPosY = 0;
        } else if (getY() + getHeight() > maxHeight && widthDelta > 0 && heightDelta > 0) {
            newPosX = getX() - widthDelta / 2;
            newPosY = maxHeight - getHeight() - heightDelta;
        } else {
            newPosX = getX() - widthDelta / 2;
            newPosY = getY() - heightDelta / 2;
        }

        float correctWidth = getWidth() + widthDelta;
        float correctHeight = getHeight() + heightDelta;

        // Nothing changes if the new size is rejected. The view, once built, follows; the bounds
        // are truncated to int for normalize.
        if (isSizeCorrect(correctHeight, correctWidth)) {
            setX(newPosX);
            setY(newPosY);
            setWidth(correctWidth);
            setHeight(correctHeight);
            normalize((int) maxWidth, (int) maxHeight);

            if (mCheckmarkView != null) {
                mCheckmarkView.setX(this.getX());
                mCheckmarkView.setY(this.getY());
                mCheckmarkView.getLayoutParams().height = (int) this.getHeight();
                mCheckmarkView.getLayoutParams().width = (int) this.getWidth();
                mCheckmarkView.requestLayout();
            }
        }
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        // Also stores the height as the shared default for this subtype, so the next build of that
        // shape starts at this height.
        getDefaultSetting(getSubtype()).height = height;
    }

    @Override
    public boolean getCondition(String condition) {
        return this.isChecked();
    }

    @Override
    public int getColorFilled() {
        return Tool.getColorInt(this.getColor());
    }

    @Override
    public void updateColor(String color, Context context) {
        // The colour is set only when it differs from the current one, and the comparison is exact
        // and case-sensitive.
        if (!this.getColor().equals(color)) {
            this.setColor(color, context);
        }
    }

    @Override
    public boolean isTouchResizeSupported() {
        return true;
    }

    @Override
    public boolean isSizeCorrect(float newHeight, float newWidth) {
        checkSize(newWidth, newHeight, newWidth, newHeight, newWidth, newHeight);
        if (TYPE_X.equals(getSubtype())) {
            return checkSize(newWidth, newHeight, MAX_WIDTH_X, MAX_HEIGHT_X, MIN_WIDTH_X, MIN_HEIGHT_X);
        } else if (TYPE_V.equals(getSubtype())) {
            return checkSize(newWidth, newHeight, MAX_WIDTH_V, MAX_HEIGHT_V, MIN_WIDTH_V, MIN_HEIGHT_V);
        } else if (TYPE_O.equals(getSubtype())) {
            return checkSize(newWidth, newHeight, MAX_WIDTH_O, MAX_HEIGHT_O, MIN_WIDTH_O, MIN_HEIGHT_O);
        }
        return true;
    }

    /**
     * A size is refused only when it grows past the maximum or shrinks below the minimum. A size
     * already outside the range may still move back toward it. For example, an x mark of width 87
     * growing to 89.9 is refused, while width 2.9 shrinking to 0 is refused too.
     */
    private boolean checkSize(float newWidth, float newHeight, float maxWidth, float maxHeight, float minWidth,
                              float minHeight) {
        return !(newWidth > getWidth() && newWidth > maxWidth || newWidth < getWidth() && newWidth < minWidth)
                && !(newHeight > getHeight() && newHeight > maxHeight
                || newHeight < getHeight() && newHeight < minHeight);
    }

    public Drawable getReadOnlyCheckmarkDrawable() {
        CheckMarkDrawable checkMarkDrawable = CheckMarkDrawable.getFactory(this, true).create(this);
        return checkMarkDrawable.getDrawableBackground(mCheckmarkView, getColorFilled());
    }

    @Override
    public void copyContent(Properties properties) throws CantCopyToolException {
        super.copyContent(properties);
        if (!hasContent()) {
            createDefaultContent();
        }
        setChecked(((CheckMarkToolContent) properties.getContent()).checked, true, false);
    }

    protected CheckBox mCheckmarkView;
    protected CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private CheckMarkDrawable checkmarkDrawable;

    /**
     * Called on user toggles only, not on setChecked calls made from code.
     */
    public interface OnCheckMarkUpdateListener {
        void onCheckMarkUpdate(Tool sender, boolean checked);
    }
}
