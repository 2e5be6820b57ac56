/*
 * Keeps the time of the last click passed on, one per listener instance, and checks each new click
 * against it.
 */
package com.dratavo.common_uses.tools;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on unless another one passed less than a second ago.
 */
public class PreventDoubleClickListener implements View.OnClickListener {
    private static final long INTERVAL = 1000L;
    private final View.OnClickListener listener;
    private long lastClick;

    public PreventDoubleClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // A lastClick of 0 means nothing has passed yet. For example, with clicks at 5000 and 5600
        // ms the second is dropped, and a dropped click does not restart the wait.
        if (lastClick != 0 && now - lastClick < INTERVAL) {
            return;
        }
        lastClick = now;
        listener.onClick(view);
    }
}
