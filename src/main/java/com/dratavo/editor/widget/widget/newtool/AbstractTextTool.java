/*
 * Turns a tool's TextToolProperties into an editable text view on an overlay and keeps the two in
 * step: most style setters write the shared static defaultContent and the tool's own content, then
 * refresh the inner TextToolView. Typing passes through one TextWatcher that copies the text into
 * content.text, adds a currency symbol, and restores the previous text when an edit breaks a
 * template limit or, for non-fillable tools, the overlay bounds. A TextChangedCallback supplies
 * the overlay size and is asked to focus the next fillable field. Leaving a field reformats
 * currency and runs regex and min/max checks.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dratavo.common_uses.CantCopyToolException;
import com.dratavo.common_uses.WsEvent;
import com.dratavo.common_uses.tools.Properties;
import com.dratavo.common_uses.tools.Validator;
import com.dratavo.common_uses.utils.KeyboardUtils;
import com.dratavo.editor.widget.overlaylayout.OverlayView;
import com.dratavo.editor.widget.widget.InputFilterLowerCase;
import com.dratavo.editor.widget.widget.InputFilterSentenceCase;
import com.dratavo.editor.widget.widget.tool.TextProperties;
import com.dratavo.widget.CellSpan;
import com.dratavo.widget.TextEdit;
import com.dratavo.widget.WavyUnderlineSpan;
import com.dratavo.widget.overlay.R;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply createDefaultContent, which must leave properties.content non-null, and
 * checkViewModes, which runs at the end of every focus change of the view.
 */
public abstract class AbstractTextTool extends Tool {

