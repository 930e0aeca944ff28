/*
 * Checks two screens: DetailsActivity with type 1 downloading and showing the terms, and
 * OldVersionActivity's update button opening a store page. The terms test has another thread hold
 * the BackendServer class lock so no answer comes until the screen is built. It then releases the
 * lock and compares the shown text, minus its version line, with the terms file under
 * stubs/backend.
 */
package com.velvitro.velvitro;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void termsShowVersionAndTextThenBackFinishes() throws Exception {
        // a slow network: the stand-in answers only once the screen is up
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        new Thread(() -> {
            // While this thread holds the BackendServer class lock the backend's answer is held
            // back; the hold ends on release or after 10 s.
            synchronized (BackendServer.class) {
                held.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }).start();
        // The screen is built only once the lock is taken, so the download cannot finish first.
        held.await();
        DetailsActivity d = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("type", 1)).setup().get();
        TextView text = (TextView) d.findViewById(R.id.textCGU);
        // An empty text proves setup returned before the answer arrived.
        assertEquals("the screen waited for the download", "", text.getText().toString());
        release.countDown();
        Host.waitFor(() -> text.getText().length() > 0);
        String shown = text.getText().toString();
        assertTrue(shown, shown.startsWith("Version : 1.0\n"));
        assertTrue(shown.contains("Les places achetées sont nominatives."));
        String cgu = new String(Files.readAllBytes(Paths.get("stubs/backend/cgu.txt")), "UTF-8");
        // The first line is the version header; everything after it, trimmed, must equal the file.
        assertEquals(cgu.trim(), shown.substring(shown.indexOf('\n') + 1).trim());
        d.findViewById(R.id.back).performClick();
        assertTrue(d.isFinishing());
        // Back finishes the screen without starting any other.
        assertNull(Host.started(d));
    }

    @Test
    public void updateButtonOpensTheStore() {
        OldVersionActivity o = Robolectric.buildActivity(OldVersionActivity.class).setup().get();
        o.findViewById(R.id.buttonMaj).performClick();
        Intent view = Host.started(o);
        // The intent must view the Play Store details page with a non-empty id parameter.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri store = view.getData();
        assertEquals("play.google.com", store.getHost());
        assertEquals("/store/apps/details", store.getPath());
        assertFalse(store.getQueryParameter("id").isEmpty());
    }
}
