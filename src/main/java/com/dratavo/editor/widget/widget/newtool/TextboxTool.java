/*
 * Text box tool: build places a new box centered on a point and seeds its content from one static
 * settings object that every instance shares. The color, font and size setters write to this box's
 * content and to that shared object, so the next box starts with the last values chosen, and
 * getDefaultsForSaving persists them. getView creates a TextboxView once and caches it, and it
 * must run before the setters that invalidate the view, resize or changeSize. resize turns a drag
 * point into edge moves chosen by mPositionScaling, and changeSize applies them to both the model
 * and the view.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;

import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.widget.overlay.R;

import java.util.Arrays;

public class TextboxTool extends AbstractMultilineTextTool {

    /**
     * Gap between the view edge and the drawn border rectangle; PADDING_TEXT adds a further
     * horizontal gap before the text. Both feed the padding in getView, and PADDING_BORDER also
     * sets the inset in onDraw.
     */
    public static final int PADDING_BORDER = 3;
    public static final int PADDING_TEXT = 3;

    public static final String TAG = "Textbox";

    public static final String TYPE = "textbox";

    public static final int INDENT_SCALING = 40;

    /**
     * Static, so one object holds the defaults for all text boxes: build reads it, the setters
     * overwrite it and getDefaultsForSaving saves it.
     */
    public static TextboxToolSetting textBoxDefaultContent = new TextboxToolSetting();

    private PositionScaling mPositionScaling;

    public static TextboxTool build(float x, float y, int pageId) {
        TextToolProperties properties = new TextToolProperties();

        properties.element = new Id(0L);
        properties.type = TYPE;
        properties.pageId = pageId;
        properties.createNewContent();

        TextToolContent content = properties.getContent();


        content.bold = textBoxDefaultContent.bold;
        content.fontColor = textBoxDefaultContent.color;
        content.borderColor = textBoxDefaultContent.borderColor;
        content.bgColor = textBoxDefaultContent.bgColor;
        content.fontFamily = textBoxDefaultContent.fontFamily;
        content.fontSize = textBoxDefaultContent.fontSize;
        content.italic = textBoxDefaultContent.italic;
        content.underline = textBoxDefaultContent.underline;

        content.height = textBoxDefaultContent.height;
        content.width = textBoxDefaultContent.width;

        // Centers the box on the given point: with x=200, y=100 and the 130 by 150 default size,
        // the box starts at (135, 25).
        content.x = x - content.width / 2;
        content.y = y - content.height / 2;
        content.borderLineWidth = textBoxDefaultContent.borderLineWidth;

        TextboxTool textBoxTool = new TextboxTool(properties);
        textBoxTool.id = new Id(properties.element);

        return textBoxTool;
    }

    /**
     * Also records the width as the default for the next box built; changeSize goes through here,
     * so each resize is remembered.
     */
    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        textBoxDefaultContent.width = width;
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        textBoxDefaultContent.height = height;
    }

    public TextboxTool(TextToolProperties properties) {
        super(properties);
        // Forces the textbox type, whatever type the passed properties carried.
        properties.type = TYPE;
    }

    @Override
    public DefaultsSetting.DefaultsContainer getDefaultsForSaving() {
        return textBoxDefaultContent.saveContent(TextboxToolSetting.SETTINGS_ID);
    }

    /**
     * Creates content on demand before writing, then invalidates the view so onDraw repaints with
     * the new fill; the view must already exist.
     */
    public void setBgColor(String bgColor) {
        textBoxDefaultContent.bgColor = bgColor;
        if (properties.content == null)
            createDefaultContent();
        properties.content.bgColor = bgColor;
        mTextToolView.invalidate();
    }

    public void setBorderColor(String borderColor) {
        textBoxDefaultContent.borderColor = borderColor;
        if (properties.content == null)
            createDefaultContent();
        properties.content.borderColor = borderColor;
        mTextToolView.invalidate();
    }

    /**
     * Changes only this box's content, not the shared default.
     */
    public void setBorderWidth(float lineWidth) {
        if (properties.content == null)
            createDefaultContent();
        properties.content.borderLineWidth = lineWidth;
    }

    /**
     * Read by TextboxView.onDraw on every draw, so a new color shows on the next repaint; content
     * must be non-null here.
     */
    public int getBgColor() {
        return Tool.getColorInt(Tool.fixColor(properties.content.bgColor));
    }

    public int getBorderColor() {
        return Tool.getColorInt(Tool.fixColor(properties.content.borderColor));
    }

    public float getBorderWidth() {
        return properties.content.borderLineWidth;
    }

    /**
     * The view is built once, and padding and background are applied only then; gravity,
     * visibility, font, color and size are applied again on each call. With a border width of 2,
     * the padding is 8 on the left and right and 5 on the top and bottom.
     */
    @Override
    public AbstractTextTool.TextToolView getView(Context context) {

        if (mTextToolView == null) {
            mTextToolView = new TextboxView(context);
            mTextToolView.updateUnderline();

            mTextToolView.setPadding((int) getBorderWidth() + PADDING_BORDER + PADDING_TEXT,
                    (int) getBorderWidth() + PADDING_BORDER,
                    (int) getBorderWidth() + PADDING_BORDER + PADDING_TEXT,
                    (int) getBorderWidth() + PADDING_BORDER
            );

            mTextToolView.setBackgroundResource(R.drawable.simple_tool_drawable);
        }

        mTextToolView.setGravity(Gravity.TOP);

        updateVisibility(mTextToolView);

        mTextToolView.updateFontFamily();

        int textColor = Tool.getColorInt(Tool.fixColor(
                properties.content.fontColor));
        mTextToolView.setTextColor(textColor);

        mTextToolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, properties.content.fontSize);

        // Copies the text currently in the view back into the content, so each call syncs the
        // model with what was typed.
        properties.content.text = mTextToolView.getText().toString();

        mTextToolView.setTag(this);
        mTextToolView.setSingleLine(false);

        return mTextToolView;
    }

    /**
     * Clamps the drag point into the parent's bounds first; the dragged handle then decides which
     * edges follow it, while the opposite edges stay put. For TOP_LEFT on a box at (50, 40) sized
     * 100 by 80, dragging to (30, 20) calls changeSize(-20, -20, 20, 20), which gives (30, 20)
     * sized 120 by 100.
     */
    public void resize(float toX, float toY, float widthParent, float heightParent) {
        if (toX < 0) {
            toX = 0;
        }
        if (toY < 0) {
            toY = 0;
        }
        if (toX > widthParent) {
            toX = widthParent;
        }
        if (toY > heightParent) {
            toY = heightParent;
        }

        if (mPositionScaling == PositionScaling.TOP_LEFT) {
            if (getX() == 0 && (toX - getX()) < 0) {
                return;
            }

            // When the top edge moves down and the box is already at its minimum height, only the
            // horizontal part of the drag is applied.
            if (((getY() - toY < 0) && getHeight() <= getMinHeight())) {
                changeSize(toX - getX(), 0, getX() - toX, 0);
            } else {
                changeSize(toX - getX(), toY - getY(), getX() - toX, getY() - toY);
            }
        }
        else if(mPositionScaling == PositionScaling.TOP_RIGHT) {
            if ((getX() + getWidth() == widthParent) && ((toX - (getX() + getWidth())) > 0)) {
                return;
            }

            if ((getY() - toY < 0) && getHeight() <= getMinHeight()) {
                changeSize(0, 0, toX - (getX() + getWidth()), 0);
            } else {
                changeSize(0, toY - getY(), toX - (getX() + getWidth()), getY() - toY);
            }
        }
        else if(mPositionScaling == PositionScaling.BOTTOM_LEFT) {
            if (getX() == 0 && (toX - getX()) < 0) {
                return;
            }

            changeSize(toX - getX(), 0, getX() - toX, toY - (getY() + getHeight()));
        }
        else if(mPositionScaling == PositionScaling.BOTTOM_RIGHT) {
            if ((getX() + getWidth() == widthParent) && ((toX - (getX() + getWidth())) > 0)) {
                return;
            }

            changeSize(0, 0, toX - (getX() + getWidth()), toY - (getY() + getHeight()));
        }
        else if(mPositionScaling == PositionScaling.TOP) {
            // A downward drag of the top edge at minimum height is ignored.
            if ((getY() - toY < 0) && getHeight() <= getMinHeight()) {
                return;
            }

            changeSize(0, toY - getY(), 0, getY() - toY);
        }
        else if(mPositionScaling == PositionScaling.LEFT) {
            if (getX() == 0 && (toX - getX()) < 0) {
                return;
            }

            changeSize(toX - getX(), 0, getX() - toX, 0);
        }
        else if(mPositionScaling == PositionScaling.RIGHT) {
            if ((getX() + getWidth() == widthParent) && ((toX - (getX() + getWidth())) > 0)) {
                return;
            }

            changeSize(0, 0, toX - (getX() + getWidth()), 0);
        }
        else if(mPositionScaling == PositionScaling.BOTTOM) {
            changeSize(0, 0, 0, toY - (getY() + getHeight()));
        }
    }

    /**
     * Caps a downward move of the top edge so the height stays at least the minimum: height 100,
     * minimum 60 and deltaY 50 give 40. Upward moves pass unchanged, as do all moves on boxes
     * already at or below the minimum.
     */
    private float correctDeltaY(float deltaY) {
        float minH = getMinHeight();
        if (getHeight() > minH && deltaY > getHeight() - minH) {
            deltaY = getHeight() - minH;
        }
        return deltaY;
    }

    private void changeSize(float deltaX, float deltaY, float deltaWidth, float deltaHeight) {
        // Continuing that example, deltaHeight -50 becomes -50 + (50 - 40) = -40.
        float cappedY = correctDeltaY(deltaY);
        // A capped top edge shrinks the height only by the capped move, so the bottom edge stays.
        deltaHeight += deltaY - cappedY;
        deltaY = cappedY;

        // The model is updated first, and its setters also store the new size as the default. The
        // view then copies the size, truncated to whole pixels, and requestLayout makes the new
        // size take effect.
        setX(getX() + deltaX);
        setY(getY() + deltaY);

        setWidth(getWidth() + deltaWidth);
        setHeight(getHeight() + deltaHeight);

        mTextToolView.getLayoutParams().width = (int) getWidth();
        mTextToolView.getLayoutParams().height = (int) getHeight();

        mTextToolView.setX(getX());
        mTextToolView.setY(getY());

        mTextToolView.requestLayout();
    }

    @Override
    public float getCorrectX() {
        // Shifts left by half the border width plus the left padding: with border 2 and padding 8,
        // x=100 gives 91. getCorrectY subtracts only the half border.
        return getX() - getBorderWidth() / 2 - mTextToolView.getPaddingLeft();
    }

    @Override
    public float getCorrectY() {
        return getY() - getBorderWidth() / 2;
    }

    @Override
    public float getCorrectWidth() {
        return getWidth();
    }

    @Override
    public float getCorrectHeight() {
        return getHeight();
    }

    @Override
    public void updateColor(String color, Context context) {
        textBoxDefaultContent.color = color;
        if (!hasContent()) {
            createDefaultContent();
        }
        properties.content.fontColor = color;
        mTextToolView.setTextColor(Tool.getColorInt(color));
    }

    @Override
    public int getColorFilled() {
        return Tool.getColorInt(properties.content.fontColor);
    }

    @Override
    protected void setDefaultFontFamily(String familyName) {
        textBoxDefaultContent.fontFamily = familyName;
    }

    @Override
    protected void setDefaultFontSize(float size) {
        textBoxDefaultContent.fontSize = size;
    }

    @Override
    protected void setDefaultItalic(boolean italic) {
        textBoxDefaultContent.italic = italic;
    }

    @Override
    protected void setDefaultBold(boolean bold) {
        textBoxDefaultContent.bold = bold;
    }

    @Override
    protected void setDefaultUnderline(boolean underline) {
        textBoxDefaultContent.underline = underline;
    }

    @Override
    public void setDefaultColor(String color) {
        textBoxDefaultContent.color = color;
    }

    @Override
    public float getNextFontSize() {
        // Steps the shared default size up one entry; binarySearch needs fonts to be sorted. A
        // size not in the table maps to its insertion point, which is the next larger entry: with
        // fonts {10, 12, 14, 16}, 13 gives -3, then -2, then 2, so 14. The last entry, and any
        // size above it, gives the last entry.
        int index = Arrays.binarySearch(fonts, textBoxDefaultContent.fontSize);
        if(index >= fonts.length - 1) {
            index = fonts.length - 1;
        } else {
            index = index + 1;
        }

        if(index < 0) {
            index = Math.min(Math.abs(index), fonts.length - 1);
        }
        textBoxDefaultContent.fontSize = fonts[index];

        return textBoxDefaultContent.fontSize;
    }

    @Override
    public float getPreviousFontSize() {
        // Steps down one entry and stops at the first. A size not in the table gives a negative
        // index and drops to the smallest entry: 13 with {10, 12, 14, 16} gives 10.
        int index = Arrays.binarySearch(fonts, textBoxDefaultContent.fontSize);
        if(index < 1) {
            index = 0;
        } else {
            index = index - 1;
        }
        textBoxDefaultContent.fontSize = fonts[index];

        return textBoxDefaultContent.fontSize;
    }

    private float getMinHeight() {
        // Passes the height minus y to the inherited overload, so the minimum used by resize and
        // correctDeltaY depends on where the box sits.
        return getMinHeight((int) (getHeight() -  getY()));
    }

    enum PositionScaling {
        TOP_LEFT,
        TOP,
        TOP_RIGHT,
        LEFT,
        RIGHT,
        BOTTOM_LEFT,
        BOTTOM,
        BOTTOM_RIGHT
    }

    /**
     * Inner class, so each draw reads the border and colors from its enclosing tool; one Paint is
     * reused across draws.
     */
    class TextboxView extends TextToolView {

        public static final String TAG = "Textbox";

        Paint paint = new Paint();

        public TextboxView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Half the border width: a stroke is centered on the rectangle outline, so this inset
            // keeps it inside the clip. With a clip from 0 to 100 and border 2, the rectangle runs
            // from 4 to 96 and the stroke covers 3 to 97.
            float borderWidth = TextboxTool.this.getBorderWidth() / 2;
            Rect clip = canvas.getClipBounds();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(TextboxTool.this.getBgColor());
            paint.setStrokeWidth(TextboxTool.this.getBorderWidth());
            canvas.drawRect(clip.left + PADDING_BORDER + borderWidth,
                    clip.top + PADDING_BORDER + borderWidth,
                    clip.right - PADDING_BORDER - borderWidth,
                    clip.bottom - PADDING_BORDER - borderWidth,
                    paint);

            // The border is stroked after the fill so it covers the fill's edge, and super.onDraw
            // then draws the text on top of both.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(TextboxTool.this.getBorderColor());
            paint.setStrokeWidth(TextboxTool.this.getBorderWidth());
            canvas.drawRect(clip.left + PADDING_BORDER + borderWidth,
                    clip.top + PADDING_BORDER + borderWidth,
                    clip.right - PADDING_BORDER - borderWidth,
                    clip.bottom - PADDING_BORDER - borderWidth,
                    paint);
            super.onDraw(canvas);
        }
    }

}
