/*
 * Posts a notification on the "obvizo" channel, with an optional sound URI, whose tap opens the
 * given link as a VIEW intent. The id serves as both the notification id and the PendingIntent
 * request code, so each id gets its own pending intent.
 */
package com.obvizo.v2.core.notifications.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NotificationUtils {

    public static void generateNotification(Context context, int id, String title, String message, String sound, String link,
            String sectionId, String extra1, String extra2) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists does not replace that channel, so doing this
        // on every call leaves a single channel.
        manager.createNotificationChannel(new NotificationChannel("obvizo", "Obvizo", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, "obvizo")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(PendingIntent.getActivity(context, id, new Intent(Intent.ACTION_VIEW, Uri.parse(link)),
                        PendingIntent.FLAG_IMMUTABLE));
        // With no sound given, the builder's default is kept.
        if (sound != null) {
            builder.setSound(Uri.parse(sound));
        }
        // Posting again with the same id replaces the earlier notification.
        manager.notify(id, builder.build());
    }
}
