/*
 * A View that records finger strokes as a signature and turns them into Curve data and an
 * Operation for export. Each stroke keeps integer points along with a Path and Paint. Down, move
 * and up events go through touch_start, touch_move and touch_up, which add points, extend the path
 * and grow mRectSignBounds; onDraw then paints every path. Paths are rebuilt from the stored
 * points when smoothing changes, when the view is resized and when setCurves loads curves after
 * layout. DrawSaveState parcels the points, color and width across state saves, but not the paths.
 */
package com.dratavo.editor.editor_signature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dratavo.common_uses.tools.Operation;
import com.dratavo.editor.widget.widget.newtool.SignatureCurveToolContent;
import com.dratavo.editor.widget.widget.newtool.SignatureCurveToolProperties;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.protocol.Curve;

import java.util.ArrayList;
import java.util.LinkedList;

public class DrawView extends View {

    private static final String TAG = "DrawView";
    /**
     * Minimum movement in pixels, on either axis, before touch_move records a new point; smaller
     * moves are dropped.
     */
    private static final float TOUCH_TOLERANCE = 4f;

    private ArrayList<Stroke> mStrokes;
    private Stroke mCurrentStroke;

    /**
     * Last accepted touch position, in floats. It is the control point of the next quadratic
     * segment and the end point touch_up adds.
     */
    private float mPreviousX;
    private float mPreviousY;
    private int mColor;
    private int mThickness;
    private boolean mSmoothing;

    /**
     * Size from the last onSizeChanged; zero until the first one, which turns off rescaling on
     * that first call.
     */
    private int previousWidth;
    private int previousHeight;

    /**
     * Starts inverted (left = width, top = height, right = bottom = 0), so the first point sets
     * all four edges through min/max. It is null until the first onSizeChanged.
     */
    private Rect mRectSignBounds;

    /**
     * Called without a null check from onDraw and on ACTION_DOWN, so it must be set before the
     * view draws or is touched.
     */
    private DrawViewStateListener drawViewStateListener;

    /**
     * Must read fields in the order writeToParcel writes them: color, thickness, previousHeight,
     * previousWidth, then the stroke list.
     */
    private static class DrawSaveState extends BaseSavedState {
        ArrayList<Stroke> strokes;
        int thickness;
        int color;
        int previousHeight;
        int previousWidth;

        public DrawSaveState(Parcelable superState) {
            super(superState);
        }

        public DrawSaveState(Parcel in) {
            super(in);
            color = in.readInt();
            thickness = in.readInt();
            strokes = new ArrayList<>();
            previousHeight = in.readInt();
            previousWidth = in.readInt();
            in.readList(strokes, Stroke.class.getClassLoader());
        }

        public DrawSaveState(Parcel in, ClassLoader classLoader) {
            super(in, classLoader);
            color = in.readInt();
            thickness = in.readInt();
            previousHeight = in.readInt();
            previousWidth = in.readInt();
            strokes = new ArrayList<>();
            in.readList(strokes, Stroke.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(color);
            out.writeInt(thickness);
            out.writeInt(previousHeight);
            out.writeInt(previousWidth);
            out.writeList(strokes);
        }

        /**
         * A ClassLoaderCreator, so the framework can pass a loader when it has one; otherwise the
         * single-argument constructor is used.
         */
        public static final Creator<DrawSaveState> CREATOR = new ClassLoaderCreator<DrawSaveState>() {
            @Override
            public DrawSaveState createFromParcel(Parcel in, ClassLoader loader) {
                return new DrawSaveState(in, loader);
            }

            @Override
            public DrawSaveState createFromParcel(Parcel in) {
                return new DrawSaveState(in);
            }

            @Override
            public DrawSaveState[] newArray(int size) {
                return new DrawSaveState[size];
            }
        };
    }

    public interface DrawViewStateListener {
        void onStartTouch();

        void onDrawViewStrokesStateChanged(boolean isEmpty);
    }

    /**
     * Each stroke copies the view's color and thickness at construction; its points, color and
     * thickness are written to a parcel.
     */
    public static class Stroke implements Parcelable {

        private Path path;
        private Paint paint;
        private LinkedList<Point> points;

        public Stroke(int color, int thickness) {
            path = new Path();
            paint = new Paint();
            points = new LinkedList<>();
            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(thickness);
        }

