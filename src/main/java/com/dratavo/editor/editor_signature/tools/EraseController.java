/*
 * Records single-finger eraser strokes as EraseDrawContainer paths and draws them in white. Each
 * touch point is mapped through the inverse of the current zoom matrix before it is stored, and
 * onDraw applies that same matrix, so strokes stay on the same image pixels while the zoom
 * changes. Finishing a stroke on ACTION_UP hands a copy of the whole list to the listener, which
 * can keep it as a history step and later give a list back through setPaths.
 */
package com.dratavo.editor.editor_signature.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dratavo.editor.editor_signature.data.EraseDrawContainer;

import java.util.ArrayList;

/**
 * Paints white eraser strokes over the image. Points are kept in unzoomed view coordinates.
 */
public class EraseController {

    public interface EraseStateChangeListener {
        void eraseStateChanged(ArrayList<EraseDrawContainer> paths);

        /**
         * Asked first on every touch; while it returns true the eraser ignores all input.
         */
        boolean isCropModeEnabled();
    }

    private final EraseStateChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<EraseDrawContainer> paths = new ArrayList<>();
    private EraseDrawContainer current;
    private Matrix matrix;
    /**
     * Stroke width in screen pixels; each new stroke converts it into unzoomed units.
     */
    private int strokeWidth = 30;

    public EraseController(EraseStateChangeListener listener) {
        this.listener = listener;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void onDraw(Canvas canvas) {
        canvas.save();
        // Uses the last matrix passed to onTouchEvent; save and restore keep it from affecting
        // later drawing on the canvas.
        if (matrix != null) canvas.concat(matrix);
        for (EraseDrawContainer path : paths) {
            paint.setStrokeWidth(path.getStrokeWidth());
            canvas.drawPath(path.getPath(), paint);
        }
        canvas.restore();
    }

    /**
     * matrix is the image's zoom while it is zoomed, null otherwise. Two-finger gestures zoom and
     * do not erase.
     */
    public boolean onTouchEvent(MotionEvent event, Matrix matrix) {
        if (listener.isCropModeEnabled()) return false;
        // A second finger turns the gesture into a zoom, so the unfinished stroke is removed
        // instead of leaving the first finger's trace on the image.
        if (event.getPointerCount() > 1) {
            if (current != null) {
                paths.remove(current);
                current = null;
            }
            return false;
        }
        this.matrix = matrix;
        float[] point = {event.getX(), event.getY()};
        float scale = 1;
        if (matrix != null) {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapPoints(point);
            // Converts the width into unzoomed units: at 2x zoom the inverse maps a radius of 1 to
            // 0.5, so a width of 30 is stored as 15 and drawn back at 30 through the matrix.
            scale = inverse.mapRadius(1);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new EraseDrawContainer(strokeWidth * scale);
                current.addPoint(point[0], point[1]);
                // Added at once, so the stroke is drawn while the finger is still down.
                paths.add(current);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) current.addPoint(point[0], point[1]);
                return current != null;
            case MotionEvent.ACTION_UP:
                if (current == null) return false;
                current.addPoint(point[0], point[1]);
                current = null;
                // The listener gets a copy of the list, so strokes added here later don't change
                // what it kept.
                listener.eraseStateChanged(new ArrayList<>(paths));
                return true;
        }
        return false;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Adopts the given list itself, not a copy; strokes drawn later are appended to it.
     */
    public void setPaths(ArrayList<EraseDrawContainer> paths) {
        this.paths = paths;
    }
}
