/*
 * Shows the user's liked events in a list with pull-to-refresh. On view creation the list is
 * filled from the Storage.likedEvents cache and sorted, and then a server request for the current
 * zone is sent through the activity's queue. The response clears and refills both the cache and
 * the same list object, then notifies the adapter. Tapping an item saves its id and hands
 * navigation to the activity, and the back button returns to drawer item 1. The static flags are
 * shared with other screens, and onCreateView must run before any fetch because it sets activity
 * and the views.
 */
package com.velvitro.velvitro.fragments.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.velvitro.velvitro.HTTPUtil;
import com.velvitro.velvitro.HomeActivity;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.adapter.fetard.AchatsAdapter;
import com.velvitro.velvitro.db.Storage;
import com.velvitro.velvitro.entity.SoireeLight;
import com.velvitro.velvitro.fragments.details.FragmentDetailsSoiree;
import com.velvitro.velvitro.packet.PacketAllSoireeFetard;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class FragmentEvents extends Fragment {

    /**
     * Set in onCreateView; getLikedSoirees and the listeners use its queue and preferences, so
     * they need it set first.
     */
    public HomeActivity activity;

    private ImageButton back;
    public SwipeRefreshLayout refresh;
    public ListView listView;
    private AchatsAdapter adapter;
    private ArrayList<SoireeLight> soirees;
    private int top;
    private int index;

    /**
     * Static and shared by all instances: when true, onCreateView fetches without calling
     * refreshNews, and refreshNews sets it back to false.
     */
    public static boolean hasToRefresh = false;
    public static boolean firstRefresh = false;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentEvents newInstance(int sectionNumber) {
        FragmentEvents fragment = new FragmentEvents();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentEvents() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast assumes the host is a HomeActivity and throws ClassCastException otherwise.
        activity = ((HomeActivity)getActivity());
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(
                R.layout.tab_achats, container, false);
        activity.playerLayout.setVisibility(View.VISIBLE);
        firstRefresh = false;
        // Clears the image cache so event pictures load again rather than coming from memory.
        activity.picassoLruCache.evictAll();

        back = (ImageButton) rootView.findViewById(R.id.back);
        refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshAchats);
        listView = (ListView) rootView.findViewById(R.id.soirees);

        // A null cache gives an empty list, so the adapter always gets a non-null list.
        if (Storage.likedEvents.getAllValues() != null) {
            soirees = new ArrayList<>(Storage.likedEvents.getAllValues().size());
            soirees.addAll(Storage.likedEvents.getAllValues());
        } else {
            soirees = new ArrayList<>();
        }

        // Uses SoireeLight's natural order, the same sort applied after each fetch, so cached and
        // fresh lists appear in the same order.
        Collections.sort(soirees);

        // The adapter keeps this list object, so onResponse changes it in place instead of
        // replacing it.
        adapter = new AchatsAdapter(this, soirees);
        listView.setAdapter(adapter);

        // Both branches start the same fetch and differ only in that refreshNews also resets the
        // two static flags.
        if (!hasToRefresh) {
            refreshNews();
        } else {
            getLikedSoirees(activity.preferences.getInt("zone", 0));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SharedPreferences.apply updates the in-memory values at once, so the screen
                // opened next can read "currentEvent" even before the disk write finishes.
                activity.preferences.edit().putInt("currentEvent", ((SoireeLight) parent.getItemAtPosition(position)).id).apply();
                FragmentDetailsSoiree.backType = 0;
                activity.onNavigationDrawerItemSelected(99);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                int count = listView.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    // A fetch starts only when the last row is visible and the row count is a
                    // multiple of 10; with 20 rows and last visible position 19 it runs, and with
                    // 23 rows it does not. With 0 rows, -1 >= -1 and 0 % 10 == 0, so the fetch
                    // also runs.
                    if (listView.getLastVisiblePosition() >= count - threshold && listView.getCount() % 10 == 0) {
                        getLikedSoirees(activity.preferences.getInt("zone", 0));
                        // Shows the spinner until onResponse hides it.
                        refresh.setRefreshing(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        refresh.setColorSchemeResources(R.color.green, R.color.blue, R.color.background);
        refresh.setOnRefreshListener(new RefreshListener());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears FragmentDiscover's refresh flag before switching to drawer item 1.
                FragmentDiscover.shouldRefresh = false;
                activity.onNavigationDrawerItemSelected(1);
            }
        });
        return rootView;
    }

    public void refreshNews() {
        FragmentEvents.hasToRefresh = false;
        FragmentEvents.firstRefresh = true;
        getLikedSoirees(activity.preferences.getInt("zone", 0));
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            activity.picassoLruCache.evictAll();
            refreshNews();
        }
    }

    /**
     * The user id comes from preferences, with "error" as the default when none is stored; the
     * reply is parsed with Gson into PacketAllSoireeFetard.
     */
    public void getLikedSoirees(int zone) {
        activity.queue.add(
                HTTPUtil.getRequest(
                        HTTPUtil.getLikedSoirees(activity.preferences.getString("id", "error"),
                                zone),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                refresh.setRefreshing(false);
                                soirees.clear();
                                // The cache is emptied first, so events missing from the reply are
                                // removed; put is keyed by id, so a repeated id keeps only its
                                // last entry in the cache but is added to the list each time.
                                Storage.likedEvents.flush();
                                PacketAllSoireeFetard p = new Gson().fromJson(response.toString(), PacketAllSoireeFetard.class);
                                for (SoireeLight soiree : p.soirees) {
                                    Storage.likedEvents.put(soiree.id, soiree);
                                    soirees.add(soiree);
                                }
                                Collections.sort(soirees);
                                // The adapter shows this same list, so it is notified rather than
                                // replaced, which would take the list back to the top.
                                adapter.notifyDataSetChanged();
                            }
                        }
                )
        );
    }

}
