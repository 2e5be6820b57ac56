package com.dratavo.editor2;

import com.dratavo.common_uses.data.UserDataPreferenceHelper;
import com.dratavo.common_uses.data.entity.LoginResponse;
import com.dratavo.common_uses.utils.PushNotificationsUtils;
import com.dratavo.ga.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's push service: shows a push only while the signed-in user's push switch is on and the
 * time is outside his quiet hours; keeps the FCM token.
 */
public class EditorMessagingService extends MyFirebaseMessagingService {

    @Override
    protected String getLauncherClass() {
        return PushLauncherActivity.class.getName();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LoginResponse user = UserDataPreferenceHelper.getInstance(this).getUserData();
        String postfix = user != null && user.userId != null ? user.userId : "";
        if (PushNotificationsUtils.isPushEnabled(this, postfix) && PushNotificationsUtils.isAbleToShow(this, postfix)) {
            super.onMessageReceived(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        UserDataPreferenceHelper.getInstance(this).saveFCMToken(token);
    }
}
