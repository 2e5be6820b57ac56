/*
 * Routes a notification tap. When the extras carry a document id, it builds an editor intent for
 * that document; otherwise it uses the package's launch intent. The user id comes from the push
 * when present, else from stored user data. The activity finishes itself right away in every case.
 */
package com.dratavo.editor2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dratavo.common_uses.Utils;
import com.dratavo.common_uses.data.UserDataPreferenceHelper;
import com.dratavo.common_uses.data.entity.LoginResponse;
import com.dratavo.editor.activity.EditorActivityV2;
import com.dratavo.ga.MyFirebaseMessagingService;

import java.io.File;

/**
 * Opened by a tap on a push notification: opens the push's document in the editor, or the app's
 * start screen when the push names none.
 */
public class PushLauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent push = getIntent();
        String documentId = push.getStringExtra(MyFirebaseMessagingService.TAG_DOC_ID);
        Intent next;
        if (TextUtils.isEmpty(documentId)) {
            next = getPackageManager().getLaunchIntentForPackage(getPackageName());
        } else {
            String userId = push.getStringExtra(MyFirebaseMessagingService.TAG_USER_ID);
            // A push without a user id falls back to the signed-in user.
            if (TextUtils.isEmpty(userId)) {
                LoginResponse user = UserDataPreferenceHelper.getInstance(this).getUserData();
                userId = user != null && user.userId != null ? user.userId : "";
            }
            next = new Intent(this, EditorActivity.class);
            // The PDF path matches the file EditorViewModelImpl.downloadFile writes.
            EditorActivityV2.setCommonArgumentsForEditorIntent(next, documentId, userId,
                    new File(Utils.getAppRootFolder(this), ".tmp_rt.pdf"));
        }
        // getLaunchIntentForPackage can return null; then nothing starts, but the activity still
        // finishes.
        if (next != null) {
            startActivity(next);
        }
        finish();
    }
}
