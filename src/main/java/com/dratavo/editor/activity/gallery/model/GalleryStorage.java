/*
 * Stores the draw screen's color, thickness and smoothing flag in a private preferences file, with
 * black, 6 and true returned before any save.
 */
package com.dratavo.editor.activity.gallery.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Keeps the last pen settings of the draw screen.
 */
public class GalleryStorage {
    private final SharedPreferences preferences;

    public GalleryStorage(Context context) {
        preferences = context.getSharedPreferences("gallery_draw_settings", Context.MODE_PRIVATE);
    }

    public int getColor() {
        return preferences.getInt("color", Color.BLACK);
    }

    public int getThickness() {
        return preferences.getInt("thickness", 6);
    }

    public boolean isSmoothing() {
        return preferences.getBoolean("smoothing", true);
    }

    public void saveDrawSettings(int color, int thickness, boolean smoothing) {
        // All three values go in one edit, and apply writes them to disk asynchronously.
        preferences.edit().putInt("color", color).putInt("thickness", thickness).putBoolean("smoothing", smoothing).apply();
    }
}
