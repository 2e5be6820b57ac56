/*
 * Turns incoming Firebase Cloud Messaging messages that carry data into system notifications, for
 * a subclass that names the activity a tap should open. onMessageReceived logs the data, then
 * sendNotification drops the message unless a body text exists. It then queues a local broadcast
 * on the main thread, builds the tap Intent from the data and ensures the channel exists on
 * Android O and later before showing the notification. Body and title come from the notification
 * payload when present, falling back to the data keys "message" and PUSH_NOTIFICATION_TITLE.
 */
package com.dratavo.ga;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dratavo.common_uses.R;

import java.util.Map;

public abstract class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "NotificationService";
    /**
     * This is the action of the local broadcast queued for each notification shown; receivers
     * registered for it learn that a push arrived.
     */
    public static final String NOTIFICATIONS_BROADCAST_RECEIVER_FILTER = "com.dratavo.notifications";
    protected static final String NOTIFICATIONS_FCM_INTENT_KEY = "com.google.android.c2dm.intent.RECEIVE";
    public static final String TAG_TITLE = "PUSH_NOTIFICATION_TITLE";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_TYPE = "type";
    public static final String TAG_DOC_ID = "document_id";
    public static final String TAG_USER_ID = "user_id";
    /**
     * One channel id is shared by every notification this service shows, so all of them follow the
     * same channel settings.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "id";

    private static Intent getIntentForBroadcast() {
        Intent intent = new Intent();
        intent.setAction(NOTIFICATIONS_BROADCAST_RECEIVER_FILTER);
        return intent;
    }

    /**
     * Returns the fully qualified class name of the activity a tap opens; provideIntent pairs it
     * with this app's package name.
     */
    protected abstract String getLauncherClass();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message whose data map is empty is dropped here, even if it carries a notification
        // payload.
        if (remoteMessage.getData().size() > 0) {
            printBody(remoteMessage.getData());
            sendNotification(remoteMessage, this);
        }
    }


    private void sendNotification(RemoteMessage message, Context context) {
        // Nothing is shown or broadcast when neither the notification payload nor the data has a
        // body text.
        if (TextUtils.isEmpty(getMessage(message))) {
            return;
        }
        // The broadcast is only queued to the main thread here, so the notification below does not
        // wait for it.
        sendNotificationsBroadcast();

        Intent intent = provideIntent(message.getData());
        // Request code 0 with FLAG_ONE_SHOT lets the PendingIntent be used once, and
        // FLAG_IMMUTABLE keeps the intent as built here.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The small icon uses the black resource on Android M and later and the white one below M.
        // On Android O and later, the channel's settings govern the sound rather than setSound.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.drawable.status_icon_black : R.drawable.status_icon_white)
                .setContentText(getMessage(message))
                .setContentTitle(getTitle(message))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // This must run before build(), because on Android O and later it puts the channel id on
        // the builder.
        processAndroidChanel(context, notificationBuilder, notificationManager);

        // The document id doubles as the notification id, so a later push for the same document
        // replaces the earlier one. Without an id, 0 is used; an id that is no int gives its hash.
        String docId = intent.getStringExtra(MyFirebaseMessagingService.TAG_DOC_ID);
        int notifyId;
        try {
            notifyId = Integer.parseInt(docId != null ? docId : "0");
        } catch (NumberFormatException e) {
            notifyId = docId.hashCode();
        }
        notificationManager.notify(notifyId, notificationBuilder.build());
    }

    private void sendNotificationsBroadcast() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // sendBroadcastSync delivers to the registered receivers within this main-thread
                // call instead of queuing the broadcast.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(getIntentForBroadcast());
            }
        });
    }

    private String getMessage(RemoteMessage message) {
        String bodyNotification = null;
        if (message.getNotification() != null) {
            bodyNotification = message.getNotification().getBody();
        }
        String bodyData = message.getData().get(TAG_MESSAGE);
        // The notification payload takes precedence, and the data key "message" is used only when
        // that payload or its body is null.
        return bodyNotification == null ? bodyData : bodyNotification;

    }

    private String getTitle(RemoteMessage message) {
        String titleNotification = null;
        if (message.getNotification() != null) {
            titleNotification = message.getNotification().getTitle();
        }
        String titleData = message.getData().get(TAG_TITLE);
        // Title selection follows the same precedence as getMessage, with the data key
        // PUSH_NOTIFICATION_TITLE as the fallback.
        return titleNotification == null ? titleData : titleNotification;

    }

    /**
     * Helper method to provide {@link Intent} with data for handling
     * a notification tap that opens the app
     *
     * @param data {@link Map} with data for {@link MyFirebaseMessagingService}
     * @return ready notification {@link Intent} with appropriate actions
     */
    private Intent provideIntent(Map<String, String> data) {
        Intent intent = new Intent();
        // An explicit component makes the tap open the subclass's activity directly rather than
        // resolving by action.
        intent.setComponent(new ComponentName(getPackageName(), getLauncherClass()));

        // Extras are copied only when both type and document id are present and non-empty; user id
        // is not checked, so its extra may be null.
        if (data.containsKey(TAG_TYPE) && data.containsKey(TAG_DOC_ID)) {
            if (!TextUtils.isEmpty(data.get(TAG_TYPE)) && !TextUtils.isEmpty(data.get(TAG_DOC_ID))) {
                intent
                        .putExtra(TAG_TYPE, data.get(TAG_TYPE))
                        .putExtra(TAG_DOC_ID, data.get(TAG_DOC_ID))
                        .putExtra(TAG_USER_ID, data.get(TAG_USER_ID));
                // Using the document id as the intent data makes intents for different documents
                // unequal under Intent.filterEquals, which PendingIntent matching uses while
                // ignoring extras.
                Uri deepLinkUri = Uri.parse(data.get(TAG_DOC_ID));
                intent.setData(deepLinkUri);
            }
        }
        // If the target activity is already in the task, the activities above it are closed and it
        // receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * helper method that adds the notification channel on Android O
     *
     * @param context
     * @param notificationBuilder compat notification builder that gets the channel id on devices with Android O
     * @param notificationManager app notification manager
     */
    private static void processAndroidChanel(Context context, NotificationCompat.Builder notificationBuilder, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH allows heads-up display; once a channel exists, recreating it does
            // not reapply its lights, colour or vibration.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.all_notification_chanel_name), NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Writes every data key and value to the debug log between two banner lines.
     */
    private static void printBody(Map<String, String> body) {
        Log.d(TAG, "----------------------------------NOTIFICATION----------------------------------");
        for (Map.Entry<String, String> entry : body.entrySet()) {
            Log.d(TAG, "Key : " + entry.getKey() + " Value : " + entry.getValue());
        }
        Log.d(TAG, "----------------------------------END_NOTIFICATION----------------------------------");
    }
}
