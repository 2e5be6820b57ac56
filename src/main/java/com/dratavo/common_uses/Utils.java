package com.dratavo.common_uses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class Utils {

    /** Rounded to the nearest pixel. */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The app's private working folder (downloaded PDFs, crop results). */
    public static File getAppRootFolder(Context context) {
        File folder = context.getFilesDir();
        folder.mkdirs();
        return folder;
    }

    public static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** True when a default FirebaseApp was set up, so the Firebase singletons can be used. */
    public static boolean isFirebaseAvailable(Context context) {
        return !FirebaseApp.getApps(context).isEmpty();
    }

    public static boolean isLargeScreen(Context context) {
        return context.getResources().getBoolean(R.bool.large_screen);
    }

    /**
     * An intent for the class itself on a large screen; on a phone for its "Port" variant (e.g.
     * EditorHelpActivityPort) when there is one.
     */
    public static Intent getIntentLandOrPort(Context context, Class<?> clazz) {
        if (!isLargeScreen(context)) {
            try {
                return new Intent(context, Class.forName(clazz.getName() + "Port"));
            } catch (ClassNotFoundException e) {
                // no phone variant
            }
        }
        return new Intent(context, clazz);
    }
}
