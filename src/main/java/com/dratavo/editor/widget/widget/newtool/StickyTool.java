/*
 * Builds and draws sticky-note text elements. All notes share one static StickyToolSetting: build
 * copies its values into a new note, and the setters change the current note and also write the
 * new value back into it, so the next note starts from the last choices made. getView creates a
 * single StickyView on its first call and reapplies the font size, color and family on every call.
 * The view's background paints a shadowed note with a lifted bottom-right corner and a pin, with a
 * resize border on top. getDefaultsForSaving hands the shared settings to DefaultsSetting under a
 * fixed id.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;

import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.widget.overlay.R;

import java.util.Arrays;

public class StickyTool extends AbstractMultilineTextTool {
    public final static String DEFAULT_BG_COLOR = "FBF6A6";
    public final static String TAG = "StickyTool";
    public static final String TYPE = "sticky";

    /**
     * This instance is static, so one copy serves every StickyTool for the life of the process.
     * Changing it through one note changes what the next build call produces.
     */
    public static StickyToolSetting stickyToolsDefaultContent = new StickyToolSetting();

    public StickyTool(TextToolProperties properties) {
        super(properties);
        properties.type = TYPE;
    }

    /**
     * x and y are the point the note is centred on, not its top-left corner.
     */
    public static StickyTool build(float x, float y, int pageId) {
        TextToolProperties properties = new TextToolProperties();
        properties.element = new Id(0L);
        properties.type = TYPE;
        properties.pageId = pageId;
        properties.createNewContent();
        TextToolContent content = properties.getContent();
        content.bold = stickyToolsDefaultContent.bold;
        content.fontColor = stickyToolsDefaultContent.color;
        content.bgColor = stickyToolsDefaultContent.bgColor;
        content.fontFamily = stickyToolsDefaultContent.fontFamily;
        content.fontSize = stickyToolsDefaultContent.fontSize;
        content.italic = stickyToolsDefaultContent.italic;
        content.underline = stickyToolsDefaultContent.underline;
        content.height = stickyToolsDefaultContent.height;
        content.width = stickyToolsDefaultContent.width;
        // Subtracting half the size centres the note on the point: a tap at (200, 300) with the
        // 130 by 150 defaults gives x = 135 and y = 225.
        content.x = x - (content.width / 2);
        content.y = y - (content.height / 2);
        StickyTool stickyTool = new StickyTool(properties);
        // The tool id wraps the same element id that was placed in properties above.
        stickyTool.id = new Id(properties.element);
        return stickyTool;
    }

    /**
     * @param color "rgb hex color"
     */
    public void setBgColor(String color) {
        // The new color becomes the default before this note's content is touched, so later notes
        // pick it up as well.
        stickyToolsDefaultContent.bgColor = color;
        if (properties.content == null) {
            createDefaultContent();
        }
        properties.content.bgColor = color;
        // Redrawing makes StickyDrawable.draw run again, and it reads the new color through
        // getBgColor.
        mTextToolView.invalidate();
    }

    public int getBgColor() {
        // Reads properties.content, so content must already exist.
        return getColorInt(fixColor(properties.content.bgColor));
    }

    /**
     * The setDefault overrides change only the shared settings and leave this note's content
     * unchanged.
     */
    @Override
    protected void setDefaultFontFamily(String font) {
        stickyToolsDefaultContent.fontFamily = font;
    }

    @Override
    protected void setDefaultFontSize(float size) {
        stickyToolsDefaultContent.fontSize = size;
    }

    @Override
    protected void setDefaultItalic(boolean isItalic) {
        stickyToolsDefaultContent.italic = isItalic;
    }

    @Override
    protected void setDefaultBold(boolean isBold) {
        stickyToolsDefaultContent.bold = isBold;
    }

    @Override
    protected void setDefaultUnderline(boolean isUnderline) {
        stickyToolsDefaultContent.underline = isUnderline;
    }

    @Override
    public void setColor(String color) {
        // super applies the color to this note, and the next line records it as the default for
        // new notes.
        super.setColor(color);
        stickyToolsDefaultContent.color = color;
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        stickyToolsDefaultContent.width = width;
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        stickyToolsDefaultContent.height = height;
    }

    /**
     * Unlike setColor, this records the default without touching the current note.
     */
    @Override
    public void setDefaultColor(String color) {
        stickyToolsDefaultContent.color = color;
    }

    @Override
    public float getNextFontSize() {
        // binarySearch needs fonts sorted ascending. It returns the index on a match, or
        // -(insertion point) - 1 on a miss. The next two lines step to the next entry and clamp
        // it, and only the shared default size is updated here.
        int position = Arrays.binarySearch(fonts, stickyToolsDefaultContent.fontSize);
        // A match at the last index stays where it is; any other value moves up by one. A miss
        // becomes -(insertion point).
        position = position >= fonts.length - 1 ? fonts.length - 1 : position + 1;
        // After a miss, abs gives the insertion point, which is the next larger size, capped at
        // the last index. With fonts {10, 12, 14}, size 13 gives -3, then -2, then 2, so the
        // result is 14. Size 20 gives -4, then -3, then 3, capped to 2, so the result is 14.
        position = position < 0 ? Math.min(Math.abs(position), fonts.length - 1) : position;
        stickyToolsDefaultContent.fontSize = fonts[position];
        return stickyToolsDefaultContent.fontSize;
    }

    @Override
    public float getPreviousFontSize() {
        int position = Arrays.binarySearch(fonts, stickyToolsDefaultContent.fontSize);
        // Found at index 1 or above, the size steps down one entry; a size at index 0 stays at
        // fonts[0]. With {10, 12, 14}, size 12 gives 10.
        position = position < 1 ? 0 : position - 1;
        stickyToolsDefaultContent.fontSize = fonts[position];
        return stickyToolsDefaultContent.fontSize;
    }

    @Override
    public DefaultsSetting.DefaultsContainer getDefaultsForSaving() {
        // saveContent is given SETTINGS_ID as the key for the stored settings.
        return stickyToolsDefaultContent.saveContent(StickyToolSetting.SETTINGS_ID);
    }

    @Override
    public TextToolView getView(Context context) {
        // The view is built only once. Its text is loaded from content only at that moment, and
        // later calls reuse the same view.
        if (mTextToolView == null) {
            mTextToolView = new StickyView(context);
            // A top padding of 30 keeps the first line of text below the pin, which StickyDrawable
            // draws from y 0 to 26.
            mTextToolView.setPadding(11, 30, 11, 0);
            mTextToolView.setText(properties.content.text);
            mTextToolView.updateUnderline();
        }
        // The steps from here run on every call, so changes made to content since the last call
        // reach the existing view.
        mTextToolView.setGravity(Gravity.TOP);
        mTextToolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, properties.content.fontSize);
        mTextToolView.setTextColor(getColorInt(fixColor(properties.content.fontColor)));
        // Copies what the user typed back into content, so each getView call also saves the
        // current text.
        properties.content.text = mTextToolView.getText().toString();
        mTextToolView.setTag(this);
        mTextToolView.setSingleLine(false);
        mTextToolView.updateFontFamily();
        return mTextToolView;
    }

    /**
     * This is an inner class, so its drawable can call the enclosing tool's getBgColor while
     * drawing.
     */
    class StickyView extends TextToolView {
        public static final String TAG = "StickyTool";

        private Bitmap bm;

        public StickyView(Context context) {
            super(context);
            setBackground(buildDrawable(context));
            // The pin bitmap is decoded once per view and reused on every draw.
            bm = BitmapFactory.decodeResource(getResources(),
                    R.drawable.pin);

        }

        private Drawable buildDrawable(Context context) {
            Drawable borderDrawable = ResizableShape.buildStateListDrawableResizableDrawable();
            StickyDrawable stickyDrawable = new StickyDrawable();
            // LayerDrawable draws its layers in array order, so the note is painted first and the
            // resize border sits on top of it.
            return new LayerDrawable(new Drawable[]{stickyDrawable, borderDrawable});

        }

        /**
         * Paints in the enclosing view's coordinates: getWidth and getHeight here belong to
         * StickyView, because Drawable has no such methods.
         */
        class StickyDrawable extends Drawable {
            /**
             * SHADOW_WIDTH is the depth of the shadow band around the edges. START_COLOR is fully
             * transparent and END_COLOR is translucent black.
             */
            private static final float SHADOW_WIDTH = 3f;
            private static final int PIN_WIDTH = 26;
            private static final int START_COLOR = 0x0;
            private static final int END_COLOR = 0x30000000;
            /**
             * wOffset and hOffset set how far the curled corner reaches along the bottom and right
             * edges.
             */
            private float wOffset = 82f;
            private float hOffset = 66f;

            @Override
            public void draw(Canvas canvas) {
                Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint shadePaint = new Paint();
                Paint shadeCornerPaint = new Paint();
                Rect rect = getBounds();
                shadePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                shadePaint.setStyle(Paint.Style.FILL);
                // This is the tip of the curled corner, where the two curves meet. For a 130 by
                // 150 view it lands at x = 130 - 82/30 - 6 ≈ 121.3 and y = 150 - 66/15 - 6 =
                // 139.6.
                PointF arcCoord = new PointF(getWidth() - (wOffset / 30) - 6, getHeight() - (hOffset / 15) - 6);
                // The shadow frame is painted clockwise starting with the left edge. Each 3 px
                // edge band fades from transparent at the outside to END_COLOR on the inside. Each
                // 6 by 6 corner quarter-circle uses a radial gradient that is darkest at its
                // centre and fades outward.
                shadePaint.setShader(new LinearGradient(0, 0, SHADOW_WIDTH, 0, START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
                canvas.drawRect(new RectF(0, SHADOW_WIDTH, SHADOW_WIDTH, getHeight() - SHADOW_WIDTH), shadePaint);
                shadeCornerPaint.setShader(new RadialGradient(3, 3, SHADOW_WIDTH, END_COLOR, START_COLOR, Shader.TileMode.CLAMP));
                canvas.drawArc(new RectF(0, 0, 6, 6), 180f, 90f, true, shadeCornerPaint);
                shadePaint.setShader(new LinearGradient(0, 0, 0, SHADOW_WIDTH, START_COLOR, END_COLOR, Shader.TileMode.REPEAT));
                canvas.drawRect(new RectF(SHADOW_WIDTH, 0, getWidth() - SHADOW_WIDTH, SHADOW_WIDTH), shadePaint);
                shadeCornerPaint.setShader(new RadialGradient(getWidth() - SHADOW_WIDTH, 3, 3, END_COLOR, START_COLOR, Shader.TileMode.CLAMP));
                canvas.drawArc(new RectF(getWidth() - 6f, 0f, getWidth(), 6f), 270f, 90f, true, shadeCornerPaint);
                shadePaint.setShader(new LinearGradient(getWidth(), 0, getWidth() - SHADOW_WIDTH, 0, START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
                canvas.drawRect(new RectF(getWidth() - SHADOW_WIDTH, 3, getWidth(), getHeight() - SHADOW_WIDTH), shadePaint);
                shadeCornerPaint.setShader(new RadialGradient(getWidth() - SHADOW_WIDTH, getHeight() - SHADOW_WIDTH, 6f / 2f, END_COLOR, START_COLOR, Shader.TileMode.CLAMP));
                canvas.drawArc(new RectF(getWidth() - 6f, getHeight() - 6f, getWidth(), getHeight()), 0f, 90f, true, shadeCornerPaint);
                shadePaint.setShader(new LinearGradient(SHADOW_WIDTH, getHeight() - SHADOW_WIDTH, SHADOW_WIDTH, getHeight(), END_COLOR, START_COLOR, Shader.TileMode.REPEAT));
                canvas.drawRect(new RectF(SHADOW_WIDTH, getHeight() - SHADOW_WIDTH, getWidth() - SHADOW_WIDTH, getHeight()), shadePaint);
                shadeCornerPaint.setShader(new RadialGradient(SHADOW_WIDTH, getHeight() - SHADOW_WIDTH, 6f / 2f, END_COLOR, START_COLOR, Shader.TileMode.CLAMP));
                canvas.drawArc(new RectF(0f, getHeight() - 6f, 6f, getHeight()), 90f, 90f, true, shadeCornerPaint);


                // A translucent grey fill under the note body. It shows only where the
                // curled-corner path leaves the bottom-right area uncovered, so that area looks
                // like shadow.
                RectF rectF = new RectF(SHADOW_WIDTH, SHADOW_WIDTH, getWidth() - SHADOW_WIDTH, getHeight() - SHADOW_WIDTH);
                Paint p = new Paint();
                p.setColor(0x30000000);
                canvas.drawRect(rectF, p);

                Path path = new Path();

                // The path runs along the top edge from right to left, then down the left edge.
                // Two cubic curves, each with equal control points, then cut across the
                // bottom-right corner through arcCoord and back up the right edge. For a 130 by
                // 150 view the controls sit at (45, 147) and (127, 78).
                path.moveTo(rect.right - SHADOW_WIDTH, rect.top + SHADOW_WIDTH);
                path.lineTo(rect.left + SHADOW_WIDTH, rect.top + SHADOW_WIDTH);
                path.lineTo(rect.left + SHADOW_WIDTH, rect.bottom - SHADOW_WIDTH);
                path.cubicTo(getWidth() - wOffset - SHADOW_WIDTH, rect.bottom - SHADOW_WIDTH, getWidth() - wOffset - SHADOW_WIDTH, rect.bottom - SHADOW_WIDTH, arcCoord.x, arcCoord.y);
                path.cubicTo(getWidth() - SHADOW_WIDTH, getHeight() - hOffset - 6, getWidth() - SHADOW_WIDTH, getHeight() - hOffset - 6, getWidth() - SHADOW_WIDTH, SHADOW_WIDTH);
                // The fill shades from the background color at the top-left to white at the
                // bottom-right of the bounds, and mirrors beyond that.
                fillPaint.setShader(new LinearGradient(0, 0, rect.right, rect.bottom, getBgColor(), 0xFFFFFFFF, Shader.TileMode.MIRROR));

                drawPath(canvas, path, fillPaint);

                // A 26 px square centred across the top. For a width of 130 it spans x from 52 to
                // 78, using integer division.
                Rect pinR = new Rect();
                pinR.left = (getWidth() - PIN_WIDTH) / 2;
                pinR.top = 0;
                pinR.right = (getWidth() + PIN_WIDTH) / 2;
                pinR.bottom = PIN_WIDTH;
                canvas.drawBitmap(bm, null, pinR, new Paint(Paint.FILTER_BITMAP_FLAG));
            }

            /**
             * Draws the path in device pixels. The inverse of the current matrix is concatenated
             * onto the canvas, the path is moved by the old matrix so it lands in the same place,
             * and the stroke width and miter are multiplied by the length of a mapped unit
             * x-vector. Under a 2x scale, (1, 0) maps to (2, 0), so unitSize is 2 and a stroke
             * width of 1 becomes 2.
             */
            void drawPath(Canvas canvas, Path path, final Paint pen) {
                // save and restore bracket the concat, so the canvas matrix goes back to its old
                // state after drawing.
                canvas.save();

                Matrix oldMatrix, newMatrix;
                oldMatrix = canvas.getMatrix();
                newMatrix = new Matrix();
                oldMatrix.invert(newMatrix);
                canvas.concat(newMatrix);

                path.transform(oldMatrix);

                float[] pts = new float[]{0, 0, 1, 0};
                oldMatrix.mapPoints(pts);
                float unitSize = (float) Math.sqrt(Math.pow(pts[0] - pts[2], 2) + Math.pow(pts[1] - pts[3], 2));

                Paint scaledPaint = new Paint();
                scaledPaint.set(pen);

                scaledPaint.setStrokeMiter(pen.getStrokeMiter() * unitSize);

                scaledPaint.setStrokeWidth(pen.getStrokeWidth() * unitSize);

                canvas.drawPath(path, scaledPaint);
                canvas.restore();
            }

            /**
             * Alpha and color filters are ignored, because draw builds fresh paints each time.
             */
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
        }
    }
}
