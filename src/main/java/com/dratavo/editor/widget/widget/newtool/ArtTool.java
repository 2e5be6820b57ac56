/*
 * Base for gesture-drawn tools, declaring the touchStart, addEndPoint and finishDraw hooks;
 * finishDraw reports whether the tool was kept. A static set of type strings tells whether a type
 * belongs to this family.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public abstract class ArtTool extends Tool {
    private static Set<String> toolTypes = new HashSet<>();

    static {
        toolTypes.add("highlight");
        toolTypes.add("erase");
        toolTypes.add("blackout");
        toolTypes.add("pen");
        toolTypes.add(ArrowTool.TYPE);
        toolTypes.add("write");
        toolTypes.add("line");
    }

    private boolean isDrawing;

    /**
     * Matches exact strings only; ArrowTool.TYPE is registered, so "arrow" returns true.
     */
    public static boolean isArtTool(String type) {
        return toolTypes.contains(type);
    }

    /**
     * Every art tool returns true for any semantics string.
     */
    @Override
    public boolean getCondition(String semantics) {
        return true;
    }

    public abstract void touchStart(float x, float y, Context context, int maxX, int maxY);

    public abstract void addEndPoint(float x, float y);

    public void setDrawing(boolean isDrawing) {
        this.isDrawing = isDrawing;
    }

    public boolean isDrawing() {
        return isDrawing;
    }

    public abstract boolean finishDraw(float newX, float newY); // returns true if finish draw correctly, otherwise removes tool
}
