// Stand-in for Google Places (not the real Play services library), a helper class: the GoogleApiClient the app
// creates for the Places stand-in. Connecting only sets a flag (and tells registered callbacks);
// no Google Play services are involved.
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlacesApiClient extends GoogleApiClient {

    private final Context context;
    private volatile boolean connected;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

    public PlacesApiClient(Context context) {
        this.context = context;
    }

    /**
     * Connects at once on the calling thread and calls each registered onConnected(null) before
     * returning, unlike the real client, which connects asynchronously; the failed listeners are
     * never called.
     */
    @Override
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        for (ConnectionCallbacks cb : new ArrayList<>(callbacks)) {
            cb.onConnected(null);
        }
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public void reconnect() {
        disconnect();
        connect();
    }

    /**
     * Always reports SUCCESS, since connect() here cannot fail.
     */
    @Override
    public ConnectionResult blockingConnect() {
        connect();
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    @Override
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return blockingConnect();
    }

    @Override
    public boolean hasConnectedApi(Api<?> api) {
        return connected;
    }

    @Override
    public ConnectionResult getConnectionResult(Api<?> api) {
        return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.API_UNAVAILABLE);
    }

    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        reconnect();
        return new DonePendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /**
     * Does nothing in this stub, unlike the real client, which stops auto-management for the
     * activity.
     */
    @Override
    public void stopAutoManage(FragmentActivity activity) {
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
        return callbacks.contains(listener);
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }

    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        if (!failedListeners.contains(listener)) {
            failedListeners.add(listener);
        }
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        return failedListeners.contains(listener);
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("PlacesApiClient connected=").append(String.valueOf(connected)).println();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Looper getLooper() {
        return Looper.getMainLooper();
    }
}
