package com.velvitro.velvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.velvitro.velvitro.entity.ArtisteHolder;
import com.velvitro.velvitro.fragments.tabs.FragmentDiscover;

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

    private View tile(int artistIndex) {
        return discover.recyclerView.findViewHolderForAdapterPosition(artistIndex + 1).itemView;
    }

    @Test
    public void pageOfArtistsThenLikeRaisesTheBadgeAndIsStored() throws Exception {
        // ongoing party first, and the nearest city is reported
        assertTrue(discover.artists.get(0).soiree.isNow());
        Host.waitFor(() -> Integer.valueOf(1).equals(BackendServer.city(id)));
        assertEquals("1", discover.likedNumbersText.getText().toString());

        ArtisteHolder liked = discover.artists.get(0);
        tile(0).findViewById(R.id.btnLike).performClick();
        assertEquals("2", discover.likedNumbersText.getText().toString());
        Host.waitFor(() -> Host.get(HTTPUtil.getLikedSoirees(id, 0)).getJSONArray("soirees").toString().contains("\"id\":" + liked.soiree.id + ","));

        // a second tap opens the party's details
        tile(0).findViewById(R.id.btnLike).performClick();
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

        Host.waitFor(() -> !discover.recyclerView.hasPendingAdapterUpdates() && !discover.recyclerView.isAnimating());
        ArtisteHolder shared = discover.artists.get(0);
        tile(0).findViewById(R.id.share).performClick();
        Intent chooser = Host.started(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(shared.name + " est en live le"));
    }

    @Test
    public void styleDialogReloadsWithTheChosenStylesAndRefusesNone() throws Exception {
        discover.layoutStyle.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("Veuillez définir au moins un style.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        final ExpandableListView list = (ExpandableListView) dialog.findViewById(R.id.styleList);
        Host.waitFor(() -> list.getChildCount() > 0);
        // the House group (2) with its substyle Deep House (201); not the first row, which the
        // list marks selected outside touch mode
        ((View) Host.findText(list, "House").getParent()).performClick();
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, home.styles.size());
        Host.waitFor(() -> !discover.artists.isEmpty() && discover.loadingSongs.getVisibility() == View.GONE);
        for (ArtisteHolder artist : discover.artists) {
            assertTrue(artist.soiree.style == 2 || artist.soiree.style == 201);
        }
    }

    @Test
    public void tapOnATilePlaysItsFirstSongAndThePanelPlaysTheOneTapped() throws Exception {
        Host.waitFor(() -> !discover.artists.get(0).songs.isEmpty());
        ArtisteHolder artist = discover.artists.get(0);
        tile(0).findViewById(R.id.artworkLayout).performClick();
        assertEquals(artist.songs.get(0), home.curentlyPlayingSong);
        assertTrue(artist.isPlaying);
        assertEquals(artist.songs.get(0).title, ((android.widget.TextView) home.findViewById(R.id.playerTitle)).getText().toString());

        // a tap on the playing tile opens the panel with the artist's songs
        Host.settle(200);
        tile(0).findViewById(R.id.artworkLayout).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.artistPanel).getVisibility());
        android.widget.ListView songs = (android.widget.ListView) home.findViewById(R.id.panelSongs);
        Host.waitFor(() -> songs.getChildCount() > 1);
        songs.performItemClick(songs.getChildAt(1), 1, 1);
        assertEquals(artist.songs.get(1), home.curentlyPlayingSong);

        // the heart likes the song playing on the server
        home.findViewById(R.id.playerLike).performClick();
        Host.waitFor(() -> BackendServer.likedSongs(home.preferences.getString("id", null)).contains(artist.songs.get(1).lien));

        home.findViewById(R.id.panelClose).performClick();
        assertFalse(artist.expanded);
    }
}
