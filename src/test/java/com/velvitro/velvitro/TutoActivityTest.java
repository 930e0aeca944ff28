/*
 * Drives the tutorial screen under Robolectric with clicks on the forward arrow and with synthetic
 * swipes, checking which page-indicator radio button is checked after each move, and that the
 * fifth forward click opens HomeActivity and finishes the tutorial.
 */
package com.velvitro.velvitro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class TutoActivityTest {

    private TutoActivity tuto;
    private RadioGroup pages;

    @Before
    public void start() {
        // the arrows' spring has no friction and never rests: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        // setup() runs the activity through create, start and resume, so the preference write
        // checked in the first test has already happened.
        tuto = Robolectric.buildActivity(TutoActivity.class).setup().get();
        pages = (RadioGroup) tuto.findViewById(R.id.radiogroup);
    }

    private void assertPage(int page) {
        // Two seconds of looper time let the paused frames and the posted page changes run before
        // the indicator is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(pages.getChildAt(page).getId(), pages.getCheckedRadioButtonId());
    }

    private void swipe(float fromX, float toX) {
        View layout = tuto.findViewById(R.id.swipeLayout);
        long t = SystemClock.uptimeMillis();
        // Down at fromX and up at toX 100 ms later, at the same height: 400 to 100 drags left and
        // moves forward a page, while 100 to 400 moves back.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void arrowsGoThroughFivePagesThenHome() {
        assertFalse(PreferenceManager.getDefaultSharedPreferences(tuto).getBoolean("tuto", true));
        assertPage(0);
        for (int page = 1; page < 5; page++) {
            tuto.findViewById(R.id.forward).performClick();
            assertPage(page);
        }
        assertNull(Host.started(tuto));
        tuto.findViewById(R.id.forward).performClick();
        assertEquals(HomeActivity.class.getName(), Host.started(tuto).getComponent().getClassName());
        assertTrue(tuto.isFinishing());
    }

    @Test
    public void swipesMoveForwardAndBack() {
        swipe(400, 100);
        assertPage(1);
        swipe(400, 100);
        assertPage(2);
        swipe(100, 400);
        assertPage(1);
    }
}
