/*
 * Handles Firebase Cloud Messaging events. A refreshed device token is logged and passed to
 * Utils.sendRegistrationIdToBackend. A message with a non-empty data payload is shown as a
 * notification built from its "title" and "message" entries. Before posting, the code makes sure
 * the notification channel exists. It then builds an expandable-text notification whose tap opens
 * SplashActivity in a fresh task.
 */
package com.bridatro.goalus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bridatro.goalus.activity.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FiTFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FiTFirebaseMessaging";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.v(TAG, "Refreshed token: " + s);
        Utils.sendRegistrationIdToBackend(s, this);
    }

    /**
     * A message whose data map is empty produces no notification. If the title or message key is
     * missing, that text is null.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"));
        }
    }

    private void sendNotification(String messageTitle, String messageBody) {
        // On API 26+ a notification posted to a channel that does not exist is not shown, so the
        // channel is created first. Creating it again with the same id is allowed.
        createNotificationChannel();
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK drops any
        // existing task, so the app restarts from the splash screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The current time cast to int serves as the request code, so each notification gets its
        // own PendingIntent rather than reusing an earlier one. The cast keeps only the low 32
        // bits, so the value can be negative.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, FiTConfig.kNotificationChannelId)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // BigTextStyle shows the full body when the notification is expanded, with the app's
        // summary string beneath it.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(messageTitle);
        bigStyle.bigText(messageBody);
        bigStyle.setSummaryText(getString(R.string.goalfantasyfootball));
        notificationBuilder.setStyle(bigStyle);

        if (notificationManager != null) {
            // Because the id is time-based, each message adds a new notification instead of
            // replacing the previous one.
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_name);
            String description = getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(FiTConfig.kNotificationChannelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (null != notificationManager) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private int getNotificationIcon() {
        // From Lollipop on, small icons are drawn as a white silhouette, so a dedicated icon is
        // used there and the launcher icon on older versions.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_icon : R.mipmap.ic_launcher;
    }
}
