// Stand-in for Play services' InstanceID (not the real class): getToken returns a token built
// from the app's package name, the sender id and a random id kept in the app's SharedPreferences,
// so it stays the same for one install. Only the members the app calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.standin";
    private static final String KEY_ID = "instanceId";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new InstanceID(app != null ? app : context);
    }

    /** "packageName:senderId:randomId"; throws IOException when no sender id is given. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("no sender id");
        }
        // Built locally without any network call, unlike the real getToken, which blocks while
        // asking Google's servers.
        return context.getPackageName() + ":" + authorizedEntity + ":" + getId();
    }

    private String getId() {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }
}
