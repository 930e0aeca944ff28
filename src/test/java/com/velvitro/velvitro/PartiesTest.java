/*
 * Drives the liked-parties list in FragmentEvents and the party details, row crosses and artist
 * tiles reached from it, against the seeded backend. setUp logs in, opens home, presses the events
 * button and waits until the one party liked by the seed is listed. Tests then like more parties
 * on the backend and refresh the list as a pull would. A ListView lays out only the rows on
 * screen, so row forces a measure and layout after scrolling, while position finds a party's index
 * by its id. FragmentDetailsSoiree.backType is static and is set in setUp so one test's value
 * cannot leak into the next.
 */
package com.velvitro.velvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velvitro.velvitro.entity.SoireeLight;
import com.velvitro.velvitro.fragments.details.FragmentDetailsSoiree;
import com.velvitro.velvitro.fragments.tabs.FragmentDiscover;
import com.velvitro.velvitro.fragments.tabs.FragmentEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Liked parties (section 101) and the party details opened from them. */
@RunWith(RobolectricTestRunner.class)
public class PartiesTest {

    private HomeActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // backType survives between tests; 1 is the value Discover leaves, and opening details
        // from this list must turn it to 0.
        FragmentDetailsSoiree.backType = 1; // as Discover leaves it
        Host.logIn();
        home = Host.home(new Intent());
        // The events button shows FragmentEvents, whose rows come from the backend, so the wait
        // also needs the seeded party's name on screen.
        home.findViewById(R.id.btnEvent).performClick();
        Host.waitFor(() -> shown() instanceof FragmentEvents && Host.findText(shown().getView(), "Electro Swing Club") != null);
        list = (ListView) shown().getView().findViewById(R.id.soirees);
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Likes these parties too, then refreshes the list as a pull does. */
    private void like(int... parties) throws Exception {
        for (int party : parties) {
            // Each call flips the like of one party for user u1 on the server.
            Host.get(HTTPUtil.toggleLikeParty("u1", party, 1));
        }
        ((FragmentEvents) shown()).refreshNews();
        // The seed already likes one party, so the list must hold the new ones plus one: like(2)
        // expects 2 rows.
        Host.waitFor(() -> list.getCount() == parties.length + 1);
    }

    /** Scrolls the list to show the row first, laid out at once, as the user's scroll ends. */
    private View row(int position) {
        // setSelection only requests the scroll; measuring and laying out at the current size
        // applies it now, so the wanted row exists as a child.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(0);
    }

    private int position(int party) {
        int i = 0;
        // Precondition: the party must be listed, since the walk stops only on a matching id.
        while (((SoireeLight) list.getItemAtPosition(i)).id != party) {
            i++;
        }
        return i;
    }

    @Test
    public void tapOpensDetailsAndBackReturnsToLikedParties() {
        // Row position 0 with id 4: the details open for party 4, which is stored as currentEvent.
        list.performItemClick(list.getChildAt(0), 0, 4);
        Host.waitFor(() -> shown() instanceof FragmentDetailsSoiree && Host.findText(shown().getView(), "Electro Swing Club") != null);
        assertEquals(4, home.preferences.getInt("currentEvent", 0));
        assertEquals(0, FragmentDetailsSoiree.backType);
        // The details' own back button must bring the events fragment back.
        shown().getView().findViewById(R.id.back).performClick();
        Host.waitFor(() -> shown() instanceof FragmentEvents);
    }

    @Test
    public void crossesTappedInQuickSuccessionUnlikeOnTheServerAndRemoveTheirRows() throws Exception {
        // With party 2 liked as well, the list starts with two rows.
        like(2);
        // the second cross is tapped before the first row has faded out
        row(0).findViewById(R.id.cross).performClick();
        row(1).findViewById(R.id.cross).performClick();
        // Both unlikes must reach the server, whose liked list for u1 then comes back empty, and
        // afterwards both rows must go.
        Host.waitFor(() -> Host.get(HTTPUtil.getLikedSoirees("u1", 0)).getJSONArray("soirees").length() == 0);
        Host.waitFor(() -> list.getCount() == 0);
    }

    @Test
    public void theEndOfTenRowsKeepsItsPlace() throws Exception {
        // Nine more likes plus the seeded one give ten rows, positions 0 to 9.
        like(1, 2, 3, 5, 6, 7, 8, 9, 10);
        row(9);
        assertEquals(9, list.getLastVisiblePosition());
        // The first visible position is kept so the reload below can be checked not to move the
        // list.
        int first = list.getFirstVisiblePosition();
        // the scroll comes to rest on the last row
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Coming to rest on the last row starts a reload, shown by the swipe layout refreshing.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) shown().getView().findViewById(R.id.refreshAchats);
        assertTrue(refresh.isRefreshing());
        Host.waitFor(() -> !refresh.isRefreshing());
        // Rows may still arrive after the spinner stops, so the looper runs a while longer before
        // the scroll position is compared.
        Host.settle(300);
        assertEquals(first, list.getFirstVisiblePosition());
    }

    @Test
    public void aRecycledRowShowsTheArtistsOfItsNewParty() throws Exception {
        like(2);
        // the Electro Swing Club's DJs take longer to look up than House Nation's one
        home.queue = Host.slow("les-jumeaux");
        // One row is built for party 4, then reused for party 2 as the list recycles, while party
        // 4's slow lookup is still pending.
        View row = list.getAdapter().getView(position(4), null, list);
        list.getAdapter().getView(position(2), row, list);
        RecyclerView artists = (RecyclerView) row.findViewById(R.id.artistList);
        // Two seconds cover both answers; the late one for the row's old party must not replace
        // the new party's single artist.
        Host.settle(2000);
        assertEquals(1, artists.getAdapter().getItemCount());
    }

    @Test
    public void artistTileOpensTheArtistPanelWithSongs() {
        // The first row's artists load from the backend; the seeded party has two tiles.
        final RecyclerView artists = (RecyclerView) list.getChildAt(0).findViewById(R.id.artistList);
        Host.waitFor(() -> artists.getChildCount() == 2);
        // Tapping a tile opens the activity's artist panel, whose songs list fills asynchronously.
        artists.getChildAt(0).findViewById(R.id.layoutItem).performClick();
        final ListView songs = (ListView) home.findViewById(R.id.panelSongs);
        Host.waitFor(() -> home.findViewById(R.id.artistPanel).getVisibility() == View.VISIBLE
                && songs.getAdapter() != null && songs.getAdapter().getCount() > 0);
    }
}
