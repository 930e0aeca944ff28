/*
 * Runs MyGcmListenerService with a push's title, subject and action as extras and checks the
 * notification it posts. Its title and text must come from the extras, and its content intent must
 * open HomeActivity with the same action. No backend is involved, so Host.setUp is not called.
 */
package com.velvitro.velvitro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velvitro.velvitro.gcm.MyGcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushShowsANotificationThatOpensHomeWithItsAction() {
        Intent push = new Intent();
        push.putExtra("title", "Ce soir");
        push.putExtra("subject", "DJ Nova joue près de chez vous");
        push.putExtra("action", "1");
        // The service is created and given the push intent through onStartCommand directly.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Ce soir", shadowOf(notification).getContentTitle().toString());
        assertEquals("DJ Nova joue près de chez vous", shadowOf(notification).getContentText().toString());
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("action"));
    }
}
