/*
 * Keeps a text element's style, position and text in its properties' content, fills that content
 * from a template for fillable fields, and builds one cached TextToolView that getView restyles on
 * every call. build creates a new tool centered on a tap point. moveTool, normalize and setSize
 * keep the view inside the page and reposition it as the font changes. setText stores text through
 * the parent, then pushes it into the view with the text watcher detached. Static helpers turn
 * date patterns into DateFormat objects, falling back to MM/dd/yyyy, and classify patterns as
 * time-only, 24-hour or date-and-time.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.dratavo.common_uses.Utils;
import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TextTool extends AbstractTextTool {
    /**
     * Shared formatter returned whenever a pattern is empty or cannot be parsed; Locale.US keeps
     * its output the same on every device locale.
     */
    private static DateFormat dateFormater = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    public static final String EMPTY_TEXT = "";
    public static final String TYPE = "text";
    public static final String TYPE_NONE = "none";
    public static final String TYPE_FORMULA = "formula";
    public static final String TYPE_DROPDOWN = "dropdown";
    public static final String TYPE_DATE = "date";
    public static final String TYPE_NUMBER = "number";
    public static final float WIDTH = -1.0f;
    public static final String SUBTYPE = TYPE_NONE;
    public static final String MEASURE_EMPTY_TEXT = "0";
    private final String TAG = "TextTool";

    /**
     * Pattern read by the no-argument getDateFormater; null or empty falls back to the shared
     * MM/dd/yyyy formatter.
     */
    public String dateFormat;

    public TextTool(TextToolProperties properties) {
        super(properties);
    }

    /**
     * Creates a tool with id 0 and the current default style, then measures its view so the text
     * is centered horizontally on x and its baseline sits on y.
     */
    public static TextTool build(float x, float y, int pageIndex, Context context) {
        TextToolProperties properties = new TextToolProperties();
        properties.element = new Id(0L);
        properties.type = TYPE;
        properties.subType = SUBTYPE;
        properties.pageId = pageIndex;
        properties.createNewContent();
        TextToolContent content = properties.getContent();
        content.bold = defaultContent.bold;
        content.fontColor = defaultContent.fontColor;
        content.fontFamily = defaultContent.fontFamily;
        content.fontSize = defaultContent.fontSize;
        content.italic = defaultContent.italic;
        content.underline = defaultContent.underline;
        content.width = WIDTH;
        content.x = x;
        content.y = y;

        TextTool textTool = new TextTool(properties);
        // Text is set before getView runs, so the measurement below sees empty text.
        content.text = EMPTY_TEXT;
        textTool.id = new Id(properties.element);

        AbstractTextTool.TextToolView view = textTool.getView(context);
        // An AT_MOST spec of 65536 px lets the view take its natural size; the same spec is reused
        // for the height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(1 << 16, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, widthSpec);
        int width = view.getMeasuredWidth();
        // For example x = 100 and a measured width of 40 gives content.x = 80; a tap near the left
        // edge is clamped to 0.
        content.x = Math.max(0, x - width / 2);
        // Moving up by the baseline puts the text's baseline, not the view's top, at the tapped y.
        content.y = y - view.getBaseline();
        return textTool;
    }

    @Override
    public void createDefaultContent() {
        if(!hasContent())
            getProperties().createNewContent();
        TextToolContent content = getProperties().getContent();
        TextToolTemplate templateForm = getProperties().getTemplate();
        if(templateForm != null){
            content.fontFamily = templateForm.fontFamily;
            content.fontSize = templateForm.fontSize;
            content.fontColor = templateForm.fontColor;
            content.bold = templateForm.bold;
            content.italic = templateForm.italic;
            content.underline = templateForm.underline;
            content.x = templateForm.x;
            content.y = templateForm.y;
            content.width = templateForm.width;
            content.height = templateForm.height;

            content.maxChars = templateForm.maxChars;
            content.arrangement = templateForm.arrangement;
            content.text = TextUtils.isEmpty(templateForm.initial) ? "" : templateForm.initial;
        }


        if(mTextToolView != null) mTextToolView.invalidate();
    }

    @Override
    public DefaultsSetting.DefaultsContainer getDefaultsForSaving() {
        return defaultContent.saveContent(TextToolSetting.SETTINGS_ID);
    }

    @Override
    public AbstractTextTool.TextToolView getView(Context context) {
        if (mTextToolView == null) {
            if(!hasContent())
                createDefaultContent();
            mTextToolView = new AbstractTextTool.TextToolView(context);
            // A false result means no span was applied, so the underline is set from the content
            // separately.
            if (!applyTextSpan(this, mTextToolView)) {
                mTextToolView.updateUnderline();//We need to update it here because we can set UI from template
            }
        }
        mTextToolView.setBackground(null);
        mTextToolView.setX(getX());
        mTextToolView.setY(getY());
        if(isFormula()) {
            mTextToolView.setEditable(false);
        }
        if (isFillable() || !hasContent()) {
            mTextToolView.setPadding(0, 0, 0, 0);
        } else {
            // Horizontal padding is 20% of the font size, so a 20 px font gets 4 px on each side.
            int padding = (int) (getFontSize() * 0.2f);
            mTextToolView.setPadding(padding, 0, padding, 0);
            // Date tools stay on one line; other non-fillable text may wrap.
            if (!(this instanceof TextDateTool)) {
                mTextToolView.setSingleLine(false);
            } else {
                mTextToolView.setLines(1);
            }
        }

        mTextToolView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        updateVisibility(mTextToolView);
        mTextToolView.updateFontFamily();
        if (hasContent()) {
            // An "undefined" color is replaced with black before parsing, and the replacement is
            // stored in the content.
            if("undefined".equals(getFontColor())) {
                setFontColor("000000");
            }
            mTextToolView.setTextColor(getColorInt(getFontColor()));
            mTextToolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize());
        }
        // Guarantees content exists afterwards even when the view was already built and
        // createDefaultContent was skipped.
        if(properties.content == null){
            properties.createNewContent();
        }
        // Fillable fields take their alignment, line limits and size from the template.
        if(isFillable()){
            mTextToolView.updateLetterCase();
            int halign = Gravity.LEFT;

            mTextToolView.setSingleLine(properties.template.maxLines == 1);
            // Horizontal alignment is applied only when the tool has a positive width, vertical
            // only with a positive height; anything else stays left and top.
            if (!TextUtils.isEmpty(properties.template.align) && getWidth() > 0) {
                if ("right".equals(properties.template.align)) {
                    halign = Gravity.RIGHT;
                } else if ("center".equals(properties.template.align)) {
                    halign = Gravity.CENTER_HORIZONTAL;
                }
            }

            int valign = Gravity.TOP;
            if (!TextUtils.isEmpty(properties.template.valign) && getHeight() > 0) {
                if ("bottom".equals(properties.template.valign)) {
                    valign = Gravity.BOTTOM;
                } else if ("middle".equals(properties.template.valign)) {
                    valign = Gravity.CENTER_VERTICAL;
                }
            }
            mTextToolView.setGravity(halign | valign);

            if(properties.template.maxLines > 0) {
                mTextToolView.setMaxLines(properties.template.maxLines);
            }

            // Without a view mode, and in classic or warning mode, the view is fixed to the
            // template size.
            if(properties.template.viewMode == null) {
                mTextToolView.setLayoutParams(new FrameLayout.LayoutParams((int) properties.template.width, (int) properties.template.height));
            } else {
                if(properties.template.viewMode.equals(TextToolTemplate.ViewMode.CLASSIC.value) || properties.template.viewMode.equals(TextToolTemplate.ViewMode.WARNING.value)){
                    mTextToolView.setLayoutParams(new FrameLayout.LayoutParams((int) properties.template.width, (int) properties.template.height));
                }

                // Stretch mode starts at the template size and grows with content.
                if(properties.template.viewMode.equals(TextToolTemplate.ViewMode.STRETCH.value)){
                    mTextToolView.setMinWidth((int) properties.template.width);
                    mTextToolView.setMinHeight((int) properties.template.height);
                    mTextToolView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                }
                // Combo mode pins both minimum and maximum to the template size while using
                // wrap-content params.
                if(properties.template.viewMode.equals(TextToolTemplate.ViewMode.COMBO.value)){
                    mTextToolView.setMinWidth((int) properties.template.width);
                    mTextToolView.setMinHeight((int) properties.template.height);
                    mTextToolView.setMaxWidth((int) properties.template.width);
                    mTextToolView.setMaxHeight((int) properties.template.height);
                    mTextToolView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                }
            }


        } else {
            // The 3 dp padding for touch-resizable tools replaces the padding set earlier in this
            // method.
            mTextToolView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            if (isTouchResizeSupported()) {
                int padding = Utils.dpToPx(3, mTextToolView.getContext());
                mTextToolView.setPadding(padding, padding, padding, padding);
            }
        }

        // The tag lets code holding only the view find this tool.
        mTextToolView.setTag(this);
        return mTextToolView;
    }

    @Override
    public void checkViewModes(){
        if(isFillable() && properties.template.viewMode != null) {
            if (properties.template.viewMode.equals(TextToolTemplate.ViewMode.WARNING.value)) {
                checkForWarning();
            } else if(properties.template.viewMode.equals(TextToolTemplate.ViewMode.COMBO.value)){
                checkComboMode(mTextToolView.hasFocus());
            }
        }
    }

    @Override
    public boolean isViewNeedToBeConfiguredOnStart() {
        // Because && binds tighter than ||, a formula always needs setup, and otherwise only tools
        // whose type is not "text" and whose subtype is set and not "none".
        return !properties.type.equals(TextTool.TYPE) &&
                !(android.text.TextUtils.isEmpty( properties.subType)) &&
               !properties.subType.equals(TextTool.TYPE_NONE)
               || isFormula();
    }

    /**
     * Gap is the font's line spacing times the ratio, halved; with 20 px spacing and 1.21 that is
     * 12.1, giving 12 px extra line spacing and 6 px top and bottom padding, while horizontal
     * padding is cleared.
     */
    public void setLineHeight(float lineHeightRel) {
        if(mTextToolView == null)
            return;
        float targetLineSpacing = mTextToolView.getPaint().getFontMetrics(null) * lineHeightRel / 2.0f;
        mTextToolView.setPadding(0, (int)targetLineSpacing / 2, 0, (int)targetLineSpacing / 2);
        mTextToolView.setLineSpacing(targetLineSpacing, 1f);
    }

    @Override
    public View getView() {
        return mTextToolView;
    }

    @Override
    public void setText (String text) {
        // Formula tools with a validator store the currency-formatted text instead of the raw
        // value.
        super.setText(isFormula() && hasValidatorId() ? handleCurrencyText(text, properties.template.validator) : text);

        if (mTextToolView != null) {
            // The watcher is detached so this programmatic update is not handled as a user edit,
            // and reattached afterwards.
            mTextToolView.removeTextChangedListener(mTextToolView.mTextWatcher);
            if (!applyTextSpan(this, mTextToolView)) {
                mTextToolView.setText(getProperties().content.text);
                mTextToolView.updateUnderline();
            }
            mTextToolView.addTextChangedListener(mTextToolView.mTextWatcher);
            // Combo and warning modes depend on the text, so both are rechecked after every
            // change.
            checkComboMode(mTextToolView.hasFocus());
            checkForWarning();
        }
    }


    @Override
    public void moveTool(float deltaX, float deltaY, int width, int height) {
        // If the new x plus the content width passes the container, x is clamped; with width 500,
        // content width 100 and deltaX 450, x and deltaX become 400.
        if(deltaX + getProperties().content.width > width) {
            getProperties().content.x = width - getProperties().content.width;
            deltaX = getProperties().content.x;
        }
        // The view's maximum size is limited to the space left right of and below the new
        // position.
        mTextToolView.setMaxWidth((int) (width - deltaX));
        mTextToolView.setMaxHeight((int) (height - deltaY));
        super.moveTool(deltaX, deltaY, width, height);
    }

    @Override
    public void increaseTool(float width, float height) {
        float size = getNextFontSize();
        setSize(size);
    }

    @Override
    public void decreaseTool(float width, float height) {
        float size = getPreviousFontSize();
        setSize(size);

    }

    @Override
    public boolean getCondition(String value) {
        // Allow validation for correct fill, also only if text is not empty
        return !TextUtils.isEmpty(getText()) && isValidationSuccessful;
    }


    @Override
    public int getColorFilled(){
        return Color.TRANSPARENT;
    }

    @Override
    public boolean isFormula(){
        // A formula needs both a template and the "formula" subtype.
        return properties.template != null && properties.subType != null && properties.subType.equals(TYPE_FORMULA);
    }

    @Override
    public TextToolProperties getProperties(){
        return properties;
    }

    /**
     * Minimum width from the last updateMinWidth call, 0 when none is applied.
     */
    int mMinWidth = 0;
    @Override
    public void normalize(int width, int height) {
        if(mTextToolView != null && hasContent()){
            updateMinWidth();

            if(getProperties().content.x > width - mMinWidth) {
                getProperties().content.x = Math.max(width - mMinWidth, 0);
                updateMinWidth();
            }
            super.normalize(width, height);
            mTextToolView.setMaxWidth((int)(width - getX()));
            mTextToolView.setMaxHeight((int)(height - getY()));
        }
    }

    private void updateMinWidth() {
        //We need to evaluate minimum width, it is important to avoid wrong resize
        if(TextUtils.isEmpty(getProperties().content.text) && mMinWidth != mTextToolView.getMinWidth()){
            int widthSpec = View.MeasureSpec.makeMeasureSpec(1 << 16, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(1 << 16, View.MeasureSpec.AT_MOST);
            mTextToolView.measure(widthSpec , heightSpec);
            // The smaller measured side becomes the minimum width.
            mMinWidth = Math.min(mTextToolView.getMeasuredWidth(), mTextToolView.getMeasuredHeight());
            if(mTextToolView != null) {
                mTextToolView.setMinimumWidth(mMinWidth);
            }
            getProperties().content.text = "";
        } else {
            mMinWidth = 0;
            if(mTextToolView != null)
                mTextToolView.setMinimumWidth(mMinWidth);
        }
    }

    public void setSize(float size) {
        // Writes the size into the defaults too, so tools created later start with it.
        defaultContent.fontSize = size;
        if(mTextToolView != null) {
            int padding = (int) (size * 0.2f);
            mTextToolView.setPadding(padding, mTextToolView.getPaddingTop(), padding, 0);
        }
        // The new y equals old y plus old height minus new height, keeping the bottom edge fixed:
        // y 100 and height 40 give 70, and a new height of 50 gives y 90, bottom still 140; odd
        // sums can shift it by 1 px.
        Point measuredSize = mTextToolView.measureView();
        int preCenterY = ((int)mTextToolView.getY() + measuredSize.y) / 2;
        setFontSize(size);

        int y = preCenterY * 2 - mTextToolView.measureView().y;
        setY(y);
    }

    public String generateDate(Calendar date, String format){
        DateFormat df = getDateFormater(format);
        return df.format(date.getTime());
    }

    public static String getDefaultDate(String format){
        Date date = new Date();
        DateFormat df = getDateFormater(format);
        return df.format(date);
    }

    public String getDate(){
        Date date = new Date();
        DateFormat df = getDateFormater();
        return df.format(date);
    }

    /**
     * Uppercase A, Y and D are lowercased before building the formatter, so "DD/MM/YYYY" becomes
     * "dd/MM/yyyy"; an empty pattern returns the shared default.
     */
    public static DateFormat getDateFormater(String format) {
        if (TextUtils.isEmpty(format)) {
            return dateFormater;
        }
        format = format.contains("A")?format.replace("A","a"):format;
        format = format.contains("Y")?format.replace("Y","y"):format;
        format = format.contains("D")?format.replace("D","d"):format;

        try {
            // An invalid pattern makes the constructor throw, and the shared default is returned
            // instead; valid patterns use the device's default locale.
            return new SimpleDateFormat(format);
        } catch (Exception e) {
            return dateFormater;
        }
    }

    /**
     * True only when the pattern starts with h or H, so "HH:mm" is time-only and "MM/dd hh:mm" is
     * not.
     */
    public static boolean isTimeOnly(String dateFormat ) {
        boolean isTime = false;
        if (dateFormat == null) {
            return false;
        }
        if(dateFormat.toLowerCase().indexOf("h")==0){
            isTime = true;
        }
        return isTime;
    }

    /**
     * True when the pattern has no a or A marker, so "hh:mm a" is 12-hour and "HH:mm" counts as
     * 24-hour.
     */
    public static boolean is24HoursFormat(String dateFormat ) {
        boolean is24Hours = false;
        if (dateFormat == null) {
            return false;
        }
        if(!dateFormat.toLowerCase().contains("a")){
            is24Hours = true;
        }
        return is24Hours;
    }

    /**
     * True when the first h or H is after index 2, as in "MM/dd/yyyy HH:mm" at index 11; "h:mm"
     * gives false.
     */
    public static boolean isDateAndTime(String dateFormat ) {
        boolean isDateTime = false;
        if (dateFormat == null) {
            return false;
        }

        if(dateFormat.toLowerCase().contains("h") && dateFormat.toLowerCase().indexOf("h")>2){
            isDateTime = true;
        }
        return isDateTime;
    }

    public DateFormat getDateFormater(){
        return getDateFormater(dateFormat);
    }

    /**
     * Returns true on the first digit found; an empty sequence gives false.
     */
    public static boolean isCountDigit(CharSequence string) {
        int length = string.length();
        for (int i = 0; i < length; i++) {
            if (Character.isDigit(string.charAt(i))) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the template's list labels in order, or an empty array when the template has no
     * list.
     */
    public String[] getDropDownItems() {
        TextToolTemplate.DropDownList[] list = getProperties().getTemplate().list;
        if(list == null) {
            return new String[0];
        }

        String[] result = new String[list.length];
        for(int i = 0; i < list.length; i++) {
            result[i] = list[i].label;
        }
        return result;
    }

    public boolean allowCustomText() {
        return getProperties().getTemplate().allowCustomText;
    }

    /**
     * Returns the shared formatter's pattern, "MM/dd/yyyy" as initialized.
     */
    public static String getDefaultDateFormat() {
        if (dateFormater == null) {
            return new SimpleDateFormat("MM/dd/yyyy", Locale.US).toPattern();
        } else {
            return ((SimpleDateFormat) dateFormater).toPattern();
        }
    }
}
