/*
 * Checks how Discover picks its area: with no stored position, with a position whose parties have
 * no line-ups, with a place picked in the header's autocomplete, and with a GPS fix once the
 * centered box is ticked. Host.logIn stores a position, and each test may change preferences
 * before start builds home and waits until Discover has no page loading. The header is the
 * recycler view's item at adapter position 0, so its views are reached only once that holder
 * exists. Results are read from Discover's artists list, its loading indicator and the latitude
 * and longitude stored in preferences.
 */
package com.velvitro.velvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.velvitro.velvitro.entity.ArtisteHolder;
import com.velvitro.velvitro.fragments.tabs.FragmentDiscover;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Discover's position: none yet, a place chosen in the header's search, a GPS fix. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    private HomeActivity home;
    private FragmentDiscover discover;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.logIn();
    }

    private void start() {
        home = Host.home(new Intent());
        discover = (FragmentDiscover) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The tests then change the position, so Discover must be idle first for the new area to
        // be loaded.
        Host.waitForPages(discover);
    }

    private View header() {
        // The holder for position 0 exists only after the recycler has laid it out.
        Host.waitFor(() -> discover.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return discover.recyclerView.findViewHolderForAdapterPosition(0).itemView;
    }

    private void assertArtistsOfLyon() {
        // The login stores a latitude near 48.86, so a first artist below 46 shows the new area's
        // artists arrived; then every artist is checked to lie between 45 and 46.
        Host.waitFor(() -> !discover.artists.isEmpty() && discover.loadingSongs.getVisibility() == View.GONE
                && discover.artists.get(0).soiree.latitude < 46);
        for (ArtisteHolder artist : discover.artists) {
            assertTrue(artist.soiree.latitude > 45 && artist.soiree.latitude < 46);
        }
    }

    @Test
    public void withoutPositionDiscoverAsksForOne() {
        // Removing both coordinates leaves Discover without a position: it shows the definePos
        // prompt and loads no artists.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().remove("latitude").remove("longitude").commit();
        start();
        assertEquals(View.VISIBLE, discover.selectLatitudeLongitude.getVisibility());
        assertEquals(home.getString(R.string.definePos), discover.selectLatitudeLongitude.getText().toString());
        assertTrue(discover.artists.isEmpty());
    }

    @Test
    public void aPlaceWhosePartiesHaveNoDjsYetIsAskedOncePerPage() {
        // Marseille: four parties, line-ups to come, so three pages: three, one, none
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putFloat("latitude", 43.2965f).putFloat("longitude", 5.3698f).commit();
        start();
        Host.waitFor(() -> discover.selectLatitudeLongitude.getVisibility() == View.VISIBLE);
        // With nothing to show, the same text view carries the noEvents message instead.
        assertEquals(home.getString(R.string.noEvents), discover.selectLatitudeLongitude.getText().toString());
        // Letting the looper run 500 ms more gives any extra request time to reach the backend, so
        // a fourth nextArtists call would be counted.
        Host.settle(500);
        assertEquals(3, BackendServer.asked("http /user/nextArtists"));
    }

    @Test
    public void choosingASuggestedPlaceLoadsItsArea() {
        start();
        final AutoCompleteTextView search = (AutoCompleteTextView) header().findViewById(R.id.autocomplete);
        // Typing triggers a place lookup whose suggestions fill the adapter asynchronously.
        search.setText("lyon");
        Host.waitFor(() -> search.getAdapter().getCount() > 0);
        // the user taps the first suggestion in the drop-down
        search.showDropDown();
        // The drop-down's ListView sits in the private mPopup field, read reflectively so a
        // suggestion can be clicked.
        final ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        Host.waitFor(() -> suggestions.getChildCount() > 0);
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        // Choosing a suggestion stores its coordinates and sets centered to false.
        Host.waitFor(() -> Math.abs(home.preferences.getFloat("latitude", 0) - 45.764f) < 0.001);
        assertEquals(4.8357f, home.preferences.getFloat("longitude", 0), 0.001);
        assertFalse(home.preferences.getBoolean("centered", true));
        assertArtistsOfLyon();
    }

    @Test
    public void aGpsFixWithTheBoxCheckedLoadsItsArea() {
        start();
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before ticking the box so that the activity can listen for the fix
        // simulated below.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((CheckBox) header().findViewById(R.id.checkCentered)).performClick();

        // Latitude 45.7741 lies within the 45 to 46 band the artists are checked against; the fix
        // is stamped with the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.7741);
        fix.setLongitude(4.8286);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // With the box ticked, the fix sets centered to true and stores its coordinates.
        Host.waitFor(() -> home.preferences.getBoolean("centered", false));
        assertEquals(45.7741f, home.preferences.getFloat("latitude", 0), 0.001);
        assertArtistsOfLyon();
    }
}
