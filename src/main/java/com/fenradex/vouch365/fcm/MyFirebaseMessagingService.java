/*
 * Receives Firebase Cloud Messaging callbacks. A newly issued token is stored in the default
 * preferences under "fcmtoken". Each message that carries a notification part is posted as a
 * system notification with its title and body, on a channel that is created on Android O and
 * later. Tapping the notification opens the app's launch screen.
 */
package com.fenradex.vouch365.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Push messages: keeps the current token under pref "fcmtoken" (sent to the backend by the
 * screens) and shows each message's title and body as a notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The same id is used to create the channel and to build each notification, so they must stay
     * equal.
     */
    private static final String CHANNEL_ID = "vouch365";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Only stored here; the token is read back from this pref when it is sent to the server.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("fcmtoken", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part and are dropped without showing anything.
        if (notification == null) {
            return;
        }
        showNotification(notification.getTitle(), notification.getBody());
    }

    private void showNotification(String title, String body) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O (API 26); creating one with an existing
        // id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Vouch365", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        // The launch intent can be null; the notification is then still shown, but with no tap
        // action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // The current time cast to int becomes the notification id, so each message normally gets
        // its own entry; two posted in the same millisecond share an id, and the later one
        // replaces the earlier.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
