// Stand-in for Google Cloud Messaging's listener service (not the real Play services class): a
// plain started Service that hands each started intent's extras to onMessageReceived on the
// calling thread, then stops. Only the members the app uses.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** Called once per started intent; data holds the intent's extras (never null). */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                Bundle data = extras != null ? new Bundle(extras) : new Bundle();
                // Any intent lands here, while Play services dispatches by action and message
                // type.
                onMessageReceived(data.getString("from"), data);
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
