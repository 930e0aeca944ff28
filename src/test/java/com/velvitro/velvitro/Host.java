package com.velvitro.velvitro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import com.android.volley.Network;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.velvitro.velvitro.fragments.tabs.FragmentDiscover;

import backend.BackendServer;

/**
 * The host's part for the tests: the backend stand-in, permissions, and waiting for answers that
 * arrive through the main looper.
 */
public class Host {

    public static final String MAIL = "fetard@example.com";
    public static final String PASSWORD = "velvitro";

    /** Starts (once) and resets the backend stand-in, and grants what a user would grant. */
    public static void setUp() {
        BackendServer.start();
        BackendServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Under Robolectric, bindService for this action returns false, so the lookup fails at
        // once instead of waiting for a connection that never comes.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // frames run only as the clock moves on, so endless animations (the tutorial's arrows, a
        // playing tile's disc) don't keep the looper busy forever
        ShadowChoreographer.setPaused(true);
        // a new process starts Discover afresh; static fields would carry one test's state over
        FragmentDiscover.shouldRefresh = true;
        // every stream plays for one second under the shadowed MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Logs the seeded user in through the backend, storing what LoginMailActivity stores. */
    public static void logIn() throws Exception {
        JSONObject login = get(HTTPUtil.getLogin(MAIL, Util.getEncodedPassword(PASSWORD)));
        // The stored position has a latitude of 48.86, outside the 45 to 46 band that PositionTest
        // checks for its chosen area.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mail", MAIL).putString("id", login.getString("id"))
                .putString("password", Util.getEncodedPassword(PASSWORD))
                .putString("modulus", login.getString("modulus")).putString("exponent", login.getString("exponent"))
                .putBoolean("tuto", false).putFloat("latitude", 48.8566f).putFloat("longitude", 2.3522f).commit();
    }

    /** A GET to the backend stand-in outside the app, for setting up and checking. */
    public static JSONObject get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With "\\A" as the delimiter, next() returns the whole body as one token. An empty
            // body throws NoSuchElementException.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Starts HomeActivity as the launcher does and waits for its first section. */
    public static HomeActivity home(Intent intent) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        final HomeActivity home = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing also ends the wait. An outdated version or a missing id finishes home
                // without ever showing a section.
                return home.getSupportFragmentManager().findFragmentById(R.id.container) != null || home.isFinishing();
            }
        });
        return home;
    }

    /** Waits until Discover has no page on its way: until then it ignores a reload. */
    public static void waitForPages(final FragmentDiscover discover) {
        // This runs twice because a finished page may ask for the next one. The 300 ms give that
        // request time to set "loading" before it is read.
        for (int i = 0; i < 2; i++) {
            settle(300);
            waitFor(() -> !(Boolean) ReflectionHelpers.getField(discover, "loading"));
        }
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time. Answers come from real threads, so each round sleeps 20
        // ms for them and then runs 50 ms of posted main-looper work.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } catch (AssertionError e) {
            // An AssertionError raised by the condition passes through as it is. Any other
            // exception is wrapped with its cause kept.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending answers arrive for a while, when nothing can be waited for. */
    public static void settle(int millis) {
        // Unlike waitFor, this always runs for the full time, even when nothing is pending.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A started request queue for a device without network: every request fails. */
    public static RequestQueue offline() {
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            // Every request fails with NoConnectionError without opening a socket.
            throw new NoConnectionError();
        });
        // Volley dispatches nothing until the queue is started.
        queue.start();
        return queue;
    }

    /** A started request queue on the real network, where a request whose URL holds slow takes a second more. */
    public static RequestQueue slow(String slow) {
        Network network = new BasicNetwork(new HurlStack());
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            if (request.getUrl().contains(slow)) {
                try {
                    // The sleep runs on a Volley network thread, so only the matching request is
                    // late. An interrupt becomes a connection error that Volley can deliver.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new NoConnectionError(e);
                }
            }
            return network.performRequest(request);
        });
        queue.start();
        return queue;
    }

    /** The next activity the given one started, or null. */
    public static Intent started(Activity activity) {
        // Each call consumes one started intent, so a second call returns the one after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Finds the first TextView under the view whose text contains the given text. */
    public static TextView findText(View view, String text) {
        // The search is depth-first and returns the first match in child order, or null if there
        // is none.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
