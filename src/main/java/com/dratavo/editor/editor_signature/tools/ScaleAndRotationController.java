/*
 * Holds one matrix of uniform scale and translation, updates it from touch events and returns it
 * after each event for the caller to draw with. Two fingers zoom around their midpoint and pan as
 * that midpoint moves; one finger pans only while zoomed in and not erasing. The pointer-down and
 * pointer-up cases reset the tracked position and finger distance, so a change in finger count
 * doesn't make the image jump. After every move the translation is clamped so the scaled image
 * still covers the view.
 */
package com.dratavo.editor.editor_signature.tools;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * Pinch zoom (1x to 5x) and pan of the edited image. Panning with one finger works only while
 * zoomed and not erasing; the image always covers the view.
 */
public class ScaleAndRotationController {
    private static final float MAX_SCALE = 5f;

    private Matrix matrix = new Matrix();
    private int parentHeight;
    private int parentWidth;
    private float lastX;
    private float lastY;
    /**
     * Finger distance at the last two-finger event; 0 means there is no baseline, so scaling waits
     * for the next one.
     */
    private float lastDistance;

    /**
     * Height comes before width; the size sets the limits for panning.
     */
    public void setParentSize(int height, int width) {
        parentHeight = height;
        parentWidth = width;
    }

    public Matrix onTouchEvent(MotionEvent event, boolean isCropTouched, boolean isEraseMode) {
        // While the crop frame owns the gesture, the matrix is returned unchanged.
        if (isCropTouched) return matrix;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                lastX = (event.getX(0) + event.getX(1)) / 2;
                lastY = (event.getY(0) + event.getY(1)) / 2;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Follows whichever of the first two fingers stays down, so one-finger panning
                // resumes from that finger's position.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                lastDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    if (lastDistance > 0) {
                        float factor = distance / lastDistance;
                        float scale = getScale();
                        // Limits each step so the total scale stays between 1 and MAX_SCALE: at
                        // scale 4, a pinch factor of 1.5 becomes min(1.5, 5/4) = 1.25, which ends
                        // at 5.
                        factor = Math.max(1 / scale, Math.min(factor, MAX_SCALE / scale));
                        matrix.postScale(factor, factor, midX, midY);
                    }
                    // The midpoint's movement pans the image along with the zoom.
                    matrix.postTranslate(midX - lastX, midY - lastY);
                    lastDistance = distance;
                    lastX = midX;
                    lastY = midY;
                } else if (!isEraseMode && isScaled()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                keepInside();
                break;
        }
        return matrix;
    }

    private void keepInside() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reads only the X scale, since every scale step is uniform.
        float scale = values[Matrix.MSCALE_X];
        // The allowed translation runs from parentWidth * (1 - scale) to 0: at width 1000 and
        // scale 2 it is [-1000, 0], and at scale 1 it is held at 0.
        float minX = parentWidth - parentWidth * scale;
        float minY = parentHeight - parentHeight * scale;
        float x = Math.max(minX, Math.min(0, values[Matrix.MTRANS_X]));
        float y = Math.max(minY, Math.min(0, values[Matrix.MTRANS_Y]));
        matrix.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public boolean isScaled() {
        // The small margin stops rounding errors after zooming back to 1x from counting as zoomed.
        return getScale() > 1.001f;
    }

    /**
     * Replaces the matrix with an identity; a matrix a caller got earlier is no longer updated.
     */
    public Matrix dropToDefault() {
        matrix = new Matrix();
        return matrix;
    }

    /**
     * Keeps the given object itself, so later touches also change the caller's matrix.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }
}
