/*
 * Builds and renders a filled arrow shape tool whose geometry comes from two control points and a
 * line width. During a gesture, touchStart raises the drawing flag, addEndPoint stores the moving
 * end point in parent coordinates and resizes the bounds, and finishDraw clamps the end, rebases
 * the points to a (0,0) start and clears the flag. getSetOfPoints turns the control points into an
 * outline built by getPointHead and getPointEnd, scaled into the tool's current width and height.
 * The inner drawable recomputes that outline on every draw and fills the closed path. Direction,
 * colour and line width edits also write the static defaultContent, so later builds inherit them.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.common_uses.tools.Properties;
import com.dratavo.widget.overlay.R;

public class ArrowTool extends ArtTool {
    public static final String TYPE = "arrow";
    public static final String TAG = "Arrow";

    public static final float MIN_WIDTH = 5f;
    public static final float MAX_WIDTH = 15f;

    public static final String DIRECTION_FORWARD = "forward";
    public static final String DIRECTION_BACKWARD = "backward";
    public static final String DIRECTION_DOUBLE = "double";

    /**
     * Stays true from construction until the first addEndPoint; finishDraw deletes a tool that is
     * still fake, such as one created by a tap with no drag.
     */
    public boolean fake;
    /**
     * This class keeps its own drawing flag, separate from the private one in ArtTool: touchStart
     * sets it, finishDraw clears it, and getSetOfPoints reads it to decide whether to reposition
     * the view.
     */
    public boolean isDrawing;

    private ArrowToolProperties properties;
    private ArrowView mArrowView;

    /**
     * Cached outline in view coordinates, replaced by every getSetOfPoints call; the min/max
     * helpers read it.
     */
    private PointF[] mSetOfPoints;

    /**
     * Shared by all arrows: build copies from it, and the direction, colour and line width setters
     * write into it.
     */
    public static ArrowToolSetting defaultContent = new ArrowToolSetting();

    private final int START_FORWARD_POINT = 8;
    /**
     * Outline index of the head tip for a backward arrow, which is the scaled first control point.
     */
    private final int START_BACKWARD_POINT = 3;
    /**
     * Outline index of the second head's tip in a double arrow (seven head points plus three),
     * again the scaled first control point.
     */
    private final int START_DOUBLE_POINT = 10;

    private boolean isFinishingDraw = true;

    public ArrowTool(ArrowToolProperties pr) {
        fake = true;
        isDrawing = false;
        properties = pr;
        properties.type = TYPE;
    }

    /**
     * Creates an unplaced arrow on the page at the touch position, with element id 0 and every
     * style value copied from defaultContent. The end control point stays at (0,0) until
     * addEndPoint sets it. The start is shifted right by half the line width, so x=100 with line
     * width 7 gives 103.5.
     */
    public static ArrowTool build(float x, float y, int pageId) {
        ArrowToolProperties pr = new ArrowToolProperties();
        pr.element = new Id(0L);
        pr.pageId = pageId;
        pr.type = TYPE;
        pr.createNewContent();

        ArrowToolContent content = pr.getContent();
        content.direction = defaultContent.direction;
        content.fillColor = defaultContent.fillColor;
        content.width = defaultContent.width;
        content.height = defaultContent.height;
        content.lineWidth = defaultContent.lineWidth;

        content.x = x;
        content.y = y;

        content.controlPoints = new float[]{x + defaultContent.lineWidth / 2, y, 0, 0};

        ArrowTool tool = new ArrowTool(pr);
        tool.id = new Id(pr.element);
        return tool;
    }

    @Override
    public void touchStart(float x, float y, Context context, int maxX, int maxY) {
        // Only raises the flag, because build has already fixed the start point.
        isDrawing = true;
    }

    /**
     * The height never drops below MIN_WIDTH or below four line widths: with line width 7, a
     * request of 10 becomes 28.
     */
    @Override
    public void setHeight(float height) {
        super.setHeight(Math.max(Math.max(height, MIN_WIDTH), getLineWidth() * 4));
    }

    /**
     * Applies the same floor as setHeight.
     */
    @Override
    public void setWidth(float width) {
        super.setWidth(Math.max(Math.max(width, MIN_WIDTH), getLineWidth() * 4));
    }

    /**
     * Called while dragging. It stores the end point as raw parent coordinates, sets the view
     * origin to the smaller coordinate on each axis, and sets the size to the span, subject to the
     * floor in setWidth and setHeight. Example: start (103.5, 50) and end (60, 200) give x=60,
     * y=50, width 43.5 and height 150.
     */
    @Override
    public void addEndPoint(float newX, float newY) {
        fake = false;
        // Grows a control point array shorter than four entries, keeping the existing values, so
        // that indices 2 and 3 can be written.
        if (getControlPoints().length < 4) {
            float[] controlPoints = new float[4];
            System.arraycopy(getControlPoints(), 0, controlPoints, 0, getControlPoints().length);
            properties.content.controlPoints = controlPoints;
        }
        properties.content.controlPoints[2] = newX;
        properties.content.controlPoints[3] = newY;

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

        // Starts a layout pass so the new size reaches the view.
        mArrowView.requestLayout();
        isFinishingDraw = false;
    }

    /**
     * Returns false and deletes the tool when no end point was ever added. Otherwise it clamps the
     * release point to the outline's box in parent coordinates, stores the end relative to the
     * start and zeroes the start. From then on the control points hold a vector, not positions.
     * The width and height are then taken from the span of the cached outline.
     */
    @Override
    public boolean finishDraw(float newX, float newY) {
        if (fake) {
            deleteTool();
            return false;
        }

        // getMinX must be called first, since it is the only helper that fills mSetOfPoints while
        // that field is still null.
        final float minX = getX() + getMinX();
        final float maxX = getX() + getMaxX();
        final float minY = getY() + getMinY();
        final float maxY = getY() + getMaxY();

        // Example: with a box from 60 to 103.5, a release at x=120 gives newX 103.5.
        newX = Math.min(Math.max(newX, minX), maxX);
        newY = Math.min(Math.max(newY, minY), maxY);

        final float endX = newX - getControlPoints()[0];
        final float endY = newY - getControlPoints()[1];

        properties.content.controlPoints[2] = endX;
        properties.content.controlPoints[3] = endY;
        properties.content.controlPoints[0] = 0;
        properties.content.controlPoints[1] = 0;

        setWidth(getMaxX() - getMinX());
        setHeight(getMaxY() - getMinY());

        isFinishingDraw = true;

        isDrawing = false;
        return true;
    }

    @Override
    public boolean isDrawing() {
        return isDrawing;
    }

    /**
     * Requires getView(Context) to have created the view. The string is stored as given; any value
     * other than forward or backward makes getSetOfPoints build the two-headed outline.
     */
    public void updateDirection(String direction) {
        defaultContent.direction = direction;
        properties.content.direction = direction;
        mArrowView.invalidate();
    }

    /**
     * Always records the width as the new default, but when the value is unchanged it leaves the
     * arrow as it is and skips the redraw. The size floor in setWidth and setHeight depends on
     * this value and is not applied again here.
     */
    public void setLineWidth(float lineWidth) {
        defaultContent.lineWidth = lineWidth;
        if (lineWidth == getLineWidth()) {
            return;
        }

        properties.content.lineWidth = lineWidth;
        isFinishingDraw = false;

        isFinishingDraw = true;
        mArrowView.invalidate();
        properties.content.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return properties.content.lineWidth;
    }

    public String getDirection() {
        return properties.content.direction;
    }

    /**
     * Holds [startX, startY, endX, endY]: absolute positions during drawing, and relative to a
     * (0,0) start after finishDraw.
     */
    private float[] getControlPoints() {
        return properties.content.controlPoints;
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public DefaultsSetting.DefaultsContainer getDefaultsForSaving() {
        return defaultContent.saveContent(ArrowToolSetting.SETTINGS_ID);
    }

    /**
     * Creates the view only once and returns the same instance afterwards; the tag lets the view
     * be mapped back to this tool.
     */
    @Override
    public ArrowView getView(Context context) {
        if (mArrowView == null) {
            mArrowView = new ArrowView(context);
            if (mSetOfPoints == null){
                mSetOfPoints = getSetOfPoints();
            }
            mArrowView.setBackgroundResource(R.drawable.simple_tool_drawable);
            mArrowView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mArrowView.setTag(this);
        }

        return mArrowView;
    }

    /**
     * Returns null until getView(Context) has run.
     */
    @Override
    public View getView() {
        return mArrowView;
    }

    /**
     * Image view whose drawable paints the arrow outline, reading the enclosing tool's state
     * directly.
     */
    class ArrowView extends AppCompatImageView {
        public static final String TAG = "Arrow";

        ArrowView(Context context) {
            super(context);
            setImageDrawable(new ArrowDrawable());
        }

        class ArrowDrawable extends Drawable {

            public ArrowDrawable() {
            }

            /**
             * Recomputes the outline from the current state on each draw. During a gesture this
             * also moves the view, through getSetOfPoints.
             */
            @Override
            public void draw(Canvas canvas) {
                mSetOfPoints = getSetOfPoints();
                Path path = new Path();
                path.moveTo(mSetOfPoints[0].x, mSetOfPoints[0].y);

                // The outline lists the head points, then the tail points. For single arrows the
                // second-to-last point is a quadratic control point and the last point is its end,
                // which rounds the tail; i is advanced past that end point. Double arrows use
                // straight segments only. Example: a forward arrow has 10 points, so index 8
                // curves to index 9.
                for (int i = 1; i < mSetOfPoints.length; i++) {
                    if (!getDirection().equals(DIRECTION_DOUBLE) && i == mSetOfPoints.length - 2) {
                        float xx = mSetOfPoints[i].x;
                        float yy = mSetOfPoints[i].y;
                        path.quadTo(xx, yy, mSetOfPoints[++i].x, mSetOfPoints[i].y);
                    } else {
                        float xx = mSetOfPoints[i].x;
                        float yy = mSetOfPoints[i].y;

                        path.lineTo(xx, yy);
                        Log.d(TAG, i + ": x=" + xx + "  y=" + yy);
                    }
                }
                // Closing the path joins the tail back to the first head point.
                path.close();

                Paint paint = new Paint();
                paint.setColor(getColorFilled());
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                // SRC_ATOP tints every drawn pixel with the fill colour while keeping its alpha.
                paint.setColorFilter(new PorterDuffColorFilter(getColorFilled(), PorterDuff.Mode.SRC_ATOP));
                canvas.drawPath(path, paint);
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
        }
    }

    /**
     * Rescales the vector in place to the given length and keeps its direction; a zero vector is
     * left unchanged, and a negative length flips the vector. Example: (3,4) with length 10
     * becomes (6,8).
     */
    public static void normalizePoint(PointF normalizePoint, float parLength) {
        float fLength = normalizePoint.length();
        if (fLength != 0) {
            float coef = parLength / fLength;
            normalizePoint.x = normalizePoint.x * coef;
            normalizePoint.y *= coef;
        }
    }

    /**
     * Returns pPt2 moved back toward pPt1 by the fraction mu: mu 0 gives pPt2, mu 1 gives pPt1,
     * and 0.3 gives the point 30% of the way from pPt2 to pPt1.
     */
    public static PointF interpolate(PointF pPt1, PointF pPt2, float mu) {
        PointF ptRet = new PointF(pPt2.x, pPt2.y);
        float fRX = pPt2.x - pPt1.x;
        float fRY = pPt2.y - pPt1.y;
        ptRet.x -= (mu * fRX);
        ptRet.y -= (mu * fRY);
        return ptRet;
    }

    /**
     * Intersects the infinite lines through each pair of points by writing each line as a*x + b*y
     * = c and solving with Cramer's rule. Parallel lines make delta zero, and the float division
     * then yields infinite or NaN coordinates.
     */
    private PointF intersect(PointF pTop11, PointF pTop12, PointF pTop21, PointF pTop22) {
        float a1 = pTop12.y - pTop11.y;
        float b1 = pTop11.x - pTop12.x;
        float c1 = pTop11.x * a1 + pTop11.y * b1;

        float a2 = pTop22.y - pTop21.y;
        float b2 = pTop21.x - pTop22.x;
        float c2 = pTop21.x * a2 + pTop21.y * b2;

        float delta = a1 * b2 - a2 * b1;
        return new PointF((b2 * c1 - b1 * c2) / delta, (a1 * c2 - a2 * c1) / delta);
    }

    private float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
    }

    /**
     * Builds the tail cap at pStart: two points half a line width to either side, and one point
     * half a line width behind pStart along the shaft, which is later used as a quadratic control
     * point. The side signs are mirrored from getPointHead, so after the head the outline
     * continues along the same edge.
     */
    private PointF[] getPointEnd(final PointF pStart, final PointF pEnd) {
        PointF[] arPoint = new PointF[3];
        float headLineWidth = getLineWidth();

        PointF ptVector = new PointF(pEnd.x - pStart.x, pEnd.y - pStart.y);
        PointF ptVectorPerp = new PointF(ptVector.y, -ptVector.x);

        float coef = headLineWidth / 2;
        normalizePoint(ptVectorPerp, coef);

        PointF pBottomStart = new PointF(pStart.x, pStart.y);
        pBottomStart.offset(ptVectorPerp.x, ptVectorPerp.y);

        PointF pTopStart = new PointF(pStart.x, pStart.y);
        pTopStart.offset(-ptVectorPerp.x, -ptVectorPerp.y);

        float NORMALIZE_LEN_UPPER_HEAD_LINE = headLineWidth / 2;

        // Subtracting pStart after the reversed shaft vector leaves just that vector, which is
        // scaled and then moved back onto pStart.
        PointF pBottomUpper = new PointF(pStart.x, pStart.y);
        pBottomUpper.offset(-ptVector.x, -ptVector.y);
        pBottomUpper.offset(-pStart.x, -pStart.y);
        normalizePoint(pBottomUpper, NORMALIZE_LEN_UPPER_HEAD_LINE);
        pBottomUpper.offset(pStart.x, pStart.y);

        arPoint[0] = pTopStart;
        arPoint[1] = pBottomUpper;
        arPoint[2] = pBottomStart;
        return arPoint;
    }

    /**
     * Returns seven outline points for a head whose tip is pEnd: the spots where the shaft edges
     * meet the barb back edges, the two barb corners, a narrower pair near the tip, and the tip
     * itself. The head is NORMALIZE_LEN long and ARROW_WIDTH wide, both four line widths, or 10
     * and 5 for widths of 2 or less. Example: line width 7 gives a head 28 long and 28 wide, with
     * the shaft edges 3.5 to either side of the axis.
     */
    private PointF[] getPointHead(final PointF pStart, final PointF pEnd) {
        PointF[] arPoint;
        float lineWidth = getLineWidth();

        float headLineLength = 0.3f;
        float ARROW_WIDTH = getLineWidth() <= 2 ? 5 : getLineWidth() * 4;
        float NORMALIZE_LEN = getLineWidth() <= 2 ? 10 : getLineWidth() * 4;

        PointF ptVector = new PointF(pEnd.x - pStart.x, pEnd.y - pStart.y);
        float coef = ARROW_WIDTH / 2;

        PointF ptVectorPerp = new PointF(ptVector.y, -ptVector.x);
        normalizePoint(ptVectorPerp, lineWidth / 2);

        PointF pTopStart = new PointF(pStart.x, pStart.y);
        pTopStart.offset(ptVectorPerp.x, ptVectorPerp.y);
        PointF pBottomStart = new PointF(pStart.x, pStart.y);
        pBottomStart.offset(-ptVectorPerp.x, -ptVectorPerp.y);
        PointF pTopEnd = new PointF(pEnd.x, pEnd.y);
        pTopEnd.offset(ptVectorPerp.x, ptVectorPerp.y);
        PointF pBottomEnd = new PointF(pEnd.x, pEnd.y);
        pBottomEnd.offset(-ptVectorPerp.x, -ptVectorPerp.y);
        PointF pArrowEnd = new PointF(ptVector.x, ptVector.y);
        // Point on the shaft NORMALIZE_LEN short of the tip, which is the base of the head. A
        // shaft shorter than that gives a negative length and puts this point behind pStart.
        normalizePoint(pArrowEnd, pArrowEnd.length() - NORMALIZE_LEN);
        pArrowEnd.offset(pStart.x, pStart.y);

        PointF pVarPoint = new PointF(ptVectorPerp.x, ptVectorPerp.y);
        normalizePoint(pVarPoint, coef);
        PointF pVarTop = new PointF(pArrowEnd.x, pArrowEnd.y);
        pVarTop.offset(pVarPoint.x, pVarPoint.y);
        PointF pVarBottom = new PointF(pArrowEnd.x, pArrowEnd.y);
        pVarBottom.offset(-pVarPoint.x, -pVarPoint.y);

        // Axis point 30% of the way from the head base toward the tip; the lines from it to each
        // barb corner cross the shaft edges at pCrossTop and pCrossBottom.
        PointF pCross = interpolate(pEnd, pArrowEnd, headLineLength);
        PointF pCrossTop = intersect(pTopStart, pTopEnd, pCross, pVarTop);
        PointF pCrossBottom = intersect(pBottomStart, pBottomEnd, pCross, pVarBottom);

        // A quarter of the line width, with a minimum of 2: line width 7 gives 1.75, which is
        // raised to 2.
        float HEAD_LINE_WIDTH = (float) ((0.5 * lineWidth) * 0.5);
        if (HEAD_LINE_WIDTH < 2) HEAD_LINE_WIDTH = 2;
        PointF vErrectorPerpHeadEnd = new PointF(pTopEnd.x, pTopEnd.y);
        vErrectorPerpHeadEnd.offset(-pCrossTop.x, -pCrossTop.y);
        // Perpendicular to the segment from pCrossTop to the top end of the shaft, used to nudge
        // both cross points by HEAD_LINE_WIDTH.
        PointF pVarHeardPerp = new PointF(vErrectorPerpHeadEnd.y, -vErrectorPerpHeadEnd.x);

        normalizePoint(pVarHeardPerp, HEAD_LINE_WIDTH);

        float headSize = distance(pCrossTop, pCrossBottom);
        PointF pCrossTopOld = new PointF(pCrossTop.x, pCrossTop.y);
        pCrossTop.offset(-pVarHeardPerp.x, -pVarHeardPerp.y);
        float doubleShift = distance(pCrossTopOld, pCrossTop) * 2;

        pCrossBottom.offset(pVarHeardPerp.x, pVarHeardPerp.y);

        // the head is too narrow for the shifted points, swap their sides
        if (doubleShift > headSize) {
            PointF pTemp = pCrossTop;
            pCrossTop = pCrossBottom;
            pCrossBottom = pTemp;
        }

        // Axis point 60% of the way toward the tip, flanked by points at 40% of the half-width,
        // which narrow the head near the tip; with line width 7 they sit 5.6 from the axis.
        pCross = interpolate(pEnd, pArrowEnd, 0.6f);
        PointF pVarPoint2 = new PointF(ptVectorPerp.x, ptVectorPerp.y);
        normalizePoint(pVarPoint2, coef * 0.4f);
        PointF pVarTop2 = new PointF(pCross.x, pCross.y);
        pVarTop2.offset(pVarPoint2.x, pVarPoint2.y);
        PointF pVarBottom2 = new PointF(pCross.x, pCross.y);
        pVarBottom2.offset(-pVarPoint2.x, -pVarPoint2.y);

        // The order walks up one side of the head to the tip and back down the other side, so the
        // points join into a single outline.
        arPoint = new PointF[7];
        arPoint[0] = pCrossTop;
        arPoint[1] = pVarTop;
        arPoint[2] = pVarTop2;
        arPoint[3] = pEnd;
        arPoint[4] = pVarBottom2;
        arPoint[5] = pVarBottom;
        arPoint[6] = pCrossBottom;
        return arPoint;
    }

    /**
     * Only this helper fills mSetOfPoints when it is null; the other three require it to hold
     * points already.
     */
    private float getMinX() {
        if (mSetOfPoints == null) {
            mSetOfPoints = getSetOfPoints();
        }

        float minX = mSetOfPoints[0].x;
        for (int i = 0; i < mSetOfPoints.length; i++) {
            if (mSetOfPoints[i].x < minX) {
                minX = mSetOfPoints[i].x;
            }
        }
        return minX;
    }

    private float getMaxX() {
        float maxX = mSetOfPoints[0].x;
        for (int i = 0; i < mSetOfPoints.length; i++) {
            if (mSetOfPoints[i].x > maxX) {
                maxX = mSetOfPoints[i].x;
            }
        }
        return maxX;
    }

    private float getMinY() {
        float minY = mSetOfPoints[0].y;
        for (int i = 0; i < mSetOfPoints.length; i++) {
            if (mSetOfPoints[i].y < minY) {
                minY = mSetOfPoints[i].y;
            }
        }
        return minY;
    }

    private float getMaxY() {
        float maxY = mSetOfPoints[0].y;
        for (int i = 0; i < mSetOfPoints.length; i++) {
            if (mSetOfPoints[i].y > maxY) {
                maxY = mSetOfPoints[i].y;
            }
        }
        return maxY;
    }

    /**
     * Returns the bounding box of the points; an empty array yields a RectF with every side at
     * zero.
     */
    private RectF getLineBounds(final PointF[] parPoints) {
        RectF rcReturn = new RectF();
        for (int i = 0; i < parPoints.length; i++) {
            PointF ptCurrent = parPoints[i];
            if (i == 0) {
                rcReturn.left = ptCurrent.x;
                rcReturn.top = ptCurrent.y;
                rcReturn.right = ptCurrent.x;
                rcReturn.bottom = ptCurrent.y;
            } else {
                rcReturn.left = Math.min(rcReturn.left, ptCurrent.x);
                rcReturn.top = Math.min(rcReturn.top, ptCurrent.y);
                rcReturn.right = Math.max(rcReturn.right, ptCurrent.x);
                rcReturn.bottom = Math.max(rcReturn.bottom, ptCurrent.y);
            }
        }
        return rcReturn;
    }

    /**
     * Builds the outline from the control points, head points first. Forward puts the head at the
     * end point and the tail at the start, backward swaps them, and any other direction puts a
     * head at each end. The points are then shifted and scaled so their box fills 0..width by
     * 0..height of the tool, and the result replaces mSetOfPoints.
     */
    private PointF[] getSetOfPoints() {
        PointF[] arPoint;
        PointF[] arPointEnd;
        PointF[] arPointHead;

        PointF p1 = new PointF(getControlPoints()[0], getControlPoints()[1]);
        PointF p2 = new PointF(getControlPoints()[2], getControlPoints()[3]);

        // control points
        if (getDirection().equals(DIRECTION_FORWARD)) {
            arPointEnd = getPointEnd(p1, p2);
            arPointHead = getPointHead(p1, p2);
            mSetOfPoints = new PointF[arPointEnd.length + arPointHead.length];
        } else if (getDirection().equals(DIRECTION_BACKWARD)) {
            arPointEnd = getPointEnd(p2, p1);
            arPointHead = getPointHead(p2, p1);
            mSetOfPoints = new PointF[arPointEnd.length + arPointHead.length];
        } else {
            arPointHead = getPointHead(p1, p2);
            arPointEnd = getPointHead(p2, p1);
            mSetOfPoints = new PointF[arPointEnd.length + arPointHead.length];
        }

        for (int i = 0; i < arPointHead.length; i++) {
            mSetOfPoints[i] = arPointHead[i];
        }

        int startEndPoint = arPointHead.length;

        for (int i = 0; i < arPointEnd.length; i++) {
            mSetOfPoints[startEndPoint] = arPointEnd[i];
            startEndPoint++;
        }

        // Example: a box 40 wide drawn into a width of 80 doubles every x offset from the box's
        // left edge.
        RectF rcBound = getLineBounds(mSetOfPoints);
        float scaleX = getWidth() / rcBound.width();
        float scaleY = getHeight() / rcBound.height();

        for (int i = 0; i < mSetOfPoints.length; i++) {
            mSetOfPoints[i].x = (mSetOfPoints[i].x - rcBound.left) * scaleX;
            mSetOfPoints[i].y = (mSetOfPoints[i].y - rcBound.top) * scaleY;
        }

        // During a gesture the view is moved so that the outline point derived from the first
        // control point lands on it: x is set to the control point's x minus that point's scaled
        // x. That point is the head tip for backward (index 3) and double (index 10), and the
        // tail's curve control point for forward (index 8).
        if (isDrawing) {
            final int point;
            if (getDirection().equals(DIRECTION_FORWARD)) {
                point = mSetOfPoints.length - 2;
            } else if (getDirection().equals(DIRECTION_BACKWARD)) {
                point = START_BACKWARD_POINT;
            } else {
                point = START_DOUBLE_POINT;
            }
            setX(getControlPoints()[0] - mSetOfPoints[point].x);
            setY(getControlPoints()[1] - mSetOfPoints[point].y);
        }
        return mSetOfPoints;
    }

    /**
     * Ignores the requested size and grows the line by 1, for example from 7 to 8. Only the value
     * before the step is checked against MAX_WIDTH.
     */
    @Override
    public void increaseTool(float width, float height) {
        float lineWidth = getLineWidth();
        if (lineWidth < MAX_WIDTH) setLineWidth(lineWidth + 1);
    }

    /**
     * Shrinks the line by 1 while the value before the step exceeds MIN_WIDTH.
     */
    @Override
    public void decreaseTool(float width, float height) {
        float lineWidth = getLineWidth();
        if (lineWidth > MIN_WIDTH) setLineWidth(lineWidth - 1f);
    }

    @Override
    public int getColorFilled() {
        return getColorInt(properties.content.fillColor);
    }

    /**
     * Stores the colour string as both the default and this arrow's colour; getColorFilled
     * converts it on the next draw. Requires the view to exist.
     */
    @Override
    public void updateColor(String color, Context context) {
        defaultContent.fillColor = color;
        properties.content.fillColor = color;
        mArrowView.invalidate();
    }

    @Override
    public boolean isTouchResizeSupported() {
        return false;
    }
}
