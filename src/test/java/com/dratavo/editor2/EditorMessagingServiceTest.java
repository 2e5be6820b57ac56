/*
 * Robolectric tests that hand a data-only RemoteMessage straight to
 * EditorMessagingService.onMessageReceived and check the outcome: a notification in the shadow
 * NotificationManager, a local broadcast on the notifications filter, and a tap intent that goes
 * through PushLauncherActivity to EditorActivity. push() idles the main looper before reading
 * notifications, because LocalBroadcastManager delivers its broadcasts through that looper's
 * handler. The second test expects no notification while PushNotificationsUtils has pushes off or
 * quiet hours on for "u1".
 */
package com.dratavo.editor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.dratavo.common_uses.data.UserDataPreferenceHelper;
import com.dratavo.common_uses.data.entity.LoginResponse;
import com.dratavo.common_uses.utils.PushNotificationsUtils;
import com.dratavo.editor.activity.EditorActivityV2;
import com.dratavo.ga.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EditorMessagingService service;
    /**
     * Counts intents delivered on the notifications filter; JUnit builds a new test instance for
     * each test, so it starts at 0 every time.
     */
    private int broadcasts;

    @Before
    public void setUp() {
        LoginResponse user = new LoginResponse();
        user.userId = "u1";
        // User "u1" is the one every push in push() addresses and the one the editor intent must
        // carry under CLIENT_ID_KEY.
        UserDataPreferenceHelper.getInstance(app).storeUserData(user);
        service = Robolectric.setupService(EditorMessagingService.class);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter(MyFirebaseMessagingService.NOTIFICATIONS_BROADCAST_RECEIVER_FILTER));
    }

    private List<Notification> push(String documentId) {
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                .addData(MyFirebaseMessagingService.TAG_MESSAGE, "Ann signed your document")
                .addData(MyFirebaseMessagingService.TAG_TITLE, "Signed")
                .addData(MyFirebaseMessagingService.TAG_TYPE, "document")
                .addData(MyFirebaseMessagingService.TAG_DOC_ID, documentId)
                .addData(MyFirebaseMessagingService.TAG_USER_ID, "u1")
                .build());
        shadowOf(Looper.getMainLooper()).idle();
        // The list holds every notification posted so far in the test, not only this push's, so
        // the second push in the first test reads as size 2.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aDataPushShowsANotificationWhoseTapOpensTheDocument() {
        List<Notification> shown = push("123");
        assertEquals(1, shown.size());
        assertEquals(1, broadcasts);
        Notification notification = shown.get(0);
        assertEquals("Signed", shadowOf(notification).getContentTitle().toString());
        assertEquals("Ann signed your document", shadowOf(notification).getContentText().toString());
        assertEquals("id", notification.getChannelId());

        // getSavedIntent unwraps the PendingIntent the notification fires on tap; it targets
        // PushLauncherActivity with the document id as a plain string extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushLauncherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("123", tap.getStringExtra(MyFirebaseMessagingService.TAG_DOC_ID));
        PushLauncherActivity launcher = Robolectric.buildActivity(PushLauncherActivity.class, tap).setup().get();
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, editor.getAction());
        // The editor receives the id as the first element of a String array under EXTRA_UID,
        // unlike the plain TAG_DOC_ID extra of the tap intent.
        assertEquals("123", editor.getStringArrayExtra(Intent.EXTRA_UID)[0]);
        assertEquals("u1", editor.getStringExtra(EditorActivityV2.CLIENT_ID_KEY));
        assertTrue(launcher.isFinishing());

        // a document id that is no int still gets its notification
        assertEquals(2, push("doc-7f3a").size());
    }

    @Test
    public void noNotificationWhenPushesAreOffOrInQuietHours() {
        PushNotificationsUtils.enablePush(app, "u1", false);
        assertEquals(0, push("1").size());

        PushNotificationsUtils.enablePush(app, "u1", true);
        Calendar now = Calendar.getInstance();
        // quiet from an hour ago until an hour ahead
        PushNotificationsUtils.saveFromTime(app, "u1", (now.get(Calendar.HOUR_OF_DAY) + 23) % 24 + ":00");
        PushNotificationsUtils.saveToTime(app, "u1", (now.get(Calendar.HOUR_OF_DAY) + 1) % 24 + ":59");
        PushNotificationsUtils.enableSchedule(app, "u1", true);
        assertEquals(0, push("2").size());

        PushNotificationsUtils.enableSchedule(app, "u1", false);
        // Turning the schedule off alone is enough: the saved times remain, and pushes stay
        // enabled from the step above.
        assertEquals(1, push("3").size());
    }
}
