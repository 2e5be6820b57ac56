/*
 * Replaces each character run with a box of fixed width and draws the run centred in it, so every
 * cell of a comb field has the same width whatever the glyph.
 */
package com.dratavo.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws its character centred in a cell of fixed width (comb fields).
 */
public class CellSpan extends ReplacementSpan {
    private final int cellWidth;

    public CellSpan(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is filled with the paint's own metrics, so the line keeps the height of unreplaced
        // text.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return cellWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        float width = paint.measureText(text, start, end);
        // Centring example: cellWidth 40 and glyph width 10 draw at x + 15; a glyph wider than the
        // cell gets a negative offset and spills left.
        canvas.drawText(text, start, end, x + (cellWidth - width) / 2f, y, paint);
    }
}
