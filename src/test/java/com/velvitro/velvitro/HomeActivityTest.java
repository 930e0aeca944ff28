package com.velvitro.velvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.velvitro.velvitro.fragments.tabs.FragmentDiscover;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void outdatedVersionOpensTheUpdateScreen() {
        BackendServer.setVersion(2);
        HomeActivity home = Host.home(new Intent());
        assertTrue(home.isFinishing());
        assertEquals(OldVersionActivity.class.getName(), Host.started(home).getComponent().getClassName());
    }

    @Test
    public void startLoggedInShowsDiscoverAndTheName() throws Exception {
        Host.logIn();
        final HomeActivity home = Host.home(new Intent());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentDiscover);
        Host.waitFor(() -> ((TextView) home.findViewById(R.id.headerName)).getText().toString().equals("Lucie Martin"));
        assertEquals("sc-client-velvitro-0001", home.preferences.getString("SCID", null));
    }
}
