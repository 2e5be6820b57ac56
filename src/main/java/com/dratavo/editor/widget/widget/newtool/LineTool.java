/*
 * Creates and draws a straight-line annotation. `build` seeds a new element from the static
 * `defaultContent` and a start point. `addEndPoint` stores the end point and recomputes the
 * element's bounding box. `finishDraw` deletes the element if no end point ever arrived.
 * `LineView` hosts `LineDrawable`, which on each draw scales the control points from document
 * space into the view's bounds and strokes a round-capped line. `getView(Context)` must create the
 * view before `addEndPoint`, `setLineWidth` or `updateColor` have any visible effect.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.common_uses.tools.Properties;
import com.dratavo.widget.overlay.R;

public class LineTool extends ArtTool {
    public final static String TAG = "LineTool";
    public static final String TYPE = "line";
    public static final float MIN_WIDTH = 1;
    public static final float MAX_WIDTH = 15;

    /**
     * Shared by every line. `setLineWidth` and `updateColor` write into it, so the next `build`
     * inherits the last choices, and `getDefaultsForSaving` persists it under
     * `LineToolSetting.SETTINGS_ID`.
     */
    public static LineToolSetting defaultContent = new LineToolSetting();
    private DrawingToolProperties properties;

    private LineView mLineView;

    /**
     * Stays true until `addEndPoint` runs, so `finishDraw` can tell a bare tap from a drag and
     * discard the tap.
     */
    public boolean fake = true;
    /**
     * While true, `LineDrawable.draw` also repositions the view on screen.
     */
    private boolean isDrawing = false;

    /**
     * Whatever type the incoming properties carry is overwritten with "line".
     */
    public LineTool(DrawingToolProperties properties) {
        this.properties = properties;
        this.properties.type = "line";
    }

    public static LineTool build(float startX, float startY, int page) {
        DrawingToolProperties props = new DrawingToolProperties();
        props.element = new Id(0L);
        props.type = TYPE;
        props.subType = "none";
        props.pageId = page;

        props.createNewContent();

        DrawingToolContent content = props.getContent();
        content.fillColor = defaultContent.fillColor;
        content.lineWidth = defaultContent.lineWidth;
        content.width = defaultContent.width;
        content.height = defaultContent.height;

        content.fillAlpha = 1.f;
        // Slots hold start x, start y, end x and end y, and the end slots stay zero until
        // `addEndPoint`.
        content.controlPoints = new float[4];
        // Start x is shifted by half the default line width, so with width 3 a touch at x 10
        // stores 11.5.
        content.controlPoints[0] = startX + defaultContent.lineWidth / 2.f;
        content.controlPoints[1] = startY;

        content.x = startX;
        content.y = startY;

        LineTool tool = new LineTool(props);
        tool.id = new Id((props.element));
        return tool;
    }

    @Override
    public void touchStart(float x, float y,
                           Context ctx,
                           int width,
                           int height) {
        isDrawing = true;
    }

    @Override
    public void addEndPoint(float x, float y) {
        // Set before the view check, so the line counts as drawn even if no view exists yet.
        fake = false;

        if (mLineView == null) {
            return;
        }

        // Content loaded from elsewhere may hold only a start point, so the array is grown to four
        // slots with the start values kept.
        if (getControlPoints().length < 4) {
            float[] cp = new float[4];
            System.arraycopy(getControlPoints(), 0, cp, 0, getControlPoints().length);
            properties.content.controlPoints = cp;
        }
        properties.content.controlPoints[2] = x;
        properties.content.controlPoints[3] = y;

        //Update position and withd\height
        if (getControlPoints()[2] > getControlPoints()[0]) {
            setX(getControlPoints()[0]);
        } else {
            setX(getControlPoints()[2]);
        }
        if (getControlPoints()[3] > getControlPoints()[1]) {
            setY(getControlPoints()[1]);
        } else {
            setY(getControlPoints()[3]);
        }
        setWidth(Math.abs(getControlPoints()[0] - getControlPoints()[2]));
        setHeight(Math.abs(getControlPoints()[1] - getControlPoints()[3]));

        mLineView.requestLayout();
    }

    @Override
    public void setWidth(float width) {
        // A horizontal or vertical segment has zero extent on one axis, so each side is raised to
        // at least `MIN_WIDTH` and the stroke width. With width 3 and height 0, the height becomes
        // 3.
        width = Math.max(width, MIN_WIDTH);
        width = Math.max(width, properties.content.lineWidth);
        super.setWidth(width);
    }

    @Override
    public void setHeight(float height) {
        height = Math.max(height, MIN_WIDTH);
        height = Math.max(height, properties.content.lineWidth);
        super.setHeight(height);
    }

    @Override
    public boolean finishDraw(float x, float y) {
        if (fake) {
            deleteTool();
            return false;
        }
        isDrawing = false;
        return true;
    }

    private float[] getControlPoints() {
        return properties.content.controlPoints;
    }

    public float getLineWidth() {
        return properties.content.lineWidth;
    }

    public void setLineWidth(float width) {
        defaultContent.lineWidth = width;
        // Defaults are updated before this early return, so an unchanged width is still recorded
        // for future lines.
        if (width == getLineWidth()) return;
        // `delta` is positive when thinning. Going from 5 to 3 gives delta 2: width and height
        // shrink by 2 and x and y move by 1, keeping the box centred unless `setWidth`/`setHeight`
        // clamp it.
        float delta = getLineWidth() - width;
        properties.content.lineWidth = width;
        setWidth(getWidth() - delta);
        setHeight(getHeight() - delta);
        setX(getX() + delta / 2);
        setY(getY() + delta / 2);
        // Expects `getView(Context)` to have created the view already.
        mLineView.invalidate();
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public DefaultsSetting.DefaultsContainer getDefaultsForSaving() {
        return defaultContent.saveContent(LineToolSetting.SETTINGS_ID);
    }

    /**
     * Inner class, so each draw reads the enclosing tool's current control points, width and
     * colour.
     */
    class LineView extends AppCompatImageView {
        public final static String TAG = "LineTool";

        LineView(Context context) {
            super(context);
            setImageDrawable(new LineDrawable());
        }

        class LineDrawable extends Drawable {

            private Paint toolPaint;

            @Override
            public void draw(Canvas canvas) {
                // The paint is rebuilt on every draw, so width and colour changes take effect
                // after `invalidate`.
                toolPaint = new Paint();
                toolPaint.setColor(getColorFilled());
                toolPaint.setStrokeCap(Paint.Cap.ROUND);
                toolPaint.setStrokeWidth(getLineWidth());

                toolPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

                // `SRC_ATOP` with the fill colour tints every pixel the line paints to that
                // colour.
                PorterDuffColorFilter filter =
                        new PorterDuffColorFilter(
                                getColorFilled(),
                                PorterDuff.Mode.SRC_ATOP);
                toolPaint.setColorFilter(filter);

                RectF lineRect = getLineBounds();
                RectF drawRect = new RectF(getBounds());

                // Maps document-space line bounds onto the drawable's bounds. Line bounds 20 wide
                // in a view 40 wide give scale 2, so a point 5 right of the left edge lands at 10.
                float xposScale = drawRect.width() / lineRect.width();
                float yposScale = drawRect.height() / lineRect.height();

                Log.d(TAG, "LineTool.draw(...) lineBounds: " + lineRect);
                Log.d(TAG, "LineTool.draw(...) viewBounds: " + drawRect);
                Log.d(TAG, "scaleX: " + xposScale + ", scaleY: " + yposScale);

                float startX = (getControlPoints()[0] - lineRect.left) * xposScale;
                float startY = (getControlPoints()[1] - lineRect.top) * yposScale;
                float endX, endY;
                // With only a start point, a zero-length line is drawn, which the round cap
                // renders as a dot.
                if (getControlPoints().length < 3) {
                    endX = startX;
                    endY = startY;
                } else {
                    endX = (getControlPoints()[2] - lineRect.left) * xposScale;
                    endY = (getControlPoints()[3] - lineRect.top) * yposScale;
                }
                // While drawing, the view is moved so the start point's document position lines up
                // with where it is drawn inside the view.
                if (isDrawing) {
                    LineView.this.setX(getControlPoints()[0] - startX);
                    LineView.this.setY(getControlPoints()[1] - startY);
                }
                canvas.drawLine(startX, startY, endX, endY, toolPaint);
            }

            /**
             * Alpha and external colour filters are ignored; colour always comes from the tool's
             * fill colour.
             */
            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                // The line covers only part of its bounds, so the drawable reports itself as
                // translucent.
                return PixelFormat.TRANSLUCENT;
            }
        }
    }

    @Override
    public LineView getView(Context context) {
        if (mLineView == null) {
            mLineView = new LineView(context);
            mLineView.setBackgroundResource(R.drawable.simple_tool_drawable);
        }
        getView().setTag(this);
        return mLineView;
    }

    @Override
    public View getView() {
        return mLineView;
    }

    /**
     * Expands the segment's box by half the stroke width on every side. Start (10,20), end (4,30)
     * and width 2 give left 3, top 19, right 11 and bottom 31.
     */
    private RectF getLineBounds() {
        RectF bounds = new RectF();
        float[] coords = getControlPoints();
        if (coords.length == 2) {
            bounds.left = Math.min(coords[0], coords[1]) - getLineWidth() / 2;
            bounds.top = Math.min(coords[1], coords[0]) - getLineWidth() / 2;
            bounds.right = Math.max(coords[0], coords[1]) + getLineWidth() / 2;
            bounds.bottom = Math.max(coords[1], coords[0]) + getLineWidth() / 2;

        } else {
            bounds.left = Math.min(coords[0], coords[2]) - getLineWidth() / 2;
            bounds.top = Math.min(coords[1], coords[3]) - getLineWidth() / 2;
            bounds.right = Math.max(coords[0], coords[2]) + getLineWidth() / 2;
            bounds.bottom = Math.max(coords[1], coords[3]) + getLineWidth() / 2;
        }

        return bounds;
    }

    @Override
    public void increaseTool(float scaleX, float scaleY) {
        float w = getLineWidth();
        if (w < MAX_WIDTH) {
            setLineWidth(w + 1);
        }
    }

    @Override
    public void decreaseTool(float scaleX, float scaleY) {
        float w = getLineWidth();
        if (w > MIN_WIDTH) {
            setLineWidth(w - 1);
        }
    }

    @Override
    public int getColorFilled() {
        return Tool.getColorInt(properties.content.fillColor);
    }

    @Override
    public void updateColor(String color, Context ctx) {
        properties.content.fillColor = color;
        defaultContent.fillColor = color;
        mLineView.invalidate();
    }
}
