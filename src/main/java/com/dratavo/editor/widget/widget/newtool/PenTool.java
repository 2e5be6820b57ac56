/*
 * Builds a pen variant of `HighlightTool`. `build` seeds a new element from the shared static pen
 * defaults and the start point, and the constructor retags the type as "pen". Colour changes go to
 * the shared defaults, the stored content and the current stroke's paint before the view is
 * redrawn. Stroke width steps by one within the width limits.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;

import com.dratavo.common_uses.tools.Id;

public class PenTool extends HighlightTool {
    public static final String TYPE = "pen";

    public PenTool(DrawingToolProperties properties) {
        super(properties);
        properties.type = TYPE;
    }

    public static PenTool build(float startX, float startY, int page) {
        DrawingToolProperties props = new DrawingToolProperties();
        props.element = new Id(0L);
        props.type = TYPE;
        props.pageId = page;

        props.createNewContent();

        DrawingToolContent content = props.getContent();
        content.fillColor = defaultPenContent.fillColor;
        content.lineWidth = defaultPenContent.lineWidth;
        content.width = defaultPenContent.width;
        content.height = defaultPenContent.height;

        content.fillAlpha = 1.f;
        // The stroke starts at the origin, while `content.x`/`content.y` carry the touch position.
        content.controlPoints = new float[2];
        content.controlPoints[0] = 0;
        content.controlPoints[1] = 0;

        content.x = startX;
        content.y = startY;

        PenTool tool = new PenTool(props);
        tool.id = new Id((props.element));

        return tool;
    }

    @Override
    public void updateColor(String color, Context ctx) {
        defaultPenContent.fillColor = color;
        getProperties().content.fillColor = color;
        this.mCurrentStroke.paint.setColor(getColorFilled());
        this.mHighlightView.invalidate();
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
        return getColorInt(getProperties().content.fillColor);
    }
}
