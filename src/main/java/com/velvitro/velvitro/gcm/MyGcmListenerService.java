/*
 * Turns each GCM push into a system notification. The "title", "subject" and "action" values are
 * read from the message data. A tap on the notification opens HomeActivity with the action in its
 * "action" extra.
 */
package com.velvitro.velvitro.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.velvitro.velvitro.HomeActivity;
import com.velvitro.velvitro.R;

public class MyGcmListenerService extends GcmListenerService {

    static final String group = "velvitro";
    /**
     * Overwritten on each message before buildNotif receives them as arguments.
     */
    String title, subject;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Used only for the log lines.
        String message = data.getString("message");
        Log.d("GcmListenerService", "From: " + from);
        Log.d("GcmListenerService", "Message: " + message);
        title = data.getString("title");
        subject = data.getString("subject");
        buildNotif(title, subject, data.getString("action"));
    }

    public void buildNotif(String title, String subject, String action) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("action", action);
        // The request code is 0 to 99; for example, Math.random() returning 0.437 gives 43. With
        // FLAG_UPDATE_CURRENT, a PendingIntent that already has that code gets its "action" extra
        // replaced by this one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(subject)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_stat_logo_icone_android_notifs)
                .setVibrate(new long[]{500, 1000})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subject))
                .setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 0, so each new notification replaces the one shown before.
        notificationManager.notify(0 , b.build());
    }
}
