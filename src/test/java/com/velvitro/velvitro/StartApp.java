/*
 * Launches the app as a device would and prints the screen it ends on, for a person to read;
 * nothing is asserted. It starts the backend without resetting it, grants the same permissions as
 * Host.setUp, builds HomeActivity from a MAIN intent and lets the looper run. While the current
 * screen is finishing and has started another, that next activity is built from its intent and
 * allowed to settle, so a chain such as home to login is followed. It then prints the final
 * screen's class and title and walks its decor view, printing visible text.
 */
package com.velvitro.velvitro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The start command (mvn -q -Pstart test), not a test: brings up the backend stand-in, starts the
 * launcher as the device would, follows the screen it opens and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        Activity screen = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Three seconds let the start's backend answers arrive before checking whether home moved
        // on.
        Host.settle(3000);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The walk stops at a screen that started nothing or that stays open.
        while (next != null && screen.isFinishing()) {
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            Host.settle(1000);
            next = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The component's class name is loaded so Robolectric can build that activity; an
            // unknown name ends the run with an exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint in brackets; with no hint either, nothing is printed.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (shown.length() > 0) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
