// minimal, owner: common
package com.dratavo.common_uses;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class Utils {
    public static boolean isFirebaseAvailable(Context context) {
        return !FirebaseApp.getApps(context).isEmpty();
    }
}
