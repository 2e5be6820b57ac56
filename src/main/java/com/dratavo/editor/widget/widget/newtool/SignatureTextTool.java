/*
 * Shows a typed signature as an Android text view drawn with a cursive font loaded from the app's
 * assets, optionally paired with a date stamp. Static build methods create the tool from screen
 * coordinates, from an editing Operation, or from a saved protocol Signature, and all keep text,
 * font and geometry in the properties' content object. getView(Context) lazily creates the view
 * and must run before the methods that use it without a null check, such as setSize, updateColor
 * and getContentRect. Font steps come from the shared sorted size table of AbstractTextTool, and
 * normalize keeps the corrected position inside the page bounds.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.dratavo.common_uses.data.UserDataPreferenceHelper;
import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.common_uses.tools.Operation;
import com.dratavo.editor.widget.widget.tool.DateStamp;
import com.dratavo.editor.widget.widget.tool.DateStampInterface;
import com.dratavo.protocol.Signature;

import java.util.Arrays;

public class SignatureTextTool extends Tool implements DateStampInterface,
    SignatureSizeNormalizator {

    public static final String SUBTYPE = "text";

    public static final String PATH_FONT_FAMILY = "fonts/Jellyka CuttyCupcakes.ttf";
    public static final String FONT_FAMILY = "Jellyka CuttyCupcakes";

    public static final float MINIMAL_FONT_SIZE = 9.f;
    public static final float DEFAULT_FONT_SIZE = 24.f;
    public static final float WIDTH = -1.f;

    public long systemId;

    /**
     * If true the instance is casted from the gallery
     */
    private boolean isGallery;

    /**
     * Marked transient so the view and stamp stay out of serialization; afterwards
     * getView(Context) creates a fresh view and checkAndCreateDateStamp may rebuild the stamp from
     * the stored date string.
     */
    private transient TextView signatureTextView;
    private transient DateStamp dateStamp;
    private DateStampHelper dateStampHelper;

    /**
     * Holds the type tags and the content object (text, font size, position, size, date string)
     * that the getters here read.
     */
    private SignatureTextToolProperties properties;

    /**
     * Display position: the stored x/y shifted by a font-size-dependent offset, then clamped to
     * the page in normalize.
     */
    private float correctX, correctY;

    /**
     * Measured view size from updateWidthHeight, used for page clamping and for the view's layout
     * params.
     */
    private float correctWidth, correctHeight;

    private final String TAG = "TextSign";

    /**
     * Overwrites whatever type and subType the passed properties carry, so every instance is
     * tagged as a text signature.
     */
    public SignatureTextTool(final SignatureTextToolProperties properties) {
        this.properties = properties;
        this.properties.type = "signature";
        this.properties.subType = SUBTYPE;
    }

    /**
     * Mutates and returns the same prototype: the given content replaces the prototype's content,
     * then its position and size are overwritten from the template, so any geometry already in
     * that content is lost.
     */
    public static SignatureTextTool fill(final SignatureTextTool prototype,
                                         final SignatureTextToolContent signatureTextToolContent) {
        final SignatureTextToolProperties signatureTextToolProperties = prototype.getProperties();

        signatureTextToolProperties.content = signatureTextToolContent;
        signatureTextToolProperties.content.width
            = signatureTextToolProperties.getTemplate().width;
        signatureTextToolProperties.content.height
            = signatureTextToolProperties.getTemplate().height;
        signatureTextToolProperties.content.x
            = signatureTextToolProperties.getTemplate().x;
        signatureTextToolProperties.content.y
            = signatureTextToolProperties.getTemplate().y;

        return prototype;
    }

    /**
     * Initiate a signature tool
     *
     * @param x horizontal position
     * @param y vertical position
     * @return SignatureTool
     */
    public static SignatureTextTool build(final int x, final int y, final SignatureTextToolContent content) {
        final SignatureTextToolProperties properties = new SignatureTextToolProperties();
        properties.element = new Id(0L);
        properties.type = "signature";
        properties.subType = SUBTYPE;
        // The caller's content object is stored as is and its x and y are overwritten, so the
        // caller's reference sees the new position too.
        properties.content = content;
        properties.content.x = x;
        properties.content.y = y;

        final SignatureTextTool tool = new SignatureTextTool(properties);
        tool.id = new Id(properties.element);
        return tool;
    }

    /**
     * The operation's properties must be SignatureTextToolProperties or the casts throw
     * ClassCastException; only text, font size and family are copied, position and size are not
     * set here, and the content id comes from the operation's temporary id.
     */
    public static SignatureTextTool build(final Operation operation) {
        final SignatureTextToolProperties signatureTextToolProperties
            = new SignatureTextToolProperties();
        signatureTextToolProperties.element = new Id(0L);
        signatureTextToolProperties.content = new SignatureTextToolContent();
        signatureTextToolProperties.content.text
            = ((SignatureTextToolProperties) operation.properties).text;
        signatureTextToolProperties.content.fontSize
            = ((SignatureTextToolProperties) operation.properties).fontSize;
        signatureTextToolProperties.content.fontFamily
            = ((SignatureTextToolProperties) operation.properties).fontFamily;
        signatureTextToolProperties.content.subType = SUBTYPE;
        signatureTextToolProperties.content.id = operation.getTmpId();

        final SignatureTextTool tool = new SignatureTextTool(signatureTextToolProperties);
        tool.id = new Id(0L);
        return tool;
    }

    /**
     * Marks the tool as coming from the gallery and copies size, font, text and id from the
     * signature; position is not set here.
     */
    public static SignatureTextTool build(final Signature signature) {
        final SignatureTextToolProperties properties = new SignatureTextToolProperties();
        properties.createNewContent();
        properties.element = new Id(0L);
        properties.content.width = signature.width;
        properties.content.height = signature.height;
        properties.content.fontFamily = signature.fontFamily;
        properties.content.fontSize = signature.fontSize;
        properties.content.text = signature.text;
        properties.content.id = signature.id;

        final SignatureTextTool tool = new SignatureTextTool(properties);
        tool.id = new Id(0L);
        tool.isGallery = true;
        return tool;
    }

    /**
     * Besides returning the size, it writes it into the static AbstractTextTool.defaultContent,
     * changing it for every reader of that object.
     */
    @SuppressWarnings("PMD.UnnecessaryCaseChange")
    public float getNextFontSize() {
        // Arrays.binarySearch requires the table sorted ascending. A size found at index i gives
        // i+1, capped at the last entry. A missing size yields -(insertion point)-1; the increment
        // turns that into -(insertion point) and its absolute value picks the first larger entry,
        // e.g. insertion point 3 gives -4, then -3, then index 3. Insertion point 0 becomes index
        // 0 directly, and one past the end is capped at the last entry.
        int index = Arrays.binarySearch(AbstractTextTool.fonts, getProperties()
            .content.fontSize);

        if (index >= AbstractTextTool.fonts.length - 1) {
            index = AbstractTextTool.fonts.length - 1;
        } else {
            index++;
        }

        if (index < 0) {
            index = Math.min(Math.abs(index), AbstractTextTool.fonts.length - 1);
        }

        AbstractTextTool.defaultContent.fontSize = AbstractTextTool.fonts[index];
        return AbstractTextTool.defaultContent.fontSize;
    }

    public float getPreviousFontSize() {
        // An exact match at index i steps to i-1, stopping at 0; a size missing from the table
        // gives a negative search result, which selects index 0, the smallest size.
        int index = Arrays.binarySearch(AbstractTextTool.fonts, getProperties()
            .content.fontSize);

        if (index < 1) {
            index = 0;
        } else {
            index--;
        }

        AbstractTextTool.defaultContent.fontSize = AbstractTextTool.fonts[index];
        return AbstractTextTool.defaultContent.fontSize;
    }

    /**
     * Update the text size of the tool to fit it's original size
     */
    public void fitTextSize() {
        // Without a view there is no Paint to measure with, so nothing changes.
        if (signatureTextView != null) {
            // First caps the font at the box height, e.g. height 18 with font 24 sets 18.
            if (getHeight() < getFontSize()) {
                setFontSize(getHeight());
            }

            // The paint already carries any size just set, since setFontSize pushes it into the
            // view.
            Paint paint = signatureTextView.getPaint();

            if (properties.content != null) {
                // Get the displayed string's width
                final float textWidth = paint.measureText(properties.content.text);

                final float targetWidth = getWidth();

                // Calculate the zoom Coefficient
                final float zoomCoefficient = targetWidth / textWidth;

                // Set the zoomed text size
                if (zoomCoefficient < 1.f) {
                    // Example: box width 100 and text measuring 200 px at size 24 gives a ratio of
                    // 0.5, so the size becomes 12; results under 9 are raised to
                    // MINIMAL_FONT_SIZE. Empty text measures 0, the ratio is infinite and the size
                    // stays.
                    setFontSize(Math.max(zoomCoefficient * paint.getTextSize(), MINIMAL_FONT_SIZE));
                }
            }
        }
    }

    /**
     * Update displayed text
     */
    public void updateText() {
        if (signatureTextView != null) {
            signatureTextView.setText(properties.content.text);
        }
    }

    @Override
    public View getView(final Context context) {
        // The view is created once and reused by later calls.
        if (signatureTextView == null) {
            signatureTextView = new AppCompatTextView(context) {
            };

            // Must follow the assignment above, since the stamp code reads the view's context.
            checkAndCreateDateStamp();

            signatureTextView.setText(properties.content != null && properties.content.text != null ?
                properties.content.text : "");

            final Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
                PATH_FONT_FAMILY);
            signatureTextView.setTypeface(typeFace);

            // The corrected position is computed on creation only when visible; otherwise it waits
            // for normalize.
            if (isVisible()) {
                correctX = calculateCorrectX();
                correctY = calculateCorrectY();
            }
        }

        signatureTextView.setFocusable(true);
        signatureTextView.setFocusableInTouchMode(true);

        if (isVisible()) {
            // Display size only: a stored size outside 9..24 shows at 24 (30 and 5 both give 24),
            // while the content keeps its own value.
            final float size = (getFontSize() < MINIMAL_FONT_SIZE
                || getFontSize() > DEFAULT_FONT_SIZE) ?
                DEFAULT_FONT_SIZE : getFontSize();
            signatureTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            signatureTextView.setText(properties.content != null && properties.content.text != null ?
                properties.content.text : "");
        }

        updateVisibility(signatureTextView);

        // The tag lets code holding only the view get back to this tool.
        signatureTextView.setTag(this);

        return signatureTextView;
    }

    /**
     * When no stamp object exists but the content holds a non-empty date, the stamp is rebuilt if
     * SignatureCurveTool allows stamps for this context. Otherwise, with a non-zero
     * signature-stamp preference, a missing stamp is created unless the date is exactly empty, and
     * an existing one is refreshed through its helper. Requires signatureTextView to be set.
     */
    private void checkAndCreateDateStamp() {
        if ((!isDate() && !"".equals(getDate()) && getDate() != null)) {
            if (SignatureCurveTool.checkAllowDateStamp(signatureTextView.getContext())) {
                createDateStamp();
            }
        } else if (UserDataPreferenceHelper.getInstance(signatureTextView.getContext())
            .getSignatureStamp() != 0) {
            if (dateStamp == null && !"".equals(getDate())) {
                createDateStamp();
            } else if (dateStampHelper != null) {
                dateStampHelper.updateDateStamp();
            }
        }

        signatureTextView.invalidate();
    }

    /**
     * Reads content without a null check, unlike getDate and getFontSize.
     */
    public String getText() {
        return properties.content.text;
    }

    @Override
    public View getView() {
        // Only refreshes the stamp; returns null until getView(Context) has created the view.
        if (signatureTextView != null) {
            checkAndCreateDateStamp();
        }
        return signatureTextView;
    }

    @Override
    public String getDate() {
        // Returns an empty string when there is no content, but can still return null from the
        // content's field.
        if (properties.content != null) {
            return properties.content.dateStamp;
        }
        return "";
    }

    @Override
    public void setDate(final String newDate) {
        if (properties.content != null) {
            properties.content.dateStamp = newDate;
        }
    }

    /**
     * Shifts the box as the size changes; the constant terms cancel, so Y moves by 0.6823437 and X
     * by 0.03125 per unit of size change. Example: 24 to 28 gives topYShift 2.73 and leftXShift
     * 0.125, so Y drops by 2.73 and X by 0.125. Uses the view without a null check.
     */
    public void setSize(final float size) {
        final float topYShift = (49.12875f
            + (-0.6823437f) * getFontSize())
            - ((49.12875f
            + (-0.6823437f) * size));
        setY(getY() - topYShift);
        final float leftXShift = (2.25f
            + (-0.03125f) * getFontSize())
            - (2.25f
            + (-0.03125f) * size);
        setX(getX() - leftXShift);
        setFontSize(size);

        signatureTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public SignatureTextToolProperties getProperties() {
        return properties;
    }

    @Override
    public void clearTool() {
        // Removes the stamp through deleteTool first, then blanks the text in content and view, so
        // hasContent turns false.
        deleteTool();

        if (properties != null && properties.content != null) {
            properties.content.text = "";
        }

        if (signatureTextView != null) {
            signatureTextView.setText("");
        }
    }

    @Override
    public boolean hasContent() {
        // TextUtils.isEmpty treats null and empty text alike.
        return super.hasContent() && !TextUtils.isEmpty(getText());
    }

    @Override
    public void normalize(final int width, final int height) {
        if (isFillable()) {
            // Re-applies the current geometry through the setters, then shrinks the font to the
            // box and moves the stamp.
            setWidth(getWidth());
            setHeight(getHeight());
            setX(getX());
            setY(getY());
            fitTextSize();
            if (isDate()) {
                dateStampHelper.setDateStampPosition();
            }
            return;
        }

        // Empty text leaves nothing to position.
        if (!hasContent()) {
            return;
        }

        if (signatureTextView != null) {
            // The minimum width of one text-size unit and the 3 px padding are set before
            // measuring so they count in the measured size.
            final int minSize = (int) signatureTextView.getTextSize();
            signatureTextView.setMinimumWidth(minSize);
            signatureTextView.setPadding(3, 3, 3, 3);
        }

        correctX = calculateCorrectX();
        correctY = calculateCorrectY();

        correctWidth = getWidth();
        correctHeight = getHeight();

        // Replaces correctWidth/Height with measured values and also makes sure layout params
        // exist before they are written below.
        updateWidthHeight();

        // Offset between display and stored position, kept so the stored position follows the
        // clamped display position.
        final float deltaX = correctX - getX();
        final float deltaY = correctY - getY();

        // Clamps into [0, page - size], with the max applied last so an oversize box pins to 0.
        // Example: page width 600, box 200, correctX 450 becomes 400, and with deltaX 3 the stored
        // x becomes 397.
        correctX = Math.min(width - correctWidth, correctX);
        correctY = Math.min(height - correctHeight, correctY);
        correctX = Math.max((float) 0, correctX);
        correctY = Math.max((float) 0, correctY);

        setX(correctX - deltaX);
        setY(correctY - deltaY);

        if (signatureTextView != null) {
            signatureTextView.getLayoutParams().width = (int) getCorrectWidth();
            signatureTextView.getLayoutParams().height = (int) getCorrectHeight();

            signatureTextView.setX(getCorrectX());
            signatureTextView.setY(getCorrectY());

            signatureTextView.requestLayout();
        }

        if (isDate()) {
            dateStampHelper.setDateStampPosition();
        }
    }

    public void updateWidthHeight() {
        if (signatureTextView != null && hasContent()) {
            if (signatureTextView.getLayoutParams() == null) {
                signatureTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // AT_MOST with 65535 lets the view wrap its content with a very large upper bound.
            final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(65535, View.MeasureSpec.AT_MOST);
            final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(65535, View.MeasureSpec.AT_MOST);
            signatureTextView.measure(widthMeasureSpec, heightMeasureSpec);

            // WIDTH.
            final int newWidth = signatureTextView.getMeasuredWidth();
            // HEIGHT.
            final int newHeight = signatureTextView.getMeasuredHeight();

            // The measured size goes to both the tool geometry and the correct fields.
            setWidth((float) newWidth);
            setHeight((float) newHeight);
            correctWidth = newWidth;
            correctHeight = newHeight;
        }
    }

    /**
     * A piecewise linear factor by size band, times the font size, is added to x and truncated to
     * int. Example: size 24 gives factor 0.1076 and offset 2.58, so x 100 gives 102. Sizes between
     * bands, such as 26, 50, above 72 or below 8, get factor 0 and no shift.
     */
    private int calculateCorrectX() {
        float result = 0.f;

        if (getFontSize() <= 72.f && getFontSize() >= 52.f) {
            result = getFontSize() * -0.00065f + 0.0738f;
        } else if (getFontSize() <= 48.f && getFontSize() >= 28.f) {
            result = getFontSize() * -0.0013333333f + 0.10933334f;
        } else if (getFontSize() <= 24.f && getFontSize() >= 8.f) {
            result = getFontSize() * -0.0089f + 0.3212f;
        }
        return (int) (getX() + getFontSize() * result);
    }

    /**
     * Factor 0.07 for 28..48 and 52..72, e.g. size 40 moves up 2.8; within 8..24 it grows with
     * size, e.g. 24 gives 0.056 and offset 1.344, so y 100 gives 98 after truncation.
     */
    public int calculateCorrectY() {
        float result = 0.f;
        if (getFontSize() <= 72.f && getFontSize() >= 52.f) {
            result = 0.07f;
        } else if (getFontSize() <= 48.f && getFontSize() >= 28.f) {
            result = 0.07f;
        } else if (getFontSize() <= 24.f && getFontSize() >= 8.f) {
            result = getFontSize() * 0.0035f - 0.028f;
        }
        return (int) (getY() - getFontSize() * result);
    }

    /**
     * Requires content; the view gets the size in pixel units.
     */
    public void setFontSize(float fontSize) {
        properties.content.fontSize = fontSize;

        if (signatureTextView != null) {
            signatureTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
    }

    public float getFontSize() {
        // Falls back to the properties' own fontSize when there is no content.
        if (properties.content != null) {
            return properties.content.fontSize;
        }
        return properties.fontSize;
    }

    @Override
    public void switchDateStamp() {
        // Toggles: a missing stamp is created and refreshed, an existing one is removed with its
        // view.
        if (dateStamp == null) {
            createDateStamp();
            // Without a view no stamp was made.
            if (dateStamp != null) dateStampHelper.updateDateStamp();
        } else {
            removeDateStamp(true);
        }
    }

    @Override
    public void removeDateStamp(final boolean removeFromContainer) {
        if (dateStampHelper != null) {
            dateStampHelper.removeDateStamp(removeFromContainer);
        }
        dateStamp = null;
        // Blanks the stored date only when set, so null stays null; isDate turns false because it
        // checks the stamp object.
        if (properties.content != null && properties.content.dateStamp != null) {
            properties.content.dateStamp = "";
        }
    }

    public void createDateStamp() {
        // need generate date here
        if (signatureTextView != null) {
            // Keeps an existing date; only a null or empty one gets a freshly generated string.
            if ("".equals(getDate()) || getDate() == null) {
                setDate(DateStampHelper.getDateStampAsString());
            }
            dateStamp = new DateStamp(signatureTextView.getContext(), getDate());
            dateStampHelper = new DateStampHelper(dateStamp, this);
        }
    }

    @Override
    public boolean isDate() {
        // Reflects whether a stamp object exists, not whether a date string is stored.
        return getProperties().content != null && dateStamp != null;
    }

    @Override
    public RectF getContentRect() {
        // The view can be wider than the drawn text, so the width is limited to the text bounds.
        Rect rect = new Rect();
        // The hit rect is in the parent's coordinates.
        signatureTextView.getHitRect(rect);

        Rect bounds = new Rect();
        signatureTextView.getPaint().getTextBounds(getText(), 0, getText().length(), bounds);

        int viewWidth = Math.min(bounds.right, signatureTextView.getWidth());

        RectF rectF = new RectF(rect);
        rectF.right = rectF.left + viewWidth;
        // bounds.bottom is how far the glyphs reach below the baseline, so the bottom is raised by
        // that amount; the right edge sits at left plus the smaller of text bounds right and view
        // width, e.g. 180 for a 300 px view.
        rectF.bottom = rectF.bottom - bounds.bottom;
        return rectF;
    }

    @Override
    public float getCorrectX() {
        return correctX;
    }

    @Override
    public float getCorrectY() {
        return correctY;
    }

    @Override
    public float getCorrectHeight() {
        return correctHeight;
    }

    @Override
    public int getColorFilled() {
        // Reads content without a null check.
        return getColorInt(properties.content.fontColor);
    }

    @Override
    public void updateColor(final String pdfColor, final Context context) {
        // Only the view's color changes; the content's fontColor and the context are left
        // untouched.
        signatureTextView.setTextColor(getColorInt(pdfColor));
    }

    @Override
    public float getCorrectWidth() {
        return correctWidth;
    }

    @Override
    public void increaseTool(final float pageWidth, final float pageHeight) {
        // The page size is ignored; the font steps to the next table size and setSize shifts the
        // box.
        setSize(getNextFontSize());
    }

    @Override
    public void decreaseTool(final float pageWidth, final float pageHeight) {
        setSize(getPreviousFontSize());
    }

    @Override
    public void normalizeSize() {
    }

    @Override
    public boolean getCondition(final String value) {
        // value is ignored.
        return isVisible() && hasContent();
    }

    @Override
    public void deleteTool() {
        super.deleteTool();
        // After the base removal the stamp view is also taken out of its container.
        if (dateStampHelper != null) {
            dateStampHelper.removeDateStamp(true);
        }
    }

    @Override
    public DefaultsSetting.DefaultsContainer getDefaultsForSaving() {
        return null; // no defaults to save
    }
}