    /**
     * Font sizes offered by increaseTool and decreaseTool; the array must stay sorted ascending
     * because getNextFontSize and getPreviousFontSize locate the current size with
     * Arrays.binarySearch.
     */
    public static float[] fonts = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 28, 36, 48, 72};
    public static final String WHITE = "FFFFFF";
    public TextToolProperties properties;
    /**
     * When the content font size equals MIN_FONT_SIZE, normalize widens the measured width by
     * MIN_FONT_SIZE_PADDING pixels.
     */
    private static final int MIN_FONT_SIZE = 8;
    private static final int MIN_FONT_SIZE_PADDING = 6;
    public static final int FILLABLE_TEXT_PADDING = 5;
    private static final String TAG = "AbstractTextTool";
    /**
     * Static, so one switch covers every text tool; updateUnderline reads it to decide whether to
     * add the wavy spell-check span.
     */
    private static boolean spellCheck = false;

    private Handler mOnCursorMoved;
    EventBus mEventBus;
    /**
     * Symbols that may lead a number: getDoubleValue and handleCurrencyText strip a first
     * character only when it is in this list, and isCurrencyText requires the validator's currency
     * to be in it.
     */
    private List<String> supportedCurrencies;

    /**
     * Shared by all text tools: the style setters other than setFontColor store their value here
     * before touching the tool's own content, and getNextFontSize and getPreviousFontSize step
     * from this size rather than from content.fontSize.
     */
    public static TextToolSetting defaultContent = new TextToolSetting();

    /**
     * Implementations must assign properties.content; setText, the style setters and
     * deleteToolContent write to or read from it right after calling this.
     */
    public abstract void createDefaultContent();
    public abstract void checkViewModes();

    /**
     * Splits a single-line fillable field laid out as "cells" into equal-width character boxes by
     * giving every character its own CellSpan. Every listed condition must hold (non-empty content
     * text, fillable, arrangement "cells", maxChars not 0, maxLines 1, width above 0); otherwise
     * nothing changes and false is returned, which callers use to fall back to the underline
     * spans. The caret position is read first and set again after the spans are added.
     */
    public static boolean applyTextSpan(AbstractTextTool tool, TextToolView textToolView) {
        if (tool != null && textToolView != null
                && tool.properties.content != null
                && !TextUtils.isEmpty(tool.properties.content.text) && tool.isFillable()
                && "cells".equals(tool.properties.template.arrangement)
                && tool.properties.template.maxChars != 0
                && tool.properties.template.maxLines == 1 && tool.properties.template.width > 0) {

            int selectionEnd = textToolView.getSelectionEnd();

            // Cell width is the template width shared evenly over maxChars and rounded; for
            // example width 200 and maxChars 10 give cells 20 wide.
            int cellWidth = Math
                    .round(tool.properties.template.width / tool.properties.template.maxChars);

            for (int i = 0; i < textToolView.getText().length(); i++) {
                textToolView.getText().setSpan(new CellSpan(cellWidth), i, i + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textToolView.setSelection(selectionEnd);
            return true;
        }
        return false;
    }

    /**
     * Holds the given properties object itself; the currency list is filled with the dollar sign
     * and two more symbols written as Unicode escapes.
     */
    public AbstractTextTool(TextToolProperties properties) {
        this.properties = properties;
        mEventBus = EventBus.getDefault();
        this.supportedCurrencies = new ArrayList<>(2);
        this.supportedCurrencies.add("$");
        this.supportedCurrencies.add("\u20ac");
        this.supportedCurrencies.add("\u00a3");

        // Handles every message the same way, posting a WsEvent with code 9 to the default
        // EventBus; binding to the main looper runs this on the UI thread whichever thread sends
        // the message.
        mOnCursorMoved = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mEventBus.post(new WsEvent(9));
            }
        };
    }

    /**
     * Takes effect on the next updateUnderline call of any tool, since the flag is static.
     */
    public static void setSpellCheckerEnabled(boolean enabled) {
        spellCheck = enabled;
    }

    /**
     * The first three families in the check support any style; the next two return true only when
     * bold is requested; any other family returns false. So isFontSupportedBold is true for all
     * five families and isFontSupportedItalic only for the first three.
     */
    private static final boolean isFontSupportedStyle(String fontFamily, boolean bold,
            boolean italic) {
        if (fontFamily.equals("Arial") || fontFamily.equals("Times New Roman")
                || fontFamily.equals("Courier New")) {
            return true;
        } else if (fontFamily.equals("Tahoma")) {
            if (bold) {
                return true;
            } else if (italic) {
                return false;
            }
        } else if (fontFamily.equals("Comic Sans MS")) {
            if (bold) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isFontSupportedBold(String fontFamily) {
        return isFontSupportedStyle(fontFamily, true, false);
    }

    public static final boolean isFontSupportedItalic(String fontFamily) {
        return isFontSupportedStyle(fontFamily, false, true);
    }

    ///////////// TEXT_CHANGED METHODS ////////////////

    protected transient TextChangedCallback setOperation;

    /**
     * Implemented by the overlay host: it reports the overlay size used for layout limits and
     * receives requests to focus the next fillable field.
     */
    public interface TextChangedCallback {
        void moveToNextFillable();

        int getOverlayWidth();

        int getOverlayHeight();

        void onOkBtn();
    }

    /**
     * Must be called before setFontSize, increaseTool or decreaseTool, which read the overlay size
     * from this callback without a null check; isTextInViewBounds instead reports false when it is
     * missing.
     */
    public void setFocusedOperationListener(TextChangedCallback setOperation) {
        this.setOperation = setOperation;
    }

    @Override
    public TextToolProperties getProperties() {
        return properties;
    }

    ////////////////////////////////////////////////////

    @Override
    public void increaseTool(float containerWidth, float containerHeight) {
        // The container sizes are not used; the next size is taken from defaultContent, so all
        // text tools step from the same shared size.
        setFontSize(getNextFontSize());
    }

    @Override
    public void decreaseTool(float containerWidth, float containerHeight) {
        setFontSize(getPreviousFontSize());
    }

    /**
     * Returns null when no content exists yet, unlike getFontFamily and getFontSize, which require
     * content.
     */
    public String getText() {
        return properties.content == null ? null : properties.content.text;
    }

    public void setText(String text) {
        if (properties.content == null) {
            createDefaultContent();
        }
        properties.content.text = text;
    }

    public String getFontFamily() {
        return properties.content.fontFamily;
    }

    /**
     * Writes the shared default first, then the tool's content, and sets the dirty flag so
     * updateFontFamily reloads the typeface instead of returning early.
     */
    public void setFontFamily(String fontFamily) {
        setDefaultFontFamily(fontFamily);
        if (!hasContent())
            createDefaultContent();

        properties.content.fontFamily = fontFamily;
        mFontFamilyChanged = true;
        mTextToolView.updateFontFamily();
    }

    protected void setDefaultFontFamily(String fontFamily) {
        defaultContent.fontFamily = fontFamily;
    }

    public String getFontColor() {
        return Tool.fixColor(properties.content.fontColor);
    }

    /**
     * Unlike setColor, this leaves defaultContent and the view's color unchanged.
     */
    public void setFontColor(String fontColor) {
        if (properties.content == null)
            createDefaultContent();

        properties.content.fontColor = fontColor;
    }

    public float getFontSize() {
        return properties.content.fontSize;
    }

    /**
     * The size is applied to the view in raw pixels, then normalize remeasures the tool against
     * the overlay size reported by the callback.
     */
    public void setFontSize(float fontSize) {
        setDefaultFontSize(fontSize);
        if (!hasContent()) {
            createDefaultContent();
        }

        properties.content.fontSize = fontSize;
        mTextToolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, properties.content.fontSize);

        normalize(setOperation.getOverlayWidth(), setOperation.getOverlayHeight());
    }

    protected void setDefaultFontSize(float fontSize) {
        defaultContent.fontSize = fontSize;
    }

    /**
     * Steps up one entry from the shared default size and stores the result back as the default.
     * For 12 the search finds index 4, giving 14; 72 stays 72. For a size not in the table, such
     * as 13, binarySearch returns -6, the increment makes it -5 and its absolute value 5 picks 14,
     * the next larger entry; 100 ends at the last index, 72.
     */
    public float getNextFontSize() {
        int index = Arrays.binarySearch(fonts, defaultContent.fontSize);
        if (index >= fonts.length - 1) {
            index = fonts.length - 1;
        } else {
            index++;
        }
        if (index < 0) {
            index = Math.min(Math.abs(index), fonts.length - 1);
        }
        setDefaultFontSize(fonts[index]);
        return fonts[index];
    }

    /**
     * Steps down one entry: 12 at index 4 gives 11, and 8 stays 8. A size not in the table gets a
     * negative index, which falls into the first branch and yields 8.
     */
    public float getPreviousFontSize() {
        int index = Arrays.binarySearch(fonts, defaultContent.fontSize);
        if (index < 1) {
            index = 0;
        } else {
            index--;
        }
        setDefaultFontSize(fonts[index]);
        return fonts[index];
    }

    public boolean isItalic() {
        return properties.content == null ? false : properties.content.italic;
    }

    /**
     * Bold and italic choose the typeface loaded through FontHelper, so the family flag is set and
     * the typeface reloaded rather than a span applied.
     */
    public void setItalic(boolean isItalic) {
        setDefaultItalic(isItalic);
        if (!hasContent()) {
            createDefaultContent();
        }

        properties.content.italic = isItalic;
        mFontFamilyChanged = true;
        mTextToolView.updateFontFamily();
    }

    protected void setDefaultItalic(boolean isItalic) {
        defaultContent.italic = isItalic;
    }

    public boolean isBold() {
        return properties.content == null ? false : properties.content.bold;
    }

    public void setBold(boolean isBold) {
        setDefaultBold(isBold);
        if (!hasContent()) {
            createDefaultContent();
        }

        properties.content.bold = isBold;
        mFontFamilyChanged = true;
        mTextToolView.updateFontFamily();
    }

    protected void setDefaultBold(boolean isBold) {
        defaultContent.bold = isBold;
    }

    public boolean isUnderline() {
        return properties.content == null ? false : properties.content.underline;
    }

    /**
     * Underline is drawn with a span, so updateUnderline rebuilds the spans from content.text; the
     * family flag is also left set, so the next updateFontFamily call reloads the typeface.
     */
    public void setUnderline(boolean isUnderline) {
        setDefaultUnderline(isUnderline);
        if (!hasContent()) {
            createDefaultContent();
        }

        properties.content.underline = isUnderline;
        mFontFamilyChanged = true;
        mTextToolView.updateUnderline();
    }

    protected void setDefaultUnderline(boolean isUnderline) {
        defaultContent.underline = isUnderline;
    }

    /**
     * Updates the shared default and the content but not the view; updateColor also pushes the
     * color into the view.
     */
    public void setColor(String color) {
        setDefaultColor(color);
        if (!hasContent()) {
            createDefaultContent();
        }
        properties.content.fontColor = color;
    }

    public void setDefaultColor(String color) {
        defaultContent.fontColor = color;
    }

    @Override
    public void updateColor(String color, Context context) {
        setColor(color);
        mTextToolView.setTextColor(Tool.getColorInt(color));
    }

    /**
     * Takes a snapshot of the content's style and text plus the view's current geometry. Content
     * must exist and the view must sit in a ViewGroup parent; maxHeight is half that parent's
     * height, for example 400 for a parent 800 pixels tall. The local variable named properties is
     * the new snapshot, while property refers to this tool's field.
     */
    @Override
    public TextProperties copyProperties() {
        TextToolProperties property = this.properties;
        TextProperties properties = new TextProperties();
        properties.fontSize = property.getContent().fontSize;
        properties.fontFamily = property.getContent().fontFamily;
        properties.textColor = property.getContent().fontColor;
        properties.bgColor = property.getContent().bgColor;
        properties.borderColor = property.getContent().borderColor;
        properties.italic = property.getContent().italic;
        properties.underline = property.getContent().underline;
        properties.bold = property.getContent().bold;
        properties.text = property.getContent().text;
        properties.maxHeight = (int) (((ViewGroup) getView().getParent()).getHeight() / 2.0F);
        properties.y = (int) mTextToolView.getY();
        properties.viewPaddingTop = mTextToolView.getPaddingTop();
        properties.width = mTextToolView.getWidth();
        return properties;
    }

    public void updateUnderline() {
        mTextToolView.updateUnderline();
    }

    /**
     * Formula tools keep their text; others get an empty string, creating content if needed.
     */
    @Override
    public void clearTool() {
        if (!isFormula())
            setText("");
    }

    /**
     * Replaces the content with fresh default content, then brings the view in line with the new
     * text, leaving the view alone when it already shows that text. Formula tools are left
     * untouched. Clearing or setting the view text here passes through the view's TextWatcher.
     */
    @Override
    public void deleteToolContent() {

        if (isFormula()) {
            return;
        }
        createDefaultContent();
        if (mTextToolView != null) {
            String text = getProperties().getContent() instanceof TextToolContent
                    ? getProperties().getContent().text
                    : "";
            // If text content is empty then just clear text from view
            if (TextUtils.isEmpty(text)) {
                mTextToolView.getText().clear();
            } else {
                // if old and new content are same then return
                if (mTextToolView.getText() != null
                        && text.equals(mTextToolView.getText().toString())) {
                    return;
                }
                // set new text to text view
                mTextToolView.setText(text);

            }
        }
    }

    /**
     * Dirty flag read and cleared by updateFontFamily; the style setters and the TextToolView
     * constructor set it so the typeface is reloaded on the next call.
     */
    private boolean mFontFamilyChanged;

    /**
     * Inner view, so it reads and writes the enclosing tool's properties directly; its TextWatcher
     * is the path by which typed text reaches properties.content.text.
     */
    public class TextToolView extends TextEdit {
        /**
         * One span instance per view, so setSpan and removeSpan in updateUnderline always refer to
         * the same object.
         */
        private UnderlineSpan underlineSpan = new UnderlineSpan();
        private WavyUnderlineSpan wavyUnderlineSpan = new WavyUnderlineSpan();
        /**
         * True until the first afterTextChanged call, which only stores the text and adds cell
         * spans without running any limit check.
         */
        private boolean isNewView = true;

        public TextToolView(Context context) {
            super(context);
            // Forced so the typeface for the initial style is loaded even though no setter has
            // run.
            mFontFamilyChanged = true;
            updateFontFamily();
            if (properties.content != null) {
                // The initial text, and the spans set just after, are applied before the
                // TextWatcher is added at the end of the constructor, so they are not checked
                // against the template limits.
                setText(properties.content.text);
                if (!applyTextSpan(AbstractTextTool.this, this)) {
                    updateUnderline();
                }
            }

            // For the "number" subtype, input is limited by filters from getInputFilters: currency
            // filters when the validator names a currency, number filters otherwise.
            if ("number".equals(getSubtype())) {

                setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                setFilters(getInputFilters());
            }

            addTextChangedListener(mTextWatcher);
            // For fillable fields the keyboard's Done action adds a line break while there is room
            // and otherwise asks the callback to move on; the event is consumed in either case,
            // and other actions return false.
            if (isFillable()) {
                setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // A template with maxLines above 1 accepts a new line while fewer
                            // lines are shown; the watcher is detached so the appended newline is
                            // not checked or reverted, and the caret goes to the end.
                            if (properties.template.maxLines > 1
                                    && getLineCount() < properties.template.maxLines) {

                                removeTextChangedListener(mTextWatcher);
                                setText(getText().append("\n"));
                                setSelection(getText().length());
                                addTextChangedListener(mTextWatcher);
                            } else if (properties.template.maxLines == 0
                                    && getHeightOfMultiLineText() < properties.content.height
                                            - 10.0F) {
                                // maxLines 0 means the field is limited by height: a newline is
                                // added only while the laid-out text is more than 10 pixels
                                // shorter than the content height, for example 70 against a height
                                // of 90.
                                removeTextChangedListener(mTextWatcher);
                                setText(getText().append("\n"));
                                setSelection(getText().length());
                                addTextChangedListener(mTextWatcher);
                            } else {
                                if (setOperation != null)
                                    setOperation.moveToNextFillable();
                            }
                            return true;

                        }
                        return false;
                    }
                });
            }
            if (getProperties().getTemplate() != null) {
                setHint(getProperties().getTemplate().placeholder);
            }
        }

        /**
         * measure(0, 0) passes UNSPECIFIED specs, so the point holds the text's natural size
         * without any width or height limit.
         */
        public Point measureView() {
            measure(0, 0);
            return new Point(getMeasuredWidth(), getMeasuredHeight());
        }

        /**
         * Shows the message with no error icon.
         */
        @Override
        public void setError(CharSequence error) {
            super.setError(error, null);
        }

        @Override
        protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
            // On losing focus with text in a fillable field, a currency validator may reformat the
            // text, which is written back to view and content with the watcher detached, and then
            // validated. The min/max check runs even without a validator, combined with the
            // previous isValidationSuccessful value, and a failure marks the view activated.
            if (!focused && getText() != null && !TextUtils.isEmpty(getText().toString())) {
                if (isFillable()) {
                    if (hasValidatorId()) {
                        String text = handleCurrencyText(getText().toString(),
                                properties.template.validator);

                        if (!text.equals(getText().toString())) {
                            removeTextChangedListener(mTextWatcher);
                            setText(text);
                            setSelection(text.length());
                            addTextChangedListener(mTextWatcher);
                            properties.content.text = text;
                        }
                        Validator validator = getProperties().getTemplate().validator;
                        isValidationSuccessful = validate(text, validator);
                    }
                    isValidationSuccessful = isValidationSuccessful && validateMaxAndMinValue();
                    setActivated(!isValidationSuccessful);
                }
            }
            // An empty fillable field is never shown as invalid.
            if (isFillable() && (getText() == null || TextUtils.isEmpty(getText().toString()))) {
                setActivated(false);
            }
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
            // On gaining focus the caret moves to the end, and the soft keyboard opens unless the
            // subtype is "date" or "dropdown".
            if (focused) {
                setSelection(getText() == null || getText().length() == 0 ? 0 : getText().length());
                if (TextUtils.isEmpty(properties.subType)
                        || (!properties.subType.equals("date")
                                && !properties.subType.equals("dropdown")))
                    KeyboardUtils.showKeyboard(this);
            }
            checkViewModes();
        }

        private InputFilter[] getInputFilters() {
            if (hasValidatorId() && properties.template.validator != null
                    && !TextUtils.isEmpty(
                            getValidatorCurrency(properties.template.validator))) {
                return getCurrencyFilters();
            }
            return getNumberFilters();
        }

        /**
         * Each filter call keeps the whole inserted text when any one of its characters is a digit
         * or one of - . , ( ) and drops it all otherwise; typing "a" is rejected, while pasting
         * "a1" is kept whole.
         */
        private InputFilter[] getNumberFilters() {
            return new InputFilter[] {
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            for (int i = start; i < end; i++) {
                                if (Character.isDigit(source.charAt(i))
                                        || source.charAt(i) == '-' || source.charAt(i) == '.'
                                        || source.charAt(i) == ',' || source.charAt(i) == '('
                                        || source.charAt(i) == ')') {
                                    return source;
                                }
                            }
                            return "";

                        }
                    }
            };
        }

        /**
         * Same rule as getNumberFilters without parentheses, so typing "(" is rejected here.
         */
        private InputFilter[] getCurrencyFilters() {
            return new InputFilter[] {
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            for (int i = start; i < end; i++) {

                                if (Character.isDigit(source.charAt(i)) || source.charAt(i) == '-'
                                        || source.charAt(i) == '.' || source.charAt(i) == ',') {
                                    return source;
                                }
                            }

                            return "";
                        }
                    }
            };
        }

        private boolean isSingleLine(String text, int endLine, String oldText) {
            if (oldText.length() != 0) {
                if (text.length() < oldText.length()) {
                    text = "";
                } else {
                    text = text.substring(oldText.length());
                }
            }
            int currentWidth = (int) getPaint().measureText(oldText);
            int diff = (int) getPaint().measureText(text);

            int endWidth = endLine - getRight();

            if (currentWidth <= getWidth() && diff <= endWidth) {
                return true;
            }
            return false;
        }

        /**
         * Returns at once unless a setter marked the style as changed; the flag is cleared before
         * loading, and a null typeface from FontHelper leaves the current one in place.
         */
        public void updateFontFamily() {
            if (!mFontFamilyChanged) {
                return;
            }
            mFontFamilyChanged = false;
            Typeface tf = FontHelper.get(getContext(), properties.content.fontFamily,
                    properties.content.bold, properties.content.italic);
            if (tf != null) {
                setTypeface(tf);
            }
        }

        /**
         * Rebuilds the view text from content.text, not from the view, so content must already
         * hold the current text; the caret position is saved and restored around setText. The
         * underline span covers the whole text when underline is on, and with spell checking
         * enabled the wavy span covers it too and is given the text to check.
         */
        public void updateUnderline() {
            if (TextUtils.isEmpty(getText()))
                return;

            int pos = getSelectionEnd();
            SpannableString s = new SpannableString(properties.content.text);
            if (isUnderline()) {
                s.setSpan(underlineSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                s.removeSpan(underlineSpan);
            }
            if (isSpellCheckerEnabled()) {
                s.setSpan(wavyUnderlineSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                wavyUnderlineSpan.setupSpellCheck(getContext(), properties.content.text);
            } else {
                s.removeSpan(wavyUnderlineSpan);
            }
            setText(s);
            setSelection(pos);
        }

        // Adds the letter case input filter defined by the template, if any
        public void updateLetterCase() {
            // Each call appends one more filter to those already set, so number or currency
            // filters stay in effect. The template value is compared in lower case with the
            // LetterCase values; empty, "none" or an unmatched value leaves the filters unchanged.
            InputFilter lettersLimit = null;

            if (TextUtils.isEmpty(properties.template.letterCase)
                    || properties.template.letterCase.toLowerCase()
                            .equals("none")) {
                return;
            }

            if (properties.template.letterCase.toLowerCase()
                    .equals(TextToolTemplate.LetterCase.UPPER.value)) {
                // letter case ALL CAPS
                lettersLimit = new InputFilter.AllCaps();
            }
            if (properties.template.letterCase.toLowerCase()
                    .equals(TextToolTemplate.LetterCase.LOWER.value)) {
                // letter case Lower case
                lettersLimit = new InputFilterLowerCase();
            }
            if (properties.template.letterCase.toLowerCase()
                    .equals(TextToolTemplate.LetterCase.SENTENCE.value)) {
                // letter case Sentence case
                lettersLimit = new InputFilterSentenceCase();
            }
            if (lettersLimit == null) {
                return;
            }
            InputFilter[] oldFilters = getFilters();
            InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
            System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
            newFilters[oldFilters.length] = lettersLimit;
            setFilters(newFilters);
        }

        private boolean isSpellCheckerEnabled() {
            return spellCheck;
        }

        /**
         * Decides for each edit whether to keep it; whenever it calls setText itself it removes
         * itself first and adds itself back after, so it does not run again on its own change.
         */
        protected TextWatcher mTextWatcher = new TextWatcher() {
            // Text before the current edit, captured in beforeTextChanged; it is the value
            // restored on any reverted edit.
            private String prevText;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                prevText = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For fillable fields with a validator, a missing currency symbol is put in front
                // and the caret moved to the end before any other check.
                String text = editable.toString();
                if (isFillable() && hasValidatorId()) {
                    Validator validator = getProperties().getTemplate().validator;
                    final String currText = addCurrencySymbol(text, validator);
                    if (!currText.equals(text)) {
                        removeTextChangedListener(mTextWatcher);
                        setText(currText);
                        setSelection(currText.length());
                        addTextChangedListener(mTextWatcher);
                        text = currText;
                    }
                }
                // First change after the view is created: store the text, add cell spans and skip
                // all limit checks.
                if (isNewView) {
                    removeTextChangedListener(mTextWatcher);
                    properties.content.text = text;
                    applyTextSpan(AbstractTextTool.this, mTextToolView);
                    addTextChangedListener(mTextWatcher);
                    isNewView = false;
                    return;
                }
                boolean revertChanges = false;
                // Deletions skip the classic width/height check so a full field can still be
                // shortened.
                boolean isRemoveText = prevText.length() > text.length();
                if (!TextUtils.isEmpty(text)) {
                    if (isFillable()) {
                        // View mode "classic", and a null view mode, revert an insertion once the
                        // text reaches the template width (one possible line) or height; "warning"
                        // keeps the text and shows an error; "combo" resizes the view by focus.
                        // The check waits until the view has been laid out, so its height is not
                        // 0.
                        if (properties.template.viewMode != null) {
                            if (properties.template.viewMode
                                    .equals(TextToolTemplate.ViewMode.CLASSIC.value)
                                    && getHeight() != 0 && !isRemoveText) {
                                if (checkClassicBehaviour()) {
                                    revertChanges = true;
                                }
                            }
                            if (properties.template.viewMode
                                    .equals(TextToolTemplate.ViewMode.WARNING.value)) {
                                checkForWarning();
                            }
                            if (properties.template.viewMode
                                    .equals(TextToolTemplate.ViewMode.COMBO.value)) {
                                checkComboMode(mTextToolView.hasFocus());
                            }
                        } else {
                            if (getHeight() != 0 && !isRemoveText) {
                                if (checkClassicBehaviour()) {
                                    revertChanges = true;
                                }
                            }
                        }

                        // With maxLines above 1, more lines than allowed revert the edit; with
                        // exactly 1 the edit reverts once the view is as wide as the parent width
                        // minus template x, for example 880 against a parent of 1080 with x 200.
                        if (properties.template.maxLines > 1) {
                            if (getLineCount() > properties.template.maxLines) {
                                revertChanges = true;
                            }
                        } else if (properties.template.maxLines == 1) {
                            if (getParent() != null
                                    && getWidth() >= (((ViewGroup) getParent()).getWidth()
                                            - (int) properties.template.x)) {
                                revertChanges = true;
                            }
                        }

                        // A reverted edit restores prevText in view and content and asks the
                        // callback to move to the next fillable field.
                        if (revertChanges) {
                            removeTextChangedListener(mTextWatcher);
                            setText(prevText);
                            addTextChangedListener(mTextWatcher);
                            properties.content.text = prevText;
                            if (setOperation != null) {
                                setOperation.moveToNextFillable();
                            }
                            return;
                        }
                    } else {

                        // Non-fillable text must fit the overlay; if it does not fit even after
                        // isTextInViewBounds tries moving the tool up, the edit is undone with the
                        // caret at the end.
                        if (!isTextInViewBounds()) {

                            removeTextChangedListener(mTextWatcher);
                            setText(prevText);
                            setSelection(prevText.length());
                            addTextChangedListener(mTextWatcher);
                            properties.content.text = prevText;
                            return;
                        }

                    }
                }

                properties.content.text = text;

                if (TextUtils.isEmpty(properties.content.text)) {

                    properties.content.text = "";
                }

                removeTextChangedListener(mTextWatcher);
                // keep the text within the allowed number of characters
                if (isFillable() && properties.template.maxChars > 0) {
                    // Characters are counted without line breaks. With maxChars 5, "abcde" is kept
                    // and "abcdef" is replaced by prevText; both count as full, so the callback
                    // moves on after the spans are updated.
                    if (countCorrectStringLength(text) >= properties.template.maxChars) {
                        if (countCorrectStringLength(text) == properties.template.maxChars) {
                            setText(text);
                            properties.content.text = text;
                        } else {
                            setText(prevText);
                            properties.content.text = prevText;
                        }
                        revertChanges = true;

                    }
                }

                // Cell spans take precedence; otherwise the underline and spell-check spans are
                // rebuilt only when the text grew, and on a deletion the spans already set are
                // left as they are.
                if (!applyTextSpan(AbstractTextTool.this, mTextToolView)) {
                    int previousTextLength = prevText.length();
                    if (editable != null && text.length() > previousTextLength
                            && (isUnderline() || isSpellCheckerEnabled())) {
                        updateUnderline();
                    }
                }
                addTextChangedListener(mTextWatcher);
                // move to the next fillable field once this one is full
                if (setOperation != null && revertChanges) {
                    setOperation.moveToNextFillable();
                }
            }

            // "a\nb" counts as 2, so line breaks added by the Done action do not use up maxChars.
            private int countCorrectStringLength(String text) {
                return text.replaceAll("\n", "").length();
            }
        };
    }

    /**
     * Parses the view text first; if that fails it falls back to the content text with whitespace
     * and commas removed, and drops a leading symbol when the validator names a supported
     * currency. For "$1,234.50" with such a validator the result is 1234.5. A first character
     * outside supportedCurrencies rethrows the first exception, and a remaining non-number throws
     * from the last parse.
     */
    public double getDoubleValue(Context context) throws NumberFormatException {
        double value;
        try {
            value = Double.parseDouble(((TextView) getView(context)).getText().toString());
        } catch (NumberFormatException e) {
            // The pattern matches runs of whitespace followed by commas, so applied to the whole
            // string it removes every whitespace and comma character, for example "1 234,5"
            // becomes "12345".
            String text = getText().replaceAll("\\s*\\,*", "");
            if (isCurrencyText(text)) {
                String currencyValue = text.substring(0, 1);
                if (supportedCurrencies.contains(currencyValue)) {
                    text = text.substring(1);
                } else {
                    throw e;
                }

            }
            value = Double.parseDouble(text);
        }
        return value;
    }

    /**
     * Same fallback as getDoubleValue(Context), but the first attempt parses the stored content
     * text instead of the view text.
     */
    public double getDoubleValue() throws NumberFormatException {
        double value;
        try {
            value = Double.parseDouble(getProperties().getContent().text);
        } catch (NumberFormatException e) {
            String text = getText().replaceAll("\\s*\\,*", "");
            if (isCurrencyText(text)) {
                String currencyValue = text.substring(0, 1);
                if (supportedCurrencies.contains(currencyValue)) {
                    text = text.substring(1);
                } else {
                    throw e;
                }
            }
            value = Double.parseDouble(text);
        }
        return value;
    }

    /**
     * The currency from the old-style data wins; formatSettings.currency is used only when that is
     * empty, and null means the validator names no currency.
     */
    private String getValidatorCurrency(Validator validator) {
        Validator.OldFormat.Data data = getValidatorCurrencyData(validator);
        if (data != null && !TextUtils.isEmpty(data.currency)) {
            return data.currency;
        } else if (validator.formatSettings != null && !TextUtils.isEmpty(validator.formatSettings.currency)) {
            return validator.formatSettings.currency;
        }
        return null;
    }

    /**
     * validator.data takes precedence; oldFormat.data is consulted only when it is null.
     */
    private Validator.OldFormat.Data getValidatorCurrencyData(Validator validator) {
        Validator.OldFormat.Data data = validator.data;
        if (data == null && validator.oldFormat != null) {
            data = validator.oldFormat.data;
        }
        return data;
    }


    /**
     * Checks only that the text is non-empty and that the template's validator names a supported
     * currency; the characters of the text are not examined.
     */
    private boolean isCurrencyText(String text) {
        Validator validator = getProperties().getTemplate().validator;
        if(validator == null)return false;
        String currencyValue = getValidatorCurrency(validator);
    return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(currencyValue)
        && supportedCurrencies.contains(currencyValue);
    }

    /**
     * Prepends the validator's symbol when it appears nowhere in the text: "12" becomes "$12",
     * while "1$2" stays as is.
     */
    private String addCurrencySymbol(String text, Validator validator) {
        if (!isCurrencyText(text)) {
            return text;
        }
        String currencyValue = getValidatorCurrency(validator);
        if (!text.contains(currencyValue)) {
            text = currencyValue + text;
        }
        return text;
    }

    /**
     * Normalizes currency text to the validator's symbol followed by a US-formatted amount with
     * two decimals: "$1234.5" becomes "$1,234.50" and plain "12" becomes "$12.00". A lone symbol
     * returns "" through the labeled break, and text that does not parse, such as "$abc", keeps
     * its characters and gets the symbol back. Non-currency text is returned unchanged.
     */
    protected final String handleCurrencyText(String text, Validator validator) {

        value: if (isCurrencyText(text)) {
            String currencyValue = text.substring(0, 1);
            if (supportedCurrencies.contains(currencyValue)) {
                text = text.substring(1);
            }
            if (text.isEmpty()) {
                break value;
            }
            try {
                BigDecimal bigDecimalText = new BigDecimal(text.replaceAll("\\s*\\,*", ""));
                // The en-US locale fixes comma grouping and a dot decimal separator whatever the
                // device locale; with the digit settings the result always has exactly two
                // decimals and at least one integer digit, so 0.5 becomes 0.50.
                DecimalFormat numberFormat = (DecimalFormat) NumberFormat
                        .getNumberInstance(new Locale("en", "US"));
                numberFormat.applyPattern("#,###,###");
                numberFormat.setMinimumFractionDigits(2);
                numberFormat.setMaximumFractionDigits(2);
                numberFormat.setMinimumIntegerDigits(1);
                text = numberFormat.format(bigDecimalText);
            } catch (Exception e) {
                Log.d("handleCurrencyText", "not valid number");
            }
            text = getValidatorCurrency(validator) + text;
        }

        return text;
    }

    public TextEdit getTextToolView() {
        return mTextToolView;
    }

    /**
     * Many methods use this view without a null check, so it must exist before the style setters,
     * validation or warning checks run; transient keeps it out of serialization.
     */
    protected transient TextToolView mTextToolView;

    /**
     * The source content must be a TextToolContent, since its text is read through a cast.
     */
    @Override
    public void copyContent(Properties properties) throws CantCopyToolException {
        super.copyContent(properties);
        if (!hasContent())
            createDefaultContent();
        setText(((TextToolContent) properties.getContent()).text);
    }

    /**
     * Without a callback the text is reported as not fitting, which makes the watcher undo the
     * edit. Otherwise the tool is normalized, the view's natural size is measured and compared
     * with the overlay space right of and below the view, and on overflow moveUp may make room.
     */
    protected boolean isTextInViewBounds() {
        if (setOperation == null)
            return false;

        boolean isFit;

        normalize(setOperation.getOverlayWidth(), setOperation.getOverlayHeight());
        Point size = mTextToolView.measureView();
        // Fits when the width is at most overlay width minus view x and the height is below
        // overlay height minus view y; an overlay 1000 tall with the view at y 900 rejects a
        // height of 100.
        isFit = !(setOperation != null
                && size.x > (setOperation.getOverlayWidth() - mTextToolView.getX())
                || setOperation != null && size.y >= (int) (setOperation.getOverlayHeight()
                        - mTextToolView.getY()));
        if (!isFit) {
            isFit = moveUp(size);
        }
        return isFit;
    }

    /**
     * Moves the tool up when its height overflows the space below it. The step is the larger of
     * the extra layout height and the font size: with layout 140, view height 120 and font 16 it
     * is 20, so a tool at y 100 moves to 80. When the step is not smaller than the current y,
     * nothing moves and false is returned; when the height is within bounds, true is returned.
     */
    private boolean moveUp(Point size) {
        boolean isFit = true;
        if (setOperation != null
                && size.y >= (int) (setOperation.getOverlayHeight() - mTextToolView.getY())) {

            float delta = Math.max(getHeightOfMultiLineText() - mTextToolView.getHeight(),
                    getFontSize());

            if (delta < getY()) {

                setY(getY() - delta);
                return true;
            } else {

                return false;
            }
        }
        return isFit;
    }

    /**
     * 0 until the view has a layout.
     */
    public int getHeightOfMultiLineText() {
        return mTextToolView.getLayout() == null ? 0 : mTextToolView.getLayout().getHeight();
    }

    public int getWidthOfSingleLineText() {
        return (int) mTextToolView.getPaint().measureText(mTextToolView.getText().toString());
    }

    /**
     * In warning mode overflowing text is kept and flagged. With no layout yet the error is
     * cleared. A single laid-out line counts as full at the template width, several lines at the
     * template height. A full field gets the to_long_field error, is marked activated and invalid,
     * the caret goes to the start, and it turns single-line when the template height fits one
     * line. Otherwise validity comes from the regex, or is reset to true without a validator.
     */
    public void checkForWarning() {
        if (mTextToolView.getLayout() == null) {
            mTextToolView.setError(null);
            return;
        }

        boolean isFilled = mTextToolView.getLayout().getLineCount() == 1
                ? getWidthOfSingleLineText() >= (int) properties.template.width
                : getHeightOfMultiLineText() >= properties.template.height;

        if (!isFilled) {
            if (hasValidatorId()) {
                if (mTextToolView.getText() != null) {
                   isValidationSuccessful = validate(mTextToolView.getText().toString(),
                            getProperties().getTemplate().validator);
                   mTextToolView.setActivated(!isValidationSuccessful);
                }
            } else {
                isValidationSuccessful = true;
                mTextToolView.setActivated(false);
            }
            mTextToolView.setError(null);
        } else {
            if (mTextToolView.getLayout() != null && getPossibleLinesCount() == 1) {
                mTextToolView.setSingleLine();
            }
            isValidationSuccessful = false;
            mTextToolView.setError(mTextToolView.getContext().getResources().getString(R.string.to_long_field));
            mTextToolView.setActivated(true);
            mTextToolView.setSelection(0);
        }
    }

    /*
    returns true if on current view text must be reverted
     */
    private boolean checkClassicBehaviour() {
        // Uses the template's possible line count rather than the view's current lines: a one-line
        // template is full at its width, a taller one at its height.
        boolean result = false;
        if (getPossibleLinesCount() == 1) {
            if (getWidthOfSingleLineText() >= (int) properties.template.width) {
                result = true;
            }
        } else if (getHeightOfMultiLineText() >= properties.template.height) {
            result = true;
        }
        return result;
    }

    /**
     * Only for fillable fields in combo mode. The template size is the minimum; while focused the
     * view may grow to the overlay edge (overlay width minus template x, height minus template y),
     * and when focus leaves it is clamped to the template size, made single-line if one line fits,
     * and scrolled to the start. checkForWarning then reports overflow. The view's parent must be
     * an OverlayView.
     */
    public void checkComboMode(boolean isFocused) {
        if(isFillable() && !TextUtils.isEmpty(properties.template.viewMode) && properties.template.viewMode.equals(TextToolTemplate.ViewMode.COMBO.value)) {
            mTextToolView.setMinWidth((int) properties.template.width);
            mTextToolView.setMinHeight((int) properties.template.height);
            if (isFocused) {
                int overlayWidth = ((OverlayView) mTextToolView.getParent()).getOverlayWidth();
                int overlayHeight = ((OverlayView) mTextToolView.getParent()).getOverlayHeight();
                mTextToolView.setMaxHeight((int) (overlayHeight - properties.template.y));
                mTextToolView.setMaxWidth((int) (overlayWidth - properties.template.x));
                mTextToolView.setActivated(false);
            } else {
                if (mTextToolView.getLayout() != null && getPossibleLinesCount() == 1) {
                    mTextToolView.setSingleLine();
                }
                // view mode combo
                mTextToolView.setMaxWidth((int) properties.template.width);
                mTextToolView.setMaxHeight((int) properties.template.height);
                mTextToolView.setSelection(0);
            }
            checkForWarning();
        }
    }

    /**
     * Fillable tools always use the template width; others use the content width, then the
     * template width, then 0.
     */
    @Override
    public float getWidth() {

        if (isFillable()) {
            return getProperties().getTemplate().width;
        } else if (hasContent()) {
            return getProperties().getContent().width;
        } else if (getProperties().getTemplate() != null) {
            return getProperties().getTemplate().width;
        }
        return 0;
    }

    /**
     * Same order as getWidth: template for fillable tools, then content, then template, then 0.
     */
    @Override
    public float getHeight() {

        if (isFillable()) {
            return getProperties().getTemplate().height;
        } else if (hasContent()) {
            return getProperties().getContent().height;
        } else if (getProperties().getTemplate() != null) {
            return getProperties().getTemplate().height;
        }
        return 0;
    }

    /**
     * Textbox, sticky and fillable tools keep their stored size and go straight to the base
     * normalization. Other tools are measured with the width capped to the overlay space right of
     * content.x, for example 800 minus 200 gives 600, and the measured size is stored in content
     * before the base class runs; at the minimum font size 6 pixels are added to the width.
     */
    @Override
    public void normalize(int zoomWidth, int zoomHeight) {
        if (mTextToolView == null)
            return;

        if (mTextToolView instanceof TextboxTool.TextboxView
                || mTextToolView instanceof StickyTool.StickyView || isFillable()) {

            super.normalize(zoomWidth, zoomHeight);
            return;
        }

        int maxWidth = zoomWidth - (int) (properties.content.x);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(65535, View.MeasureSpec.AT_MOST);
        if (mTextToolView.getLayoutParams() == null) {
            mTextToolView.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mTextToolView.measure(widthMeasureSpec, heightMeasureSpec);
        int computedWidth = mTextToolView.getMeasuredWidth();
        int computedHeight = mTextToolView.getMeasuredHeight();

        if (getFontSize() == MIN_FONT_SIZE) {
            computedWidth += MIN_FONT_SIZE_PADDING;
        }

        properties.content.height = computedHeight;
        properties.content.width = computedWidth;

        super.normalize(zoomWidth, zoomHeight);
    }

    /**
     * Empty text counts as valid. Otherwise the text fails when the view shows an error or, with a
     * validator, when the whole text does not match its regexExpression, since String.matches
     * needs a full match.
     */
    @Override
    public boolean validate(String value, Validator validator) {
        if (TextUtils.isEmpty(value))
            return true;
        return !(mTextToolView.hasError() || validator != null && !value.matches(validator.regexExpression));
    }

    /**
     * Estimates how many lines fit the template height from the baseline of the first line: height
     * 60 with a baseline at 20 gives 3. onPreDraw is called first so the view builds its layout
     * before the baseline is read.
     */
    private int getPossibleLinesCount() { // alternative getLineCount
        Rect bounds = new Rect();
        mTextToolView.getPaint().getTextBounds("A", 0, 1, bounds);
        mTextToolView.onPreDraw();
        int lineHeight = (mTextToolView.getLayout().getLineBaseline(0));
        return (int) (properties.template.height / lineHeight);
    }

    /**
     * Validation is needed only when content exists and the template names a validator.
     */
    public boolean needToValidate() {
        return hasContent() && hasValidatorId();
    }

    /**
     * Warning mode, and combo mode while unfocused, go through checkForWarning so overflow is
     * reported too; all other cases check only the regex and mark the tool's view activated on
     * failure.
     */
    public void validate() {
        if (!TextUtils.isEmpty(properties.template.viewMode) && (properties.template.viewMode.equals(TextToolTemplate.ViewMode.WARNING.value)
                || properties.template.viewMode.equals(TextToolTemplate.ViewMode.COMBO.value) && !mTextToolView.hasFocus())) {
            checkForWarning();
        } else {
            if (mTextToolView.getText() != null) {
                Validator validator = getProperties().getTemplate().validator;
                isValidationSuccessful = validate(mTextToolView.getText().toString(), validator);
                if (getView() != null) {
                    getView().setActivated(!isValidationSuccessful);
                }
            }
        }

    }

    /**
     * Applies only to the "number" subtype with text and at least one bound; anything else passes.
     * When the validator names a supported currency the first character is dropped; commas are
     * removed for currency or US format; for EU format dots are removed and the comma becomes the
     * decimal point, so "1.234,5" parses as 1234.5. The value must be at least min and at most max
     * where set: "50" passes min "10" and max "100".
     */
    public boolean validateMaxAndMinValue() {
        String type = getSubtype();
        if (type.equals("number") && !TextUtils.isEmpty(getText())
                && (!TextUtils.isEmpty(properties.template.min)
                        || !TextUtils.isEmpty(properties.template.max))) {
            // Double.MIN_VALUE marks a failed parse; it remains only when parseDouble threw, and
            // the method then returns false.
            double value = Double.MIN_VALUE;
            String text = getText();
            try {
                boolean isCurrency = isCurrencyText(text);
                if (isCurrency) {
                    text = text.substring(1);
                }
                if (isCurrency || properties.template.isUSFormat()) {
                    text = text.replaceAll(",", "");
                }
                if (properties.template.isEUFormat()) {
                    text = text.replaceAll("\\.", "");
                    text = text.replace(",", ".");
                }
                value = Double.parseDouble(text);
            } catch (NumberFormatException e) {

            }
            if (value == Double.MIN_VALUE) {
                return false;
            }
            boolean isValid = !(!TextUtils.isEmpty(properties.template.min)
                    && !(value >= Double.parseDouble(properties.template.min)));

            return !TextUtils.isEmpty(properties.template.max) ? isValid && (
                    value <= Double.parseDouble(
                            properties.template.max)) : isValid;
        } else {
            return true;
        }
    }
}
