/*
 * Exercises the Discover tab of HomeActivity against the backend. setUp logs in and opens Home,
 * then waits for at least four artists, a bound tile at adapter position 1 and a hidden song
 * spinner before waiting for paging. Tests read the fragment's fields directly and may swap
 * home.queue for an offline queue to force failures. Artist i sits at adapter position i + 1.
 */
package com.velvitro.velvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.RequestQueue;
import com.velvitro.velvitro.entity.ArtisteHolder;
import com.velvitro.velvitro.entity.Style;
import com.velvitro.velvitro.fragments.tabs.FragmentDiscover;

import java.util.Locale;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private HomeActivity home;
    private FragmentDiscover discover;
    private String id;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.logIn();
        home = Host.home(new Intent());
        discover = (FragmentDiscover) home.getSupportFragmentManager().findFragmentById(R.id.container);
        id = home.preferences.getString("id", null);
        Host.waitFor(() -> discover.artists.size() >= 4 && discover.recyclerView.findViewHolderForAdapterPosition(1) != null
                && discover.loadingSongs.getVisibility() == View.GONE);
        Host.waitForPages(discover);
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions not laid out, so only tiles on
     * screen can be used this way.
     */
    private View tile(int artistIndex) {
        return discover.recyclerView.findViewHolderForAdapterPosition(artistIndex + 1).itemView;
    }

    @Test
    public void pageOfArtistsThenLikeRaisesTheBadgeAndIsStored() throws Exception {
        // ongoing party first, and the nearest city is reported
        assertTrue(discover.artists.get(0).soiree.isNow());
        Host.waitFor(() -> Integer.valueOf(1).equals(BackendServer.city(id)));
        // The badge starts at 1 and each like adds one.
        assertEquals("1", discover.likedNumbersText.getText().toString());

        ArtisteHolder liked = discover.artists.get(0);
        tile(0).findViewById(R.id.btnLike).performClick();
        assertEquals("2", discover.likedNumbersText.getText().toString());
        // The liked list is searched as JSON text for "id":<id>, and the trailing comma keeps id 1
        // from matching id 12.
        Host.waitFor(() -> Host.get(HTTPUtil.getLikedSoirees(id, 0)).getJSONArray("soirees").toString().contains("\"id\":" + liked.soiree.id + ","));

        // a second tap opens the party's details
        tile(0).findViewById(R.id.btnLike).performClick();
        // The second tap stores the party id as currentEvent, the key the details fragment loads
        // from.
        assertEquals(liked.soiree.id, home.preferences.getInt("currentEvent", 0));
        Host.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.velvitro.velvitro.fragments.details.FragmentDetailsSoiree);
    }

    @Test
    public void deleteRemovesTheTileAndShareOffersTheParty() {
        ArtisteHolder first = discover.artists.get(0);
        int count = discover.artists.size();
        tile(0).findViewById(R.id.btnDelete).performClick();
        assertEquals(count - 1, discover.artists.size());
        assertFalse(discover.artists.contains(first));

        // Waits for the removal to finish so position 1 is bound to the new first artist before
        // its share button is tapped.
        Host.waitFor(() -> !discover.recyclerView.hasPendingAdapterUpdates() && !discover.recyclerView.isAnimating());
        ArtisteHolder shared = discover.artists.get(0);
        tile(0).findViewById(R.id.share).performClick();
        Intent chooser = Host.started(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The sent text is also the failure message, so a mismatch shows what was shared.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(shared.name + " est en live le"));
    }

    @Test
    public void styleDialogReloadsWithTheChosenStylesAndRefusesNone() throws Exception {
        discover.layoutStyle.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with no style chosen must show a toast and leave the dialog open.
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("Veuillez définir au moins un style.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        final ExpandableListView list = (ExpandableListView) dialog.findViewById(R.id.styleList);
        Host.waitFor(() -> list.getChildCount() > 0);
        // no style is chosen, so every group has opened on its own; the user closes House again
        int house = 0;
        // Group order is not assumed, so the House group's index is found by name.
        while (!"House".equals(((Style) list.getExpandableListAdapter().getGroup(house)).name)) {
            house++;
        }
        assertTrue(list.isGroupExpanded(house));
        ((View) Host.findText(list, "House").getParent()).findViewById(R.id.expandArrow).performClick();
        // Gives the collapse time to apply before the expanded state is checked.
        Host.settle(300);
        assertFalse(list.isGroupExpanded(house));
        // the House group (2) with its substyle Deep House (201); not the first row, which the
        // list marks selected outside touch mode
        ((View) Host.findText(list, "House").getParent()).performClick();
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        // Choosing the group adds its substyle too, so two style ids are kept.
        assertEquals(2, home.styles.size());
        Host.waitFor(() -> !discover.artists.isEmpty() && discover.loadingSongs.getVisibility() == View.GONE);
        for (ArtisteHolder artist : discover.artists) {
            assertTrue(artist.soiree.style == 2 || artist.soiree.style == 201);
        }
    }

    @Test
    public void aTileBoundTwiceKeepsOneCopyOfEachSong() {
        ArtisteHolder artist = discover.artists.get(0);
        Host.waitFor(() -> !artist.songs.isEmpty());
        int count = artist.songs.size();
        // the tile is bound again twice before any track answer arrives
        RecyclerView.ViewHolder holder = discover.recyclerView.findViewHolderForAdapterPosition(1);
        // Binding twice more restarts the track requests for that tile; the song count must return
        // to its earlier value, not grow.
        discover.recyclerView.getAdapter().bindViewHolder(holder, 1);
        discover.recyclerView.getAdapter().bindViewHolder(holder, 1);
        Host.waitFor(() -> artist.songs.size() >= count);
        // Lets late answers arrive, so any duplicate copy would be added before the final check.
        Host.settle(500);
        assertEquals(count, artist.songs.size());
    }

    @Test
    public void aPageThatFailsCanBeAskedForAgain() {
        RequestQueue network = home.queue;
        // home.queue is replaced by an offline queue, so the page fails, the spinner is hidden and
        // artists stay empty; restoring the queue lets the next eraseAndGetSongs fill it.
        home.queue = Host.offline();
        discover.eraseAndGetSongs();
        Host.waitFor(() -> discover.loadingSongs.getVisibility() == View.GONE);
        assertTrue(discover.artists.isEmpty());
        home.queue = network;
        discover.eraseAndGetSongs(); // as a pull to refresh does
        Host.waitFor(() -> !discover.artists.isEmpty());
    }

    @Test
    public void pagesLoadUnderALocaleWithOtherDigits() {
        Locale locale = Locale.getDefault();
        // A locale whose default formatting uses other digits; the finally block restores the
        // previous default so later tests are unaffected.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            // Selecting section 1 again creates a new Discover fragment, so the wait looks for one
            // other than discover that has artists.
            home.onNavigationDrawerItemSelected(1);
            Host.waitFor(() -> {
                FragmentDiscover shown = (FragmentDiscover) home.getSupportFragmentManager().findFragmentById(R.id.container);
                return shown != discover && shown.artists != null && !shown.artists.isEmpty();
            });
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void tapOnATilePlaysItsFirstSongAndThePanelPlaysTheOneTapped() throws Exception {
        Host.waitFor(() -> !discover.artists.get(0).songs.isEmpty());
        ArtisteHolder artist = discover.artists.get(0);
        tile(0).findViewById(R.id.artworkLayout).performClick();
        // The first tap plays the artist's first song and marks the artist as playing.
        assertEquals(artist.songs.get(0), home.curentlyPlayingSong);
        assertTrue(artist.isPlaying);
        assertEquals(artist.songs.get(0).title, ((android.widget.TextView) home.findViewById(R.id.playerTitle)).getText().toString());

        // a tap on the playing tile opens the panel with the artist's songs
        Host.settle(200);
        tile(0).findViewById(R.id.artworkLayout).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.artistPanel).getVisibility());
        android.widget.ListView songs = (android.widget.ListView) home.findViewById(R.id.panelSongs);
        Host.waitFor(() -> songs.getChildCount() > 1);
        // Tapping the second panel row switches playback to the artist's second song.
        songs.performItemClick(songs.getChildAt(1), 1, 1);
        assertEquals(artist.songs.get(1), home.curentlyPlayingSong);

        // the heart likes the song playing on the server
        home.findViewById(R.id.playerLike).performClick();
        // The server records the like by the song's link.
        Host.waitFor(() -> BackendServer.likedSongs(home.preferences.getString("id", null)).contains(artist.songs.get(1).lien));

        home.findViewById(R.id.panelClose).performClick();
        // Closing the panel clears the artist's expanded flag.
        assertFalse(artist.expanded);
    }
}
