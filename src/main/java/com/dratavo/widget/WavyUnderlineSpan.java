/*
 * Draws a red wave under the text of each line while active; setupSpellCheck switches it on only
 * for text that is not blank.
 */
package com.dratavo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.style.LineBackgroundSpan;

/**
 * Red wavy line under the text while the spell check is on.
 */
public class WavyUnderlineSpan implements LineBackgroundSpan {
    private static final float WAVE = 3f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean active;

    public WavyUnderlineSpan() {
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
    }

    public void setupSpellCheck(Context context, String text) {
        active = text != null && !text.trim().isEmpty();
    }

    @Override
    public void drawBackground(Canvas canvas, Paint p, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lineNumber) {
        if (!active) {
            return;
        }
        // The wave spans the measured text of the line, not the line's full right edge.
        float width = p.measureText(text, start, end);
        Path path = new Path();
        // The wave sits 2 px below the baseline, clear of the glyphs.
        float y = baseline + 2;
        path.moveTo(left, y);
        // Each step draws one period 2 * WAVE = 6 px wide, 3 px down then 3 px up; width 10 gives
        // steps at left and left + 6, ending at left + 12, so the wave may run up to one period
        // past the text.
        for (float x = left; x < left + width; x += WAVE * 2) {
            path.quadTo(x + WAVE / 2, y + WAVE, x + WAVE, y);
            path.quadTo(x + WAVE * 1.5f, y - WAVE, x + WAVE * 2, y);
        }
        canvas.drawPath(path, paint);
    }
}