        /**
         * Reads points, color, then width as a float, matching writeToParcel. The path stays empty
         * until something rebuilds it from the points, such as setSmoothing.
         */
        protected Stroke(Parcel in) {
            path = new Path();
            paint = new Paint();
            points = new LinkedList<>();
            in.readList(points, Point.class.getClassLoader());
            paint.setAntiAlias(true);
            paint.setColor(in.readInt());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(in.readFloat());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(points);
            dest.writeInt(paint.getColor());
            dest.writeFloat(paint.getStrokeWidth());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Stroke> CREATOR = new Creator<Stroke>() {
            @Override
            public Stroke createFromParcel(Parcel in) {
                return new Stroke(in);
            }

            @Override
            public Stroke[] newArray(int size) {
                return new Stroke[size];
            }
        };
    }

    /**
     * All three constructors set the same defaults: black ink, thickness 6, smoothing on.
     */
    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mStrokes = new ArrayList<>();
        mColor = Color.BLACK;
        mThickness = 6;
        mSmoothing = true;
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokes = new ArrayList<>();
        mColor = Color.BLACK;
        mThickness = 6;
        mSmoothing = true;
    }

    public DrawView(Context context) {
        super(context);
        mStrokes = new ArrayList<>();
        mColor = Color.BLACK;
        mThickness = 6;
        mSmoothing = true;
    }

    /**
     * Flattens each stroke's points into x,y pairs, so three points give a six-element array. The
     * color comes from the view's current mColor, not from each stroke's paint. toHexString drops
     * leading zeros: black becomes "0", and Tool.fixColor receives that string. The width comes
     * from the stroke's own paint.
     */
    public Curve[] generateCurves() {
        Curve[] curves = new Curve[mStrokes.size()];
        int cIndex = 0;

        for (Stroke stroke : mStrokes) {
            float[] cp = new float[stroke.points.size() * 2];
            int index = 0;
            for (Point p : stroke.points) {
                cp[index++] = p.x;
                cp[index++] = p.y;
            }

            Curve curve = new Curve();
            curve.controlPoints = cp;
            String color = Integer.toHexString(0xFFFFFF & mColor).toUpperCase();
            curve.color = Tool.fixColor(color);
            curve.lineWidth = mStrokes.get(cIndex).paint.getStrokeWidth();
            curve.smoothing = mSmoothing;
            curves[cIndex++] = curve;
        }
        return curves;
    }

    /**
     * Needs mRectSignBounds, which is created in onSizeChanged, so the view must have been sized
     * first. Size comes from the point bounds. A height above 35 is scaled down to 35 with the
     * aspect ratio kept: bounds 200 wide and 70 tall give a ratio of about 2.857, a height of 35
     * and a width of 100.
     */
    public Operation generateOperation(){
        Operation operation = new Operation();

        SignatureCurveToolProperties properties = new SignatureCurveToolProperties();
        properties.group = "signatures";
        properties.curves = generateCurves();
        properties.type = "signature";
        properties.subType = "curve";
        properties.height = mRectSignBounds.bottom - mRectSignBounds.top;
        properties.width = mRectSignBounds.right - mRectSignBounds.left;

        if(Float.isNaN(properties.width)){
            properties.width = 1;
        }

        if(Float.isNaN(properties.height)){
            properties.height = 1;
        }

        if(properties.height > 35){
            float ratio = properties.width / properties.height;

            properties.height = 35;
            properties.width = properties.height * ratio;
        }

        operation.properties = properties;

        return operation;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Resets the bounds to the inverted start state. calculateNewPoints rebuilds them when
        // there are strokes to rescale.
        mRectSignBounds = new Rect(w, h, 0, 0);
        if (previousHeight != 0 && previousWidth != 0) {
            if (mStrokes != null && !mStrokes.isEmpty()) {
                // Rescale the existing strokes to the new view size
                float wRatio = (float) previousWidth / (float) w;
                float hRatio = (float) previousHeight / (float) h;

                calculateNewPoints(wRatio, hRatio);
            }
        }
        // Stored after the rescale, so the next change scales relative to this size.
        previousHeight = h;
        previousWidth = w;
    }

    /**
     * Rewrites every stored point in place, then rebuilds each path and the bounds from them, the
     * same way drawing does.
     */
    public void calculateNewPoints(float wRatio, float hRatio) {
        for (int i = 0; i < mStrokes.size(); i++) {
            Stroke stroke = mStrokes.get(i);
            for (int j = 0; j < stroke.points.size(); j++) {
                Point point = stroke.points.get(j);
                int x = point.x;
                int y = point.y;

                // Results are truncated to int, so repeated resizes can drift points by up to a
                // pixel each time.
                float newX = x / wRatio;
                float newY = y / hRatio;
                point.x = (int) newX;
                point.y = (int) newY;
            }
        }
        // Called to rebuild every path from the moved points, not to change the smoothing mode.
        setSmoothing(mSmoothing);
        recalculateBounds();
    }

