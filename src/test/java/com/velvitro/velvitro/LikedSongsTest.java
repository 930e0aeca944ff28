/*
 * Checks the liked-songs section of HomeActivity against the seeded backend: liked song URLs are
 * resolved into titles and artists, listed, and played back to back. Each test logs in and opens
 * home in setUp, toggles likes on the backend through Host.get before opening the section, then
 * waits on the list or its empty text. Playback is checked by reading the activity's private
 * mediaPlayer and comparing its Robolectric data source with the stream URL of a seeded track.
 * Because Host.setUp makes every shadowed stream one second long, advancing the looper past that
 * second lets the next song start.
 */
package com.velvitro.velvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvitro.velvitro.fragments.FragmentLikedSongs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LikedSongsTest {

    /**
     * Base URL of one seeded artist's tracks; a track slug is appended to form the song URL that
     * is liked.
     */
    private static final String NOVA = "http://soundcloud.example/dj-nova/";

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.logIn();
        home = Host.home(new Intent());
    }

    private FragmentLikedSongs open() {
        // Drawer section 2 is the liked-songs list; the fragment swap is awaited before the
        // fragment is returned.
        home.onNavigationDrawerItemSelected(2);
        Host.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentLikedSongs);
        return (FragmentLikedSongs) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void likedSongsAreResolvedAndPlayOneAfterTheOther() throws Exception {
        // Liking toggles: here it adds pulsar next to the song the seed already likes, while
        // noLikedSongSaysSo uses the same call to remove that seeded like.
        Host.get(HTTPUtil.likeUnlikeSong("u1", NOVA + "pulsar"));
        final FragmentLikedSongs liked = open();
        final ListView list = (ListView) liked.getView().findViewById(R.id.listView);
        // Titles arrive from lookups after the rows exist, so both the model and the first row's
        // shown text are polled.
        Host.waitFor(() -> list.getChildCount() == 2 && "Pulsar".equals(liked.songs.get(1).title)
                && ((TextView) list.getChildAt(0).findViewById(R.id.titleSong)).getText().toString().equals("Nuit Blanche"));
        assertEquals("DJ Nova", liked.songs.get(0).artist);

        // Clicking row 0 starts playback at once: the song is current and flagged playing before
        // the looper runs again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(liked.songs.get(0), home.curentlyPlayingSong);
        assertTrue(liked.songs.get(0).isPlaying);
        Host.waitFor(() -> streams("5001"));
        // the first stream ends after its second: the next liked song follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(liked.songs.get(1), home.curentlyPlayingSong);
        assertTrue(liked.songs.get(1).isPlaying);
        Host.waitFor(() -> streams("5002"));
    }

    /** The player streams the seeded track with that number. */
    private boolean streams(String track) {
        // mediaPlayer is private to the activity, so it is read reflectively.
        MediaPlayer player = ReflectionHelpers.getField(home, "mediaPlayer");
        String url = "http://api.soundcloud.com/tracks/" + track + "/stream?client_id=sc-client-velvitro-0001";
        // DataSource.toDataSource builds the value the shadow records on setDataSource, so
        // equality means this exact URL, client id included, was set.
        return DataSource.toDataSource(url).equals(shadowOf(player).getDataSource());
    }

    @Test
    public void noLikedSongSaysSo() throws Exception {
        // Toggling the seeded like off leaves the user with no liked song at all.
        Host.get(HTTPUtil.likeUnlikeSong("u1", NOVA + "nuit-blanche"));
        final FragmentLikedSongs liked = open();
        final View empty = liked.getView().findViewById(R.id.textNoLikes);
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(liked.songs.isEmpty());
    }
}
