/*
 * Draws a signature stored as curves of x,y control points, and keeps its placement, size and
 * optional date stamp in step with its properties. The static build methods fill a
 * SignatureCurveToolProperties from drawn content, a saved Signature or an Operation, and the
 * constructor forces type "signature" and subtype "curve". getView creates a SignatureCurveView
 * once and reuses it; its drawable scales every curve from the line bounds into the available box,
 * and centres it in gallery mode. normalize clamps the box to a parent area, normalizeSize fits it
 * to the signature's aspect ratio, and increaseTool and decreaseTool step its size by SIZE_DELTA
 * and push the new box into the view's layout. Date stamp state is shared between dateStamp,
 * dateStampHelper and content.dateStamp.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dratavo.common_uses.data.UserDataPreferenceHelper;
import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.common_uses.tools.Operation;
import com.dratavo.editor.widget.widget.tool.DateStamp;
import com.dratavo.editor.widget.widget.tool.DateStampInterface;
import com.dratavo.protocol.Curve;
import com.dratavo.protocol.Signature;

public class SignatureCurveTool extends Tool implements DateStampInterface, SignatureSizeNormalizator {

    public static final String TAG = "SignatureCurveTool";
    public static final String SUBTYPE = "curve";

    public static final int DEFAULT_THICKNESS = 6;
    /**
     * Height cap used by normalizeSize when the tool is not fillable and the signature's line
     * bounds are taller than this.
     */
    public static final float MAX_HEIGHT_FROM_GALLERY = 35.0f;

    public static final int BLACK = 0xFF000000;
    public static final int BLUE = 0xFF0000FF;
    public static final int RED = 0xFFFF0000;
    public static final int PADDING_BORDER = 0;

    /**
     * Amount that increaseTool and decreaseTool add to or remove from the longer side; the shorter
     * side changes by this divided or multiplied by the width-to-height ratio.
     */
    public final int SIZE_DELTA = 6;
    private SignatureCurveToolProperties properties;
    /**
     * Position and size computed by normalize, returned by the getCorrect getters: the content
     * size (or the template's when content is 0), with the position clamped into the parent.
     */
    private float correctWidth;
    private float correctHeight;
    private float correctX;
    private float correctY;
    /**
     * Extra shift added to every drawn point; normalize resets both to zero.
     */
    private float offsetX, offsetY;
    /**
     * ORed into each parsed curve colour, so a six-digit hex value always gets a full alpha byte.
     */
    public int FILL_COLOR_DEFAULT_VALUE = 0xff000000;

    /**
     * Created by getView(Context); increaseTool, decreaseTool, getContentRect and
     * checkAndCreateDateStamp use it directly, so that call must come first.
     */
    private transient SignatureCurveView signatureCurveView;
    private transient DateStamp dateStamp;

    /**
     * Shared by all instances: setColor writes the chosen colour here, and getColor falls back to
     * it when there are no curves and no content colour.
     */
    public static SignatureCurveToolSetting defaultContent = new SignatureCurveToolSetting();

    /**
     * Always allows a stamp; the context is not read.
     */
    public static boolean checkAllowDateStamp(Context context) {
        return true;
    }

    /**
     * Attaches content to an existing tool; the content's position and size are then replaced by
     * the template's values.
     */
    public static SignatureCurveTool fill(SignatureCurveTool tool, SignatureCurveToolContent content) {
        SignatureCurveToolProperties properties = tool.getProperties();
        properties.content = content;
        properties.content.width = properties.getTemplate().width;
        properties.content.height = properties.getTemplate().height;
        properties.content.x = properties.getTemplate().x;
        properties.content.y = properties.getTemplate().y;
        return tool;
    }

    /**
     * Builds a tool for freshly drawn content placed at (x, y); width, height and curves stay as
     * the content carries them.
     */
    public static SignatureCurveTool build(int x, int y, SignatureCurveToolContent content) {
        SignatureCurveToolProperties properties = new SignatureCurveToolProperties();
        properties.element = new Id(0L);
        properties.type = "signature";
        properties.subType = "curve"; // default - curve
        properties.content = content;
        properties.content.x = x;
        properties.content.y = y;


        SignatureCurveTool tool = new SignatureCurveTool(properties);
        tool.id = new Id(properties.element);
        return tool;
    }

    /**
     * Builds a gallery preview from a saved Signature. The colour comes from the first curve, so
     * at least one curve is needed, and isGallery both skips date stamps and switches drawing to
     * fit-and-centre mode.
     */
    public static SignatureCurveTool build(Signature signature) {
        SignatureCurveToolProperties properties = new SignatureCurveToolProperties();
        properties.element = new Id(0L);
        properties.content = new SignatureCurveToolContent();
        properties.content.width = signature.width;
        properties.content.height = signature.height;
        properties.content.curves = signature.curves;
        properties.content.color = signature.curves[0].color;
        properties.content.id = signature.id;
        SignatureCurveTool signatureCurveTool = new SignatureCurveTool(properties);
        signatureCurveTool.id = new Id(0L);
        signatureCurveTool.isGallery = true;
        return signatureCurveTool;
    }

    /**
     * Rebuilds a tool from an operation whose properties must be SignatureCurveToolProperties; the
     * operation's temporary id becomes the content id and the colour comes from the first curve.
     */
    public static SignatureCurveTool build(Operation operation) {
        SignatureCurveToolProperties properties = new SignatureCurveToolProperties();
        properties.element = new Id(0L);
        properties.content = new SignatureCurveToolContent();
        properties.content.width = ((SignatureCurveToolProperties) operation.properties).width;
        properties.content.height = ((SignatureCurveToolProperties) operation.properties).height;
        properties.content.curves = ((SignatureCurveToolProperties) operation.properties).curves;
        properties.content.color = ((SignatureCurveToolProperties) operation.properties).curves[0].color;
        properties.content.id = operation.getTmpId();
        properties.subType = "curve";
        properties.content.subType = "curve";

        SignatureCurveTool signatureCurveTool = new SignatureCurveTool(properties);
        signatureCurveTool.id = new Id(0L);

        return signatureCurveTool;
    }

    private boolean isGallery;

    private DateStampHelper dateStampHelper;

    /**
     * Type and subtype are forced here, so every instance reports signature/curve whatever the
     * passed properties held.
     */
    public SignatureCurveTool(SignatureCurveToolProperties properties) {
        this.properties = properties;
        this.properties.type = "signature";
        this.properties.subType = "curve";
    }

    /**
     * A tool with a stored date but no stamp always gets one, since checkAllowDateStamp returns
     * true. Otherwise the user's signature-stamp preference must be non-zero: a null date with no
     * stamp creates one, while an existing helper just refreshes its stamp. An empty date with no
     * stamp creates nothing. The view is invalidated afterwards so it redraws.
     */
    private void checkAndCreateDateStamp() {
        if (isDate() || "".equals(getDate()) || getDate() == null) {
            if (UserDataPreferenceHelper.getInstance(signatureCurveView.getContext()).getSignatureStamp() != 0) {
                if (dateStamp == null && !"".equals(getDate()))
                    createDateStamp();

                else if (dateStampHelper != null)
                    dateStampHelper.updateDateStamp();
            }

        } else if (checkAllowDateStamp(signatureCurveView.getContext()))
            createDateStamp();

        signatureCurveView.invalidate();
    }

    /**
     * Each call reapplies the date-stamp check (skipped for gallery tools), visibility, and the
     * tag that maps the view back to this tool.
     */
    public SignatureCurveView getView(Context context) {
        if (signatureCurveView == null) signatureCurveView = new SignatureCurveView(context);

        if (!isGallery) {
            checkAndCreateDateStamp();
        }

        updateVisibility(signatureCurveView);
        signatureCurveView.setTag(this);

        return signatureCurveView;
    }


    /**
     * Returns null until getView(Context) has created the view; after that it rechecks the date
     * stamp like the other overload.
     */
    @Override
    public View getView() {
        if (signatureCurveView != null && !isGallery)
            checkAndCreateDateStamp();

        return signatureCurveView;
    }


    /**
     * Returns "" without content, but passes through whatever content.dateStamp holds, which is
     * why callers test both "" and null.
     */
    public String getDate() {
        return properties.content == null ? "" : properties.content.dateStamp;
    }

    public SignatureCurveToolProperties getProperties() {
        return properties;
    }

    @Override
    public DefaultsSetting.DefaultsContainer getDefaultsForSaving() {
        return defaultContent.saveContent(SignatureCurveToolSetting.SETTINGS_ID);
    }

    /**
     * Size comes from the content, or from the template when a content side is 0. The position is
     * clamped so the box ends inside the parent, then to at least 0; e.g. x 900 with width 200 in
     * a 1000-wide parent gives min(800, 900) = 800. If the box is wider than the parent, the max
     * step wins and x becomes 0.
     */
    @Override
    public void normalize(int widthParent, int heightParent) {
        // Fillable tools first get a layout from the current size and position.
        if (isFillable() && signatureCurveView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) getWidth(), (int) getHeight());
            signatureCurveView.setLayoutParams(params);
            signatureCurveView.setX(getX());
            signatureCurveView.setY(getY());
            signatureCurveView.requestLayout();
        }
        correctX = getX();
        correctY = getY();
        offsetX = 0;
        offsetY = 0;
        correctWidth = properties.content != null && properties.content.width != 0 ? properties.content.width : (properties.template != null ? properties.template.width : 0);
        correctHeight = properties.content != null && properties.content.height != 0 ? properties.content.height : (properties.template != null ? properties.template.height : 0);

        float deltaX = correctX - getX();
        float deltaY = correctY - getY();

        correctX = Math.min(widthParent - correctWidth, correctX);
        correctY = Math.min(heightParent - correctHeight, correctY);

        correctX = Math.max(0, correctX);
        correctY = Math.max(0, correctY);


        // Only tools with curves take the clamped position and size.
        if (hasContent()) {
            setX(correctX - deltaX);
            setY(correctY - deltaY);
            setHeight(correctHeight);
            setWidth(correctWidth);
        }

        // Layout params are rebuilt from the final size whether or not the box changed.
        if (signatureCurveView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) getWidth(), (int) getHeight());
            signatureCurveView.setLayoutParams(params);
        }

        // The stamp is repositioned last, after the tool's new box is set.
        if (isDate()) dateStampHelper.setDateStampPosition();

    }


    /**
     * @return bounds of the signature without paddings
     */
    private RectF getLineBounds() {

        RectF rectF = new RectF();

        // Each curve is a flat array of x,y pairs, and each point is widened by half the stroke on
        // every side so thick lines stay inside. The first curve seeds the rectangle and later
        // ones only extend it; e.g. a single point (10, 20) with lineWidth 4 gives left 8, top 18,
        // right 12, bottom 22.
        for (int index = 0; index < getCurves().length; index++) {

            Curve curve = getCurves()[index];
            if (curve.controlPoints.length >= 2) {
                if (index == 0) {
                    rectF.left = curve.controlPoints[0] - curve.lineWidth / 2.0f;
                    rectF.top = curve.controlPoints[1] - curve.lineWidth / 2.0f;
                    rectF.right = curve.controlPoints[0] + curve.lineWidth / 2.0f;
                    rectF.bottom = curve.controlPoints[1] + curve.lineWidth / 2.0f;
                } else {
                    rectF.left = Math.min(rectF.left, curve.controlPoints[0] - curve.lineWidth / 2.0f);
                    rectF.top = Math.min(rectF.top, curve.controlPoints[1] - curve.lineWidth / 2.0f);
                    rectF.right = Math.max(rectF.right, curve.controlPoints[0] + curve.lineWidth / 2.0f);
                    rectF.bottom = Math.max(rectF.bottom, curve.controlPoints[1] + curve.lineWidth / 2.0f);
                }

                // j stays one past i so each pass reads one x,y pair; an odd trailing value is not
                // read.
                for (int i = 2, j = 3; j < curve.controlPoints.length; i = i + 2, j = j + 2) {

                    rectF.left = Math.min(rectF.left, curve.controlPoints[i] - curve.lineWidth / 2.0f);
                    rectF.top = Math.min(rectF.top, curve.controlPoints[j] - curve.lineWidth / 2.0f);

                    rectF.right = Math.max(rectF.right, curve.controlPoints[i] + curve.lineWidth / 2.0f);
                    rectF.bottom = Math.max(rectF.bottom, curve.controlPoints[j] + curve.lineWidth / 2.0f);

                }
            }
        }
        return rectF;
    }

    /**
     * Non-fillable tools taller than MAX_HEIGHT_FROM_GALLERY get height 35 and a width that
     * follows the ratio, e.g. bounds 140x70 become 70x35. Otherwise the bounds are scaled by the
     * smaller of the width and height ratios to fit the current box, e.g. bounds 100x50 in a
     * 300x300 box give factor 3 and a 300x150 box.
     */
    @Override
    public void normalizeSize() {
        float koeff = Math.min(getWidth() / getLineBounds().width(), getHeight() / getLineBounds().height());
        RectF lineBounds = getLineBounds();
        float aspectRatio = lineBounds.width() / lineBounds.height();
        if (!isFillable() && lineBounds.height() > MAX_HEIGHT_FROM_GALLERY) {
            setHeight(MAX_HEIGHT_FROM_GALLERY);
            setWidth(getHeight() * aspectRatio);
        } else {
            setHeight(getLineBounds().height() * koeff);
            setWidth(getLineBounds().width() * koeff);
        }
    }

    /**
     * Toggles the stamp: creates and refreshes one when absent, otherwise removes it.
     */
    @Override
    public void switchDateStamp() {
        if (dateStamp == null) {
            createDateStamp();
            // Without a view no stamp was made.
            if (dateStamp != null) dateStampHelper.updateDateStamp();
        } else removeDateStamp(true);
    }

    /**
     * Clearing the stored date too means checkAndCreateDateStamp no longer takes its stored-date
     * branch, which would always make a new stamp.
     */
    @Override
    public void removeDateStamp(boolean removeFromContainer) {
        if (dateStampHelper != null) dateStampHelper.removeDateStamp(removeFromContainer);
        dateStamp = null;
        if (properties.content != null)
            properties.content.dateStamp = "";
    }

    /**
     * The view supplies the context. A missing date is filled with the current stamp string, while
     * an existing date is kept, before the DateStamp and its helper are built.
     */
    public void createDateStamp() {
        if (signatureCurveView != null) {
            if ("".equals(getDate()) || getDate() == null)
                setDate(DateStampHelper.getDateStampAsString());

            dateStamp = new DateStamp(signatureCurveView.getContext(), getDate());
            dateStampHelper = new DateStampHelper(dateStamp, this);
        }
    }

    @Override
    public void setDate(String date) {
        if (properties.content != null)
            properties.content.dateStamp = date;
    }


    /**
     * Grows the longer side by SIZE_DELTA and the other proportionally, each capped by the space
     * from the position to the document edge. It stops when width already equals that space,
     * height is within 3 of it, or y is 3 or less, since growth moves y up by half the unclamped
     * height gain; e.g. 120x60 (ratio 2) becomes 126x63 with y reduced by 1.5.
     */
    public void increaseTool(float docWidth, float docHeight) {
        float ratio = getWidth() / getHeight();
        float maxWidth = docWidth - getX();
        float maxHeight = docHeight - getY();

        if (getWidth() == maxWidth || getHeight() >= maxHeight - 3 || getY() <= 3) {
            return;
        }

        float newWidth;
        float newHeight;

        if (ratio > 1) {
            Log.d(TAG, "ratioo:" + ratio);
            newWidth = Math.min(getWidth() + SIZE_DELTA, maxWidth);
            Log.d(TAG, "old w: " + getWidth() + ", newW:" + newWidth);
            newHeight = Math.min(getHeight() + (SIZE_DELTA / ratio), maxHeight);
            setY(getY() - SIZE_DELTA / (2 * ratio));
            Log.d(TAG, "old h: " + getHeight() + ", newH:" + newHeight);
        } else {
            newHeight = Math.min(getHeight() + SIZE_DELTA, maxHeight);
            setY(getY() - SIZE_DELTA / 2);
            Log.d(TAG, "old h: "+getHeight() + ", newH:"+newHeight);
            newWidth = Math.min(getWidth() + (SIZE_DELTA * ratio), maxWidth);
            Log.d(TAG, "old w: " + getWidth()+ ", newW:" + newWidth);
        }

        setHeight(newHeight);
        setWidth(newWidth);

        signatureCurveView.getLayoutParams().width = (int) getWidth();
        signatureCurveView.getLayoutParams().height = (int) getHeight();
        signatureCurveView.setX(getX());
        signatureCurveView.setY(getY());
        signatureCurveView.requestLayout();
    }

    /**
     * Shrinks the longer side by SIZE_DELTA and the other proportionally, floors both at 0, and
     * moves y down by half the height loss; e.g. 60x120 (ratio 0.5) becomes 57x114 with y plus 3.
     * It returns early when either side is under SIZE_DELTA.
     */
    public void decreaseTool(float docWidth, float docHeight) {

        if (getWidth() < SIZE_DELTA || getHeight() < SIZE_DELTA) {
            return;
        }

        float ratio = getWidth() / getHeight();
        float newWidth;
        float newHeight;

        if (ratio > 1) {
            Log.d(TAG, "ratioo:" + ratio);
            newWidth = Math.max(getWidth() - SIZE_DELTA, 0);
            Log.d(TAG, "old w: " + getWidth() + ", newW:" + newWidth);
            newHeight = Math.max(getHeight() - (SIZE_DELTA / ratio), 0);
            setY(getY() + SIZE_DELTA / (2 * ratio));
        } else {
            newHeight = Math.max(getHeight() - SIZE_DELTA, 0);
            setY(getY() + SIZE_DELTA / 2);
            newWidth = Math.max(getWidth() - (SIZE_DELTA * ratio), 0);
        }

        setHeight(newHeight);
        setWidth(newWidth);

        signatureCurveView.getLayoutParams().width = (int) getWidth();
        signatureCurveView.getLayoutParams().height = (int) getHeight();
        signatureCurveView.setX(getX());
        signatureCurveView.setY(getY());
        signatureCurveView.requestLayout();
    }

    @Override
    public boolean getCondition(String value) {
        return isVisible();
    }

    public DateStamp getDateStamp() {
        return dateStamp;
    }

    /**
     * True only while a DateStamp object exists; a stored date string alone does not count.
     */
    public boolean isDate() {
        return getProperties().content != null && dateStamp != null;
    }

    /**
     * Starts from the view's hit rectangle in its parent. Fillable tools narrow the width to the
     * line bounds scaled to fit the content box and set the height to the content height; e.g.
     * bounds 50x100 in a 200x100 content box give min(1, 4) = 1, so width 50.
     */
    @Override
    public RectF getContentRect() {
        Rect rect = new Rect();
        signatureCurveView.getHitRect(rect);
        RectF rectF = new RectF(rect);
        RectF bounds = getLineBounds();
        RectF drawAreaContainer = new RectF(0 + PADDING_BORDER, 0 + PADDING_BORDER, properties.content.width - PADDING_BORDER, properties.content.height - PADDING_BORDER);
        float koef = Math.min(
                drawAreaContainer.height() / bounds.height(),
                drawAreaContainer.width() / bounds.width()
        );
        if (isFillable()) {
            rectF.right = rectF.left + bounds.width() * koef;
            rectF.bottom = rectF.top + properties.content.height;
        }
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
        return Tool.getColorInt(getColor());
    }

    /**
     * Goes through getView(Context) so the view exists before it is redrawn.
     */
    @Override
    public void updateColor(String color, Context context) {
        setColor(color);
        getView(context).invalidate();
    }

    @Override
    public float getCorrectWidth() {
        return correctWidth;
    }

    /**
     * Image view whose drawable paints this tool's curves; as an inner class it reads the tool's
     * properties and offsets on every draw.
     */
    class SignatureCurveView extends AppCompatImageView {

        public static final String TAG = "SignatureCurveTool";

        SignatureCurveView(Context context) {
            super(context);
            setImageDrawable(new SignatureCurveDrawable());
        }

        /**
         * Consumes touches only while focused and not fillable; otherwise it returns false so they
         * are not handled here.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return hasFocus() && !isFillable();
        }

        class SignatureCurveDrawable extends Drawable {
            @Override
            public void draw(Canvas canvas) {

                if (properties.content == null || getCurves() == null || !getProperties().getContent().visible)
                    return;

                RectF bounds = getLineBounds();
                // The target box is the template size when a template exists, else the content
                // size.
                float spcWidth = properties.template != null ? properties.template.width : properties.content.width;
                float spcHeight = properties.template != null ? properties.template.height : properties.content.height;

                RectF _rectF = new RectF(0 + PADDING_BORDER, 0 + PADDING_BORDER, spcWidth - PADDING_BORDER, spcHeight - PADDING_BORDER);
                float _x = 0, _y = 0;

                // Gallery previews fit the drawable's own bounds instead. If the signature is
                // larger in either direction, one side fills the bounds and the other is centred;
                // otherwise the line bounds are used as the box, so the signature draws at its own
                // size, centred both ways.
                if (isGallery) {

                    RectF rectF = new RectF(getBounds());

                    if (rectF.width() < bounds.width() || rectF.height() < bounds.height()) {
                        if (bounds.width() > bounds.height()) {
                            _rectF = new RectF(0, 0, rectF.width(), bounds.height() / bounds.width() * rectF.height());
                            _y = (rectF.height() - _rectF.height()) / 2;
                        } else {
                            _rectF = new RectF(0, 0, bounds.width() / bounds.height() * rectF.width(), rectF.height());
                            _x = (rectF.width() - _rectF.width()) / 2;
                        }
                    } else {
                        _rectF = getLineBounds();
                        _y = (rectF.height() - _rectF.height()) / 2;
                        _x = (rectF.width() - _rectF.width()) / 2;
                    }

                }
                // koef maps line-bounds units into the box using the tighter axis so the whole
                // signature fits; e.g. bounds 200x50 in a 100x100 box give min(2, 0.5) = 0.5 and a
                // 100x25 drawing.
                float koef = Math.min(
                        _rectF.height() / bounds.height(),
                        _rectF.width() / bounds.width()
                );

                int w = (int) (bounds.width() * koef);
                int h = (int) (bounds.height() * koef);
                int x = (int) _x;
                // Vertical centring inside the box; the horizontal offset stays at _x, which is 0
                // outside gallery mode, so those drawings start at the left.
                int y = (int) (_y + (_rectF.height() - h) / 2);
                Paint paint = new Paint();
                paint.setStrokeCap(Paint.Cap.ROUND);
                for (int index = 0; index < getCurves().length; index++) {
                    Curve curve = getCurves()[index];
                    int color = BLACK;
                    try {
                        // Colours are hex strings; on a parse failure black is kept and the value
                        // logged.
                        color = FILL_COLOR_DEFAULT_VALUE | Integer.parseInt(Tool.fixColor(curve.color), 16);
                    } catch (NumberFormatException e) {
                        Log.e("Unknown color", String.valueOf(curve.color));
                    }
                    paint.setColor(color);
                    paint.setStrokeWidth(curve.lineWidth * koef);
                    // Anti-aliasing is set only for smoothed curves whose scaled stroke is at
                    // least 2, and the flag stays on this Paint for later curves.
                    if (curve.smoothing && curve.lineWidth * koef >= 2) {
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    }

                    // A single x,y pair is drawn as a dot, longer curves as segments between
                    // consecutive pairs; each point is moved by the bounds origin, scaled, then
                    // offset.
                    if (curve.controlPoints.length == 2) {
                        canvas.drawPoint(PADDING_BORDER + (curve.controlPoints[0] - bounds.left) * koef + x + offsetX, PADDING_BORDER + (curve.controlPoints[1] - bounds.top) * koef + y + offsetY, paint);
                    } else for (int i = 0, j = 1, k = 2; k < curve.controlPoints.length - 1; i = i + 2, j = j + 2, k = k + 2) {
                        canvas.drawLine(PADDING_BORDER + (curve.controlPoints[i] - bounds.left) * koef + x + offsetX, PADDING_BORDER + (curve.controlPoints[j] - bounds.top) * koef + y + offsetY, PADDING_BORDER + (curve.controlPoints[k] - bounds.left) * koef + x + offsetX, PADDING_BORDER + (curve.controlPoints[k + 1] - bounds.top) * koef + y + offsetY, paint);
                    }
                }
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                // Translucent because only the strokes paint pixels.
                return PixelFormat.TRANSLUCENT;
            }
        }
    }

    /**
     * Dropping the curves makes hasContent false; any stamp is also removed from its container.
     */
    @Override
    public void deleteTool() {
        super.deleteTool();
        if (properties != null && properties.content != null) properties.content.curves = null;
        if (dateStampHelper != null) dateStampHelper.removeDateStamp(true);
    }

    @Override
    public void clearTool() {
        super.clearTool();
    }


    @Override
    public boolean hasContent() {
        return super.hasContent() && properties.content.curves != null;
    }

    public Curve[] getCurves() {
        return properties.content.curves;
    }

    /**
     * Also written to the content and the shared defaults, so it becomes getColor's fallback and
     * the saved default.
     */
    public void setColor(String colorStr) {
        for (Curve curve : getCurves()) {
            curve.color = colorStr;
        }
        properties.content.color = colorStr;
        defaultContent.color = colorStr;
    }

    /**
     * The first curve's colour wins; with no curves it uses the content colour, or the shared
     * default when that is empty.
     */
    public String getColor() {
        return getCurves().length != 0 ? getCurves()[0].color : (TextUtils.isEmpty(properties.content.color) ? defaultContent.color : properties.content.color);
    }

    @Override
    public boolean isTouchResizeSupported() {
        return true;
    }
}
