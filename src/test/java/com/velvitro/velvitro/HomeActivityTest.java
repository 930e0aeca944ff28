/*
 * Exercises HomeActivity's start-up and drawer under Robolectric against BackendServer, which
 * Host.setUp starts and resets before each test so every test sees the seeded data afresh. Each
 * test arranges backend or preference state first (a server version, a stored login), then builds
 * the activity through Host.home. Host.home drives the main looper until a section is shown or the
 * activity finishes. The test then checks the screen, the preferences or the next started
 * activity. Push registration is followed by running the service intent the activity queued by
 * hand and polling the backend for the user's token.
 */
package com.velvitro.velvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velvitro.velvitro.fragments.FragmentTickets;
import com.velvitro.velvitro.gcm.RegistrationIntentService;

import com.velvitro.velvitro.fragments.tabs.FragmentDiscover;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        // With the server reporting version 2, the start treats the app as outdated: it finishes
        // itself and launches OldVersionActivity instead of showing a section.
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
        // The header name comes from a backend answer delivered later through the main looper, so
        // it is polled rather than asserted at once.
        Host.waitFor(() -> ((TextView) home.findViewById(R.id.headerName)).getText().toString().equals("Lucie Martin"));
        // The start also stores the client id it received from the backend under the preference
        // key SCID.
        assertEquals("sc-client-velvitro-0001", home.preferences.getString("SCID", null));
    }

    @Test
    public void startWithoutIdOpensLogin() {
        // No login was stored, so preferences hold no user id and the start goes straight to
        // LoginMailActivity.
        HomeActivity home = Host.home(new Intent());
        assertTrue(home.isFinishing());
        assertEquals(LoginMailActivity.class.getName(), Host.started(home).getComponent().getClassName());
        // the reference data is kept all the same
        assertEquals("Techno", ((com.velvitro.velvitro.entity.Style) com.velvitro.velvitro.db.Storage.styles.get(1)).name);
    }

    @Test
    public void drawerSectionReplacesTheContent() throws Exception {
        Host.logIn();
        final HomeActivity home = Host.home(new Intent());
        ListView drawer = (ListView) home.findViewById(R.id.drawerList);
        // Drawer position 3 ends with FragmentTickets in the container and its name as the title;
        // the swap is not immediate, hence the wait.
        drawer.performItemClick(null, 3, 3);
        Host.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentTickets);
        assertEquals("Mes billets", home.getTitle().toString());
    }

    @Test
    public void logOutUnregistersAndClearsEverything() throws Exception {
        Host.logIn();
        HomeActivity home = Host.home(new Intent());
        // the push registration that the start asked for
        Intent register = shadowOf(home).getNextStartedService();
        // Robolectric only records started services, so the registration intent is run by hand
        // (flags 0, startId 1); afterwards the backend holds a token for u1.
        Robolectric.buildIntentService(RegistrationIntentService.class, register).create().startCommand(0, 1);
        Host.waitFor(() -> BackendServer.gcmToken("u1") != null);

        ((ListView) home.findViewById(R.id.drawerList)).performItemClick(null, 6, 6);
        // Drawer position 6 logs out: it starts the login screen, finishes home and removes the
        // stored id, all before returning.
        assertEquals(LoginMailActivity.class.getName(), Host.started(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(home.preferences.contains("id"));
        // getNextStartedService hands out queued intents in order, and the registration was
        // already taken, so this is the logout's own intent; running it must make the backend drop
        // u1's token.
        Intent disconnect = shadowOf(home).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, disconnect).create().startCommand(0, 2);
        Host.waitFor(() -> BackendServer.gcmToken("u1") == null);
    }
}
