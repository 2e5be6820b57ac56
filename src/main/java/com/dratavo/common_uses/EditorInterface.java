package com.dratavo.common_uses;

import android.app.Activity;

/**
 * Implemented by the application: the flows the editor hands back to the host app.
 */
public interface EditorInterface {
    /** Opens the help screen for the editor. */
    void onHelp(Activity activity);

    /** Done pressed by a user without an account. */
    void onDone(Activity activity);
}
