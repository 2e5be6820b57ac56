/*
 * Draws freehand marks on a document page (half-transparent highlights, opaque blackout bars,
 * erase strokes and pen lines) and keeps each as flattened control points in its
 * DrawingToolProperties content. A drag runs touchStart, then touchMove or addEndPoint for each
 * move, then touchUp through finishDraw. During the drag the tool and its HighlightView cover the
 * whole page. touchUp shrinks both to the stroke's padded bounds and moves the path into
 * view-local coordinates. The view's HighlightDrawable paints mCurrentStroke and rebuilds it from
 * the saved control points when it is null; getView(Context) has to run before touchStart, because
 * the touch methods use the view without a null check.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.widget.overlay.R;

import java.util.LinkedList;

public class HighlightTool extends ArtTool {

    /**
     * The other modes use the TYPE_* strings below, and the tool's type is compared with these
     * strings to pick colour, alpha and shared defaults.
     */
    public static final String TYPE = "highlight";

    public static final String TYPE_ERASE = "erase";
    public static final String TYPE_BLACKOUT = "blackout";
    public static final String TYPE_PEN = "pen";
    public static final String COLOR = "FFFF00";
    public static final String COLOR_ERASE = "FFFFFF";
    public static final String COLOR_BLACKOUT = "0";
    public static final String BRUSH_TYPE = "square";

    public static final float ALPHA = 0.5f;
    public static final float ALPHA_BLACKOUT = 1f;
    public static final float ALPHA_ERASE = 1f;

    public static final float MIN_WIDTH = 1;
    public static final float MAX_WIDTH = 24;
    public static final float MIN_BORDER = 10;
    /**
     * With a tolerance of zero, the check in touchMove passes for every move, so each move adds a
     * segment.
     */
    private static final float TOUCH_TOLERANCE = 0;

    private float mPreviousX;
    private float mPreviousY;

    /**
     * This is the stroke being drawn, or one rebuilt from control points by HighlightDrawable; the
     * touch methods assume it is non-null after touchStart.
     */
    protected Stroke mCurrentStroke;
    protected transient HighlightView mHighlightView;
    /**
     * The Stroke constructor turns this on for pen tools, and touchMove and createStroke then
     * build quadratic curves through midpoints instead of straight segments.
     */
    private boolean mSmoothing = false;

    private DrawingToolProperties properties;
    private RectF mRectBounds;
    private boolean newlyCreated;
    private boolean writeTool;

    /**
     * These are shared by every tool of each kind: build copies width and size from them,
     * setLineWidth and updateColor write back into them, and getDefaultsForSaving serializes them.
     */
    public static PenToolSetting defaultPenContent = new PenToolSetting();
    public static HighlightToolSetting defaultHighlightContent = new HighlightToolSetting();
    public static HighlightToolSetting defaultEraseContent = new HighlightToolSetting();
    public static HighlightToolSetting defaultBlackoutContent = new HighlightToolSetting();

    public HighlightTool(DrawingToolProperties properties) {
        this.properties = properties;
    }

    /**
     * Any subtype other than blackout or highlight, pen included, gets the erase defaults.
     */
    public static HighlightToolSetting getDefaultSetting(String subType) {

        switch (subType) {
            case TYPE_BLACKOUT:
                return defaultBlackoutContent;
            case TYPE:
                return defaultHighlightContent;
            default:
                return defaultEraseContent;
        }

    }

    /**
     * Creates an unsaved tool at (x, y) whose content takes alpha, colour and size from the
     * matching constants and shared defaults; for a type no branch matches, those fields stay as
     * createNewContent left them. The control points start as a single zeroed pair, and the tool
     * id is taken from the element id.
     */
    public static HighlightTool build(float x, float y, String type, int pageAdapterNumber){
        DrawingToolProperties drawingToolProperties = new DrawingToolProperties();
        drawingToolProperties.element = new Id(0L);
        drawingToolProperties.pageId = pageAdapterNumber;
        drawingToolProperties.createNewContent();

        DrawingToolContent content = drawingToolProperties.getContent();

        if (TYPE.equals(type)) {

            content.fillAlpha = ALPHA;
            content.fillColor = COLOR;
            content.lineWidth= defaultHighlightContent.lineWidth;
            content.width= defaultHighlightContent.width;
            content.height= defaultHighlightContent.height;


        } else if (TYPE_BLACKOUT.equals(type)) {
            content.fillAlpha = ALPHA_BLACKOUT;
            content.fillColor = COLOR_BLACKOUT;
            content.lineWidth= defaultBlackoutContent.lineWidth;
            content.width= defaultBlackoutContent.width;
            content.height= defaultBlackoutContent.height;
            // Only blackout sets a brush type here, and the erase branch takes its colour from the
            // defaults rather than a constant.
            content.brushType= BRUSH_TYPE;

        } else if (TYPE_ERASE.equals(type)) {

            content.fillAlpha = ALPHA_ERASE;
            content.fillColor = defaultEraseContent.fillColor;
            content.lineWidth = defaultEraseContent.lineWidth;
            content.width = defaultEraseContent.width;
            content.height = defaultEraseContent.height;
        }


        content.x = x;
        content.y = y;


        drawingToolProperties.content.controlPoints = new float[2];
        drawingToolProperties.type = type;
        drawingToolProperties.subType = "none";

        HighlightTool highlightTool = new HighlightTool(drawingToolProperties);
        highlightTool.id = new Id(highlightTool.getProperties().element);
        return highlightTool;
    }

    @Override
    public DefaultsSetting.DefaultsContainer getDefaultsForSaving() {
        // Chooses which shared settings object to save by type, and anything not erase, blackout
        // or pen falls back to highlight.
        String type = getProperties().type;
        if (TYPE_ERASE.equals(type)) {
            return defaultEraseContent.saveContent(HighlightToolSetting.ERASE_ID);
        } else if (TYPE_BLACKOUT.equals(type)) {
            return defaultBlackoutContent.saveContent(HighlightToolSetting.BLACKOUT_ID);
        } else if (TYPE_PEN.equals(type)) {
            return defaultPenContent.saveContent(PenToolSetting.SETTINGS_ID);
        } else {
            return defaultHighlightContent.saveContent(HighlightToolSetting.HIGHLIGHT_ID);
        }
    }

    @Override
    public void touchStart(float x, float y, Context context, int documentPageWidth, int documentPageHeight) {
        // A fresh Stroke reads colour, alpha and width from the current content, so settings
        // changed since the last stroke apply here.
        mCurrentStroke = new Stroke();
        mCurrentStroke.path.moveTo(x, y);
        mCurrentStroke.points.add(new Point((int) x, (int) y));
        mPreviousX = x;
        mPreviousY = y;
        // The tool spans the whole page from its origin during the drag, so touch coordinates
        // serve as path coordinates without translation until touchUp shrinks it.
        setX(0);
        setY(0);
        setWidth(documentPageWidth);
        setHeight(documentPageHeight);
        newlyCreated = true;

        mHighlightView.setLayoutParams(new FrameLayout.LayoutParams((int) (getWidth()), (int) (getHeight())));
        mHighlightView.setX(0);
        mHighlightView.setY(0);
        mHighlightView.requestLayout();
    }

    @Override
    public void addEndPoint(float x, float y) {
        touchMove(x, y);
    }

    @Override
    public boolean finishDraw(float x, float y) {
        touchUp();
        return true;
    }

    public void touchMove(float x, float y) {
        // Clamps to MIN_BORDER up to the page size: y = 3 on a 500-high page becomes 10, and x =
        // 900 on a 600-wide page becomes 600.
        y = Math.min(Math.max(y, HighlightTool.MIN_BORDER), getHeight());
        x = Math.min(Math.max(x, HighlightTool.MIN_BORDER), getWidth());

        // Every type except pen keeps the previous height, so highlight, blackout and erase
        // strokes are horizontal bars.
        if (!"pen".equals(getType())) {
            y = mPreviousY;
        }

        float dx = x - mPreviousX;
        float dy = y - mPreviousY;
        if (Math.abs(dx) >= TOUCH_TOLERANCE || Math.abs(dy) >= TOUCH_TOLERANCE) {
            // Smoothing curves toward the midpoint of the previous and current points, with the
            // previous point as control; going from (0,0) to (10,4) the curve ends at (5,2).
            if (mSmoothing) {
                mCurrentStroke.path.quadTo(mPreviousX, mPreviousY, (x + mPreviousX)/2, (y + mPreviousY)/2);
            } else {
                // Each straight segment starts its own contour at the previous point.
                mCurrentStroke.path.moveTo(mPreviousX, mPreviousY);
                mCurrentStroke.path.lineTo(x, y);
            }
            mPreviousX = x;
            mPreviousY = y;

            // Only pen moves are recorded as points, so other types keep just the start and end
            // points added by touchStart and touchUp.
            if ("pen".equals(getType())) {
                mCurrentStroke.points.add(new Point((int) x, (int) y));
            }
        }
        mHighlightView.invalidate();
    }

    public void touchUp() {
        // Ends the path at the last position and records it, so a non-pen stroke saves exactly two
        // points, its start and its finish.
        mCurrentStroke.path.lineTo(mPreviousX, mPreviousY);
        mCurrentStroke.points.add(new Point((int) mPreviousX, (int) mPreviousY));

        // Order matters here: adjustBounds moves the path to the new tool origin, while
        // updateControlPoints copies the points, which stay in page coordinates.
        adjustBounds();
        updateControlPoints();

        // Moves and sizes the view to the shrunk tool box.
        mHighlightView.getLayoutParams().height = (int) (getHeight());
        mHighlightView.getLayoutParams().width = (int) (getWidth());
        mHighlightView.setX(getX());
        mHighlightView.setY(getY());
        mHighlightView.requestLayout();
    }

    private float[] getControlPoints() {
        return properties.content.controlPoints;
    }

    private void updateControlPoints() {
        // Flattens the points into x, y pairs, so (10,20),(30,20) becomes [10, 20, 30, 20]; the
        // two path offsets around the loop cancel out.
        float[] controlPoints = new float[mCurrentStroke.points.size() * 2];
        mCurrentStroke.path.offset(1, 1);
        for (int i = 0; i < mCurrentStroke.points.size(); i++) {
            controlPoints[i * 2] = mCurrentStroke.points.get(i).x;
            controlPoints[i * 2 + 1] = mCurrentStroke.points.get(i).y;
        }
        mCurrentStroke.path.offset(-1, -1);
        // An empty point list leaves the stored control points unchanged.
        if (controlPoints.length > 0) {
            properties.content.controlPoints = controlPoints;
        }
    }

    /**
     * Widens the path's exact bounds on each side by stroke width / 1.8 (12 / 1.8 ≈ 6.67) so wide
     * caps stay inside the tool. The tool takes that box, and the path shifts so the box's
     * top-left lands at (0.5, 0.5) in view coordinates.
     */
    private void adjustBounds() {
        mRectBounds = new RectF();
        mCurrentStroke.path.computeBounds(mRectBounds, true);
        mRectBounds.inset(-mCurrentStroke.paint.getStrokeWidth() / 1.8f, -mCurrentStroke.paint.getStrokeWidth() / 1.8f);
        setWidth(mRectBounds.width());
        setHeight(mRectBounds.height());
        setX(mRectBounds.left);
        setY(mRectBounds.top);
        mCurrentStroke.path.offset(-getX() + 0.5f, -getY() + 0.5f);
    }

    @Override
    public HighlightView getView(Context context) {
        // The view is created once and reused; each call refreshes visibility and tags the view
        // with this tool so it can be mapped back.
        if (mHighlightView == null) {
            mHighlightView = new HighlightView(context);
            mHighlightView.setBackgroundResource(R.drawable.simple_tool_drawable);
        }
        updateVisibility(mHighlightView);

        mHighlightView.setTag(this);
        return mHighlightView;
    }

    @Override
    public View getView() {
        return mHighlightView;
    }

    @Override
    public DrawingToolProperties getProperties() {
        return properties;
    }

    /**
     * Stores the new width in the shared defaults for the tool's type, then resizes the tool box
     * by the difference while keeping it centred; an unchanged width returns early.
     */
    public void setLineWidth(float lineWidth) {
        if (lineWidth == getLineWidth()) {
            return;
        }
        if (TYPE.equals(getType())) {
            defaultHighlightContent.lineWidth = lineWidth;
        } else if (TYPE_BLACKOUT.equals(getType())) {
            defaultBlackoutContent.lineWidth = lineWidth;
        } else if (TYPE_ERASE.equals(getType())) {
            defaultEraseContent.lineWidth = lineWidth;
        } else if (TYPE_PEN.equals(getType())) {
            defaultPenContent.lineWidth = lineWidth;
        }

        // widthDelta is read before the content is updated below, so it is old minus new. Going
        // from 12 to 13 gives −1, which widens the box by 1, moves x and y by −0.5 and moves the
        // path by +0.5.
        float widthDelta = getLineWidth() - lineWidth;
        setWidth(getWidth() - widthDelta);
        setHeight(getHeight() - widthDelta);
        setX(getX() + widthDelta/2);
        setY(getY() + widthDelta/2);

        properties.content.lineWidth = lineWidth;
        // The stroke and view exist only after getView and a drawn or rebuilt stroke, so before
        // that only the stored numbers change.
        if (mHighlightView != null && mCurrentStroke != null) {
            mCurrentStroke.paint.setStrokeWidth(lineWidth);
            mCurrentStroke.path.offset(-widthDelta/2, -widthDelta/2);
            updateControlPoints();
            mHighlightView.invalidate();
        }
    }

    public String getStringFillColor() {
        return properties.content.fillColor;
    }

    public float getLineWidth() {
        return properties.content.lineWidth;
    }

    private float getFillAlfa() {
        return properties.content.fillAlpha;
    }

    public void setNewlyCreated(boolean newlyCreated) {
        this.newlyCreated = newlyCreated;
    }

    public boolean isNewlyCreated() {
        return newlyCreated;
    }


    @Override
    public float getCorrectX() {
        return getX()-4;
    }

    @Override
    public float getCorrectY() {
        return getY()-4;
    }

    @Override
    public float getCorrectWidth() {
        return getWidth()+2;
    }

    @Override
    public float getCorrectHeight() {
        return getHeight()+2;
    }

    @Override
    public int getColorFilled() {
        return Tool.getColorInt(Tool.fixColor( properties.content.fillColor));
    }

    /**
     * Writes the colour into the shared defaults chosen by getDefaultSetting and into the content,
     * then repaints; both the view and the stroke must already exist.
     */
    @Override
    public void updateColor(String color, Context context) {
        getDefaultSetting(getType()).fillColor = color;
        properties.content.fillColor = color;
        mCurrentStroke.paint.setColor(getColorFilled());
        mHighlightView.invalidate();
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean isWriteTool() {
        return writeTool;
    }

    public void setWriteTool(boolean writeTool) {
        this.writeTool = writeTool;
    }

    /**
     * Widens the line by 1 up to MAX_WIDTH (24), then syncs the view to the tool box even when the
     * width was already at the cap.
     */
    @Override
    public void increaseTool(float maxWidth, float maxHeight) {
        float width = getLineWidth();
        if (width < HighlightTool.MAX_WIDTH) {
            setLineWidth(width + 1);
        }

        mHighlightView.setX(getX());
        mHighlightView.setY(getY());
        mHighlightView.getLayoutParams().height = (int) (getHeight());
        mHighlightView.getLayoutParams().width = (int) (getWidth());
        mHighlightView.requestLayout();
    }

    @Override
    public void decreaseTool(float maxWidth, float maxHeight) {
        float width = getLineWidth();
        if (width > HighlightTool.MIN_WIDTH) {
            setLineWidth(width - 1);
        }

        mHighlightView.setX(getX());
        mHighlightView.setY(getY());
        mHighlightView.getLayoutParams().height = (int) (getHeight());
        mHighlightView.getLayoutParams().width = (int) (getWidth());
        mHighlightView.requestLayout();
    }

    /**
     * An image view that shows the HighlightDrawable and consumes touches only while it has focus.
     */
    public class HighlightView extends AppCompatImageView {

        public static final int PADDING_BORDER = 1;
        public static final String TAG = "HighlightTool" ;
        private HighlightDrawable drawable = new HighlightDrawable();

        HighlightView(Context context) {
            super(context);
            setImageDrawable(drawable);
        }

        @Override
        protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
            // A write tool that loses focus becomes a pen tool and drops the flag, so the switch
            // happens once.
            if (!gainFocus && writeTool) {
                writeTool = false;
                properties.type = TYPE_PEN;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return hasFocus();
        }
    }

    public class Stroke {

        public Path path;
        public Paint paint;
        public LinkedList<Point> points;

        /**
         * Paint settings come from this tool's content at construction time: alpha 0.5 gives
         * (int)(255 × 0.5) = 127, and alpha 1 gives 255. Pen gets round caps and turns on
         * smoothing for the tool, and other types get square caps.
         */
        public Stroke() {
            this.path = new Path();
            this.paint = new Paint();
            this.points = new LinkedList<>();

            paint.setAntiAlias(true);
            paint.setColor(getColorFilled());
            paint.setAlpha((int) (255 * getFillAlfa()));
            paint.setStyle(Paint.Style.STROKE);

            if (TYPE_PEN.equals(getType())) {
                mSmoothing = true;
                paint.setStrokeCap(Paint.Cap.ROUND);
            } else {
                paint.setStrokeCap(Paint.Cap.SQUARE);
            }

            paint.setStrokeWidth(getLineWidth());
        }

        /**
         * Builds a box around the control points, grown by half the line width; points
         * (10,20),(30,20) with width 12 give left 4, top 14, right 36, bottom 26. Fewer than two
         * values give an empty box, and a trailing odd value is skipped.
         */
        private RectF getLineBounds() {
            RectF rect = new RectF();
            if (getControlPoints().length >= 2) {
                rect.left = getControlPoints()[0] - getLineWidth() / 2;
                rect.top = getControlPoints()[1] - getLineWidth() / 2;

                rect.right = getControlPoints()[0] + getLineWidth() / 2;
                rect.bottom = getControlPoints()[1] + getLineWidth() / 2;

                for (int i = 2, next = i + 1; next < getControlPoints().length; i += 2, next = i + 1) {
                    rect.left = Math.min(rect.left, getControlPoints()[i] - getLineWidth() / 2);
                    rect.top = Math.min(rect.top, getControlPoints()[next] - getLineWidth() / 2);
                    rect.right = Math.max(rect.right, getControlPoints()[i] + getLineWidth() / 2);
                    rect.bottom = Math.max(rect.bottom, getControlPoints()[next] + getLineWidth() / 2);
                }
            }
            return rect;
        }

        /**
         * Rebuilds a path from the saved control points relative to their line box. A first point
         * at (10,20) with box left 4 and top 14 starts at (6,6), and the final shift by 1 moves it
         * to (7,7). Returns null when there is no full point, and the new Stroke's paint uses the
         * current content.
         */
        public Stroke createStroke() {
            Stroke extendedStroke = new Stroke();
            float[] points = getControlPoints();
            if (points.length < 2) {
                return null;
            }

            RectF lineBounds = getLineBounds();
            float previousPointX = points[0] - lineBounds.left;
            float previousPointY = points[1] - lineBounds.top;
            extendedStroke.path.moveTo(previousPointX, previousPointY);

            for (int i = 2, next = i + 1; i < points.length; i += 2, next = i + 1) {
                float pointX = points[i] - lineBounds.left;
                float pointY = points[next] - lineBounds.top;
                if (mSmoothing) {
                    extendedStroke.path.quadTo(previousPointX, previousPointY, (pointX + previousPointX)/2, (pointY + previousPointY)/2);
                } else {
                    extendedStroke.path.lineTo(pointX, pointY);
                }
                previousPointX = pointX;
                previousPointY = pointY;

            }
            extendedStroke.path.offset(1, 1);
            return extendedStroke;
        }

    }

    public class HighlightDrawable extends Drawable {

        @Override
        public void draw(@NonNull Canvas canvas) {
            drawContent(canvas);
        }

        /**
         * With no stroke, one is rebuilt from the control points and the drawable invalidates
         * itself, so the path is painted on the next draw rather than this one.
         */
        private void drawContent(@NonNull Canvas canvas) {
            if (mCurrentStroke == null) {
                mCurrentStroke = new Stroke().createStroke();
                invalidateSelf();
            } else {
                canvas.drawPath(mCurrentStroke.path, mCurrentStroke.paint);
            }
        }

        /**
         * Alpha comes from the stroke paint, so alpha and colour filters set on the drawable have
         * no effect.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

}
