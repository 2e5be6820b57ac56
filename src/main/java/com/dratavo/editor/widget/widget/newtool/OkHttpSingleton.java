/*
 * Holds one shared Picasso in an enum constant: the first call builds it from the application
 * context, and later calls return it and ignore their context.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * One image loader for all image tools.
 */
public enum OkHttpSingleton {
    INSTANCE;

    private Picasso picasso;

    public synchronized Picasso getPicasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return picasso;
    }
}
