/*
 * Keeps one eraser stroke as a flat float array of x,y pairs and builds an android Path from it
 * only when asked, caching the result. addPoint and calculateNewPoints both change the points and
 * drop the cache, so the next getPath rebuilds it. Only the points and the width go into the
 * parcel; the path is rebuilt on the first getPath after reading.
 */
package com.dratavo.editor.editor_signature.data;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One eraser stroke: its points (x,y pairs in view pixels) and width.
 */
public class EraseDrawContainer implements Parcelable {
    private float[] points = new float[0];
    private final float strokeWidth;
    private transient Path path;

    public EraseDrawContainer(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    protected EraseDrawContainer(Parcel in) {
        points = in.createFloatArray();
        strokeWidth = in.readFloat();
    }

    public void addPoint(float x, float y) {
        // Makes an array two floats longer and copies the old pairs in; e.g. 4 floats become 6,
        // with the new x at index 4 and y at 5.
        float[] next = new float[points.length + 2];
        System.arraycopy(points, 0, next, 0, points.length);
        next[points.length] = x;
        next[points.length + 1] = y;
        points = next;
        // Drops the cached path so the next getPath includes the new point.
        path = null;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public Path getPath() {
        if (path == null) {
            path = new Path();
            // The first pair starts the path and each later pair adds a line; i + 1 < length skips
            // a trailing lone value.
            for (int i = 0; i + 1 < points.length; i += 2) {
                if (i == 0) path.moveTo(points[0], points[1]);
                else path.lineTo(points[i], points[i + 1]);
            }
            // A lone moveTo strokes nothing, so a single tap gets a 0.1 px segment and erases a
            // dot.
            if (points.length == 2) path.lineTo(points[0] + 0.1f, points[1]);
        }
        return path;
    }

    /**
     * Divides every point by the old/new size ratio, as after a resize.
     */
    public void calculateNewPoints(float scaleX, float scaleY) {
        for (int i = 0; i + 1 < points.length; i += 2) {
            // Example: with scaleX 2, a point at x 300 moves to 150.
            points[i] /= scaleX;
            points[i + 1] /= scaleY;
        }
        path = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(points);
        dest.writeFloat(strokeWidth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EraseDrawContainer> CREATOR = new Creator<EraseDrawContainer>() {
        @Override
        public EraseDrawContainer createFromParcel(Parcel in) {
            return new EraseDrawContainer(in);
        }

        @Override
        public EraseDrawContainer[] newArray(int size) {
            return new EraseDrawContainer[size];
        }
    };
}