    /**
     * Bounds of all the stored points (inverted, as at start, when there are none).
     */
    private void recalculateBounds() {
        mRectSignBounds = new Rect(getWidth(), getHeight(), 0, 0);
        for (Stroke stroke : mStrokes)
            for (Point p : stroke.points) adjustBounds(p.x, p.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reports emptiness on every draw, including the redraws triggered by setColor,
        // setThickness and setSmoothing.
        drawViewStateListener.onDrawViewStrokesStateChanged(mStrokes.isEmpty());

        if (!mStrokes.isEmpty()) {
            // A white background unless the ink is white, then dark gray so the strokes stay
            // visible. It is painted only when there are strokes.
            canvas.drawColor(mColor == Color.WHITE ? Color.DKGRAY : Color.WHITE);
        }
        for (Stroke stroke : mStrokes)
            canvas.drawPath(stroke.path, stroke.paint);
    }

    /**
     * Each ACTION_DOWN starts and appends a new stroke, so the stroke is visible in onDraw while
     * still being drawn.
     */
    private void touch_start(float x, float y) {
        mCurrentStroke = new Stroke(mColor, mThickness);
        mStrokes.add(mCurrentStroke);
        adjustBounds(x, y);
        mCurrentStroke.path.moveTo(x, y);
        mCurrentStroke.points.add(new Point((int) x, (int) y));
        mPreviousX = x;
        mPreviousY = y;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mPreviousX);
        float dy = Math.abs(y - mPreviousY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            adjustBounds(x, y);
            // The smoothed path curves toward the midpoint between the previous and current
            // points, with the previous point as control. The path therefore trails the finger by
            // half a segment until touch_up.
            if (mSmoothing)
                mCurrentStroke.path.quadTo(mPreviousX, mPreviousY, (x + mPreviousX) / 2, (y + mPreviousY) / 2);
            else mCurrentStroke.path.lineTo(x, y);

            mPreviousX = x;
            mPreviousY = y;
            mCurrentStroke.points.add(new Point((int) x, (int) y));
        }
    }

    private void touch_up() {
        // Closes the gap left by the midpoint curve and records the last accepted point again, so
        // a finished stroke always has at least two points, even for a tap.
        mCurrentStroke.path.lineTo(mPreviousX, mPreviousY);
        mCurrentStroke.points.add(new Point((int) mPreviousX, (int) mPreviousY));
        mCurrentStroke = null;
    }

