package com.velvitro.velvitro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.velvitro.velvitro.fragments.details.FragmentDetailsSoiree;
import com.velvitro.velvitro.fragments.tabs.FragmentDiscover;
import com.velvitro.velvitro.fragments.tabs.FragmentEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Liked parties (section 101) and the party details opened from them. */
@RunWith(RobolectricTestRunner.class)
public class PartiesTest {

    private HomeActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        FragmentDetailsSoiree.backType = 1; // as Discover leaves it
        Host.logIn();
        home = Host.home(new Intent());
        home.findViewById(R.id.btnEvent).performClick();
        Host.waitFor(() -> shown() instanceof FragmentEvents && Host.findText(shown().getView(), "Electro Swing Club") != null);
        list = (ListView) shown().getView().findViewById(R.id.soirees);
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void tapOpensDetailsAndBackReturnsToLikedParties() {
        list.performItemClick(list.getChildAt(0), 0, 4);
        Host.waitFor(() -> shown() instanceof FragmentDetailsSoiree && Host.findText(shown().getView(), "Electro Swing Club") != null);
        assertEquals(4, home.preferences.getInt("currentEvent", 0));
        assertEquals(0, FragmentDetailsSoiree.backType);
        shown().getView().findViewById(R.id.back).performClick();
        Host.waitFor(() -> shown() instanceof FragmentEvents);
    }

    @Test
    public void crossUnlikesOnTheServerAndRemovesTheRow() throws Exception {
        list.getChildAt(0).findViewById(R.id.cross).performClick();
        Host.waitFor(() -> Host.get(HTTPUtil.getLikedSoirees("u1", 0)).getJSONArray("soirees").length() == 0);
        Host.waitFor(() -> list.getCount() == 0);
    }

    @Test
    public void artistTileOpensTheArtistPanelWithSongs() {
        final RecyclerView artists = (RecyclerView) list.getChildAt(0).findViewById(R.id.artistList);
        Host.waitFor(() -> artists.getChildCount() == 2);
        artists.getChildAt(0).findViewById(R.id.layoutItem).performClick();
        final ListView songs = (ListView) home.findViewById(R.id.panelSongs);
        Host.waitFor(() -> home.findViewById(R.id.artistPanel).getVisibility() == View.VISIBLE
                && songs.getAdapter() != null && songs.getAdapter().getCount() > 0);
    }
}
