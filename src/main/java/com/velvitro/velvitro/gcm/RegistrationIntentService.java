package com.velvitro.velvitro.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.velvitro.velvitro.HTTPUtil;
import com.velvitro.velvitro.R;

import java.io.IOException;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {


    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    /**
     * Fetches a GCM token, saves it as "regId", then sends it to the server with the "type" and
     * "disconect" extras, which default to 0. An "id" extra names the user when the stored one may
     * already be cleared, as on log out.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("regId", token);
            // commit() writes synchronously, so the "regId" read just below sees the new token.
            editor.commit();

            final RequestQueue queue = Volley.newRequestQueue(this);
            // The queue serves this one request: its threads stop once it is done
            queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<JSONObject>() {
                @Override
                public void onRequestFinished(Request<JSONObject> request) {
                    queue.stop();
                }
            });
            queue.add(HTTPUtil.getRequest(HTTPUtil.setGCM(intent.hasExtra("id") ? intent.getStringExtra("id") : preferences.getString("id", "error"), intent.getIntExtra("type", 0), preferences.getString("regId", "error"), intent.getIntExtra("disconect", 0)), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }));

        } catch (IOException e) {
            // An IOException from getToken ends the work here and the server is not told.
            e.printStackTrace();
        }
    }
}