    public void setDrawViewStateListener(DrawViewStateListener drawViewStateListener) {
        this.drawViewStateListener = drawViewStateListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // getAction is used, so secondary-pointer events fall to no case and are ignored.
        // Returning true keeps the gesture's later events coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawViewStateListener.onStartTouch();
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Coordinates are truncated to int when stored, so 10.9 counts as 10.
     */
    private void adjustBounds(float x, float y) {
        mRectSignBounds.left = (int) Math.min(mRectSignBounds.left, x);
        mRectSignBounds.right = (int) Math.max(mRectSignBounds.right, x);
        mRectSignBounds.top = (int) Math.min(mRectSignBounds.top, y);
        mRectSignBounds.bottom = (int) Math.max(mRectSignBounds.bottom, y);

        Log.d(TAG, "adjustBounds: " + mRectSignBounds.toShortString());
    }

    public void setCurves(final SignatureCurveToolContent curveToolContent) {
        ViewTreeObserver vto;
        vto = getViewTreeObserver();
        // Waits for layout so getWidth and getHeight are real. The listener removes itself, so the
        // load runs once per setCurves call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver vto;
                vto = getViewTreeObserver();

                // Removing a listener from an observer that is no longer alive throws, so the work
                // is skipped in that case.
                if (vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(this);

                    // Replaces any strokes drawn so far with the loaded ones.
                    mStrokes = generateStrokes(curveToolContent, getHeight(), getWidth());
                    recalculateBounds();

                    invalidate();
                }
            }
        });
    }

    private ArrayList<Stroke> generateStrokes(SignatureCurveToolContent curveToolContent, int height, int width) {
        ArrayList<Stroke> strokes = new ArrayList<>();
        // Curves with null or empty control points are skipped, so the result may have fewer
        // strokes than curveToolContent.curves.
        for (Curve curve : curveToolContent.curves) {
            if (curve.controlPoints != null && curve.controlPoints.length > 0) {
                // The stroke takes mColor and mThickness into its paint, so these setters must run
                // before the stroke is built; the last curve's values remain on the view.
                setColor(Tool.getColorInt(Tool.fixColor(curve.color)));
                setThickness((int) curve.lineWidth);
                setSmoothing(curve.smoothing);
                Stroke stroke = getStrokeFromCurve(curve, height, width);
                strokes.add(stroke);
            }
        }
        return strokes;
    }

    /**
     * Reads control points as x,y pairs truncated to int, starting with a moveTo at the first
     * pair. px and py start at -1, so the second point always gets a straight lineTo. Later points
     * curve through the previous point to the midpoint, which uses integer division: (3 + 4) / 2
     * gives 3.
     */
    private Stroke getStrokeFromCurve(Curve curve, int height, int width) {
        Stroke stroke = new Stroke(mColor, mThickness);
        int x = (int) curve.controlPoints[0];
        int y = (int) curve.controlPoints[1];
        stroke.path.moveTo(x, y);
        stroke.points.add(new Point(x, y));
        int px = -1;
        int py = -1;
        for (int i = 2; i < curve.controlPoints.length; i += 2) {
            x = (int) curve.controlPoints[i];
            y = (int) curve.controlPoints[i + 1];
            stroke.points.add(new Point(x, y));
            if (mSmoothing) {
                if (px != -1 && py != -1)
                    stroke.path.quadTo(px, py, (px + x) / 2, (py + y) / 2);
                else
                    stroke.path.lineTo(x, y);
            } else stroke.path.lineTo(x, y);
            px = x;
            py = y;
        }
        return stroke;
    }

    /**
     * Drops all strokes and resets the bounds to the inverted start state. onDraw then reports the
     * empty state to the listener.
     */
    public void clear() {
        mStrokes = new ArrayList<>();
        recalculateBounds();
        invalidate();
    }

    /**
     * Applies to existing strokes as well as future ones, since touch_start copies mColor into
     * each new stroke.
     */
    public void setColor(int color) {
        this.mColor = color;
        for (Stroke stroke : mStrokes)
            stroke.paint.setColor(color);
        invalidate();
    }

    public void setThickness(int thickness) {
        this.mThickness = thickness;
        for (Stroke stroke : mStrokes)
            stroke.paint.setStrokeWidth(thickness);
        invalidate();
    }

    /**
     * Rebuilds each path from its stored points: a moveTo for the first point, then a quadratic
     * curve to each integer midpoint, or straight lines when smoothing is off. A stroke with a
     * single point ends up as just a moveTo.
     */
    public void setSmoothing(boolean smoothing) {
        this.mSmoothing = smoothing;
        for (Stroke stroke : mStrokes) {
            stroke.path.reset();
            boolean isFirstPoint = true;
            Point prevPoint = null;
            for (Point p : stroke.points) {
                if (isFirstPoint) {
                    isFirstPoint = false;
                    stroke.path.moveTo(p.x, p.y);
                } else {
                    if (mSmoothing)
                        stroke.path.quadTo(prevPoint.x, prevPoint.y, (prevPoint.x + p.x) / 2, (prevPoint.y + p.y) / 2);
                    else stroke.path.lineTo(p.x, p.y);
                }
                prevPoint = p;
            }
        }
        invalidate();
    }

    public boolean isEmpty() {
        // Only the first stroke is checked. A single stroke with fewer than two points, such as
        // one still in progress after ACTION_DOWN, counts as empty.
        return mStrokes == null || mStrokes.isEmpty() || mStrokes.get(0).points.size() < 2;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        DrawSaveState state = new DrawSaveState(super.onSaveInstanceState());
        // Parcels the live stroke list: each Stroke writes its points, color and width, while its
        // Path is rebuilt later from the points.
        state.strokes = mStrokes;
        state.thickness = mThickness;
        state.color = mColor;
        state.previousHeight = previousHeight;
        state.previousWidth = previousWidth;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof DrawSaveState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        DrawSaveState saved = (DrawSaveState) state;
        super.onRestoreInstanceState(saved.getSuperState());

        mColor = saved.color;
        mThickness = saved.thickness;
        // The restored strokes have empty paths until a rebuild, such as the setSmoothing call
        // made from calculateNewPoints after a resize.
        mStrokes = saved.strokes;
        previousHeight = saved.previousHeight;
        previousWidth = saved.previousWidth;
    }

    public int getmThickness() {
        return mThickness;
    }
}
