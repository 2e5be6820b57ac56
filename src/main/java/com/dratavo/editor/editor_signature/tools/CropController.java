/*
 * Keeps a crop rectangle in view pixels and turns single-finger touches into moves or corner
 * resizes of it. ACTION_DOWN picks a mode from where the finger lands, ACTION_MOVE applies the
 * finger's change in position in that mode, and ACTION_UP or ACTION_CANCEL ends it. setParentSize
 * must come before any touches, because the clamping bounds and the starting full-view rectangle
 * both come from it. onDraw dims everything outside the rectangle and then outlines it.
 */
package com.dratavo.editor.editor_signature.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * The crop frame: drag inside it to move it, near a corner to resize it. It always stays inside
 * the view, at least MIN_SIZE on each side.
 */
public class CropController {
    /**
     * Distance in pixels from an edge within which a touch counts as near it; a corner needs both
     * of its edges within this range.
     */
    private static final float TOUCH_AREA = 48f;
    private static final float MIN_SIZE = 40f;
    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private final RectF rect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private int parentHeight;
    private int parentWidth;
    private int mode = NONE;
    private float lastX;
    private float lastY;

    public CropController() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.rgb(33, 150, 243));
        shadePaint.setColor(Color.argb(120, 0, 0, 0));
    }

    /**
     * Takes height before width, and resets the rectangle to cover the whole view, so any earlier
     * crop is lost.
     */
    public void setParentSize(int height, int width) {
        parentHeight = height;
        parentWidth = width;
        initCropShape();
    }

    public void initCropShape() {
        rect.set(0, 0, parentWidth, parentHeight);
    }

    public RectF getCropShapeRect() {
        return rect;
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hit(x, y);
                lastX = x;
                lastY = y;
                // Returning false on a miss leaves the gesture to other touch handlers.
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                // Once a second finger is down the frame stops moving, but the mode stays until
                // the gesture ends.
                if (mode == NONE || event.getPointerCount() > 1) return false;
                move(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                return true;
            default:
                // Other actions, such as a second finger going down or up, report whether the
                // frame owns the gesture; only UP and CANCEL release it.
                boolean wasTouched = mode != NONE;
                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                    mode = NONE;
                return wasTouched;
        }
    }

    private int hit(float x, float y) {
        boolean left = Math.abs(x - rect.left) < TOUCH_AREA, right = Math.abs(x - rect.right) < TOUCH_AREA;
        boolean top = Math.abs(y - rect.top) < TOUCH_AREA, bottom = Math.abs(y - rect.bottom) < TOUCH_AREA;
        // When the frame is small enough for corner zones to overlap, the checks run in this
        // order, so LEFT_TOP wins; corners also win over MOVE just outside the frame.
        if (left && top) return LEFT_TOP;
        if (right && top) return RIGHT_TOP;
        if (left && bottom) return LEFT_BOTTOM;
        if (right && bottom) return RIGHT_BOTTOM;
        return rect.contains(x, y) ? MOVE : NONE;
    }

    private void move(float dx, float dy) {
        if (mode == MOVE) {
            // Clamps the change so the frame moves as a whole and stops at the view's edges
            // without shrinking: with left at 10, a dx of -30 becomes -10.
            dx = Math.max(-rect.left, Math.min(dx, parentWidth - rect.right));
            dy = Math.max(-rect.top, Math.min(dy, parentHeight - rect.bottom));
            rect.offset(dx, dy);
            return;
        }
        // Each corner moves one horizontal and one vertical edge, kept at least MIN_SIZE from the
        // opposite edge and inside the view: left 100, right 200 and dx +80 give min(180, 160) =
        // 160.
        if (mode == LEFT_TOP || mode == LEFT_BOTTOM)
            rect.left = Math.max(0, Math.min(rect.left + dx, rect.right - MIN_SIZE));
        else
            rect.right = Math.min(parentWidth, Math.max(rect.right + dx, rect.left + MIN_SIZE));
        if (mode == LEFT_TOP || mode == RIGHT_TOP)
            rect.top = Math.max(0, Math.min(rect.top + dy, rect.bottom - MIN_SIZE));
        else
            rect.bottom = Math.min(parentHeight, Math.max(rect.bottom + dy, rect.top + MIN_SIZE));
    }

    public void onDraw(Canvas canvas) {
        // Four bands: full width above and below the frame, then left and right strips only
        // between its top and bottom, so no area is shaded twice.
        canvas.drawRect(0, 0, parentWidth, rect.top, shadePaint);
        canvas.drawRect(0, rect.bottom, parentWidth, parentHeight, shadePaint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, shadePaint);
        canvas.drawRect(rect.right, rect.top, parentWidth, rect.bottom, shadePaint);
        canvas.drawRect(rect, framePaint);
    }
}
