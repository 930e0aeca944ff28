/*
 * Shows a two-column staggered grid of artists playing at parties near the user's saved location,
 * filtered by the styles the user picked, and loads it page by page. getSongs asks the server for
 * the next page of parties after a cursor date. It resolves each DJ's link through a SoundCloud
 * resolve request, and once every resolve has answered or failed, it sorts the artists, saves them
 * in Storage.artists and redraws the grid. The loading flag keeps at most one page request in
 * flight, and eraseAndGetSongs clears the list, the stores and the saved scroll state before
 * fetching again from the current time. When the static shouldRefresh is false, onCreateView
 * rebuilds the grid from Storage and from the scroll position saved in onPause instead of
 * fetching.
 */
package com.velvitro.velvitro.fragments.tabs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.velvitro.velvitro.ButtonHighlighterOnTouchListener;
import com.velvitro.velvitro.HTTPUtil;
import com.velvitro.velvitro.HomeActivity;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.Util;
import com.velvitro.velvitro.adapter.fetard.ArtistRecyclerViewAdapter;
import com.velvitro.velvitro.adapter.fetard.StylesAdapter;
import com.velvitro.velvitro.db.Storage;
import com.velvitro.velvitro.entity.ArtisteHolder;
import com.velvitro.velvitro.entity.City;
import com.velvitro.velvitro.entity.DJ;
import com.velvitro.velvitro.entity.SoireeLight;
import com.velvitro.velvitro.entity.SongHolder;
import com.velvitro.velvitro.entity.Style;
import com.velvitro.velvitro.entity.Substyle;
import com.velvitro.velvitro.packet.PacketGetSongs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the host activity's preferences, styles, request queue and tracker, so it must
 * be attached to a HomeActivity before onCreateView runs.
 */
public class FragmentDiscover extends Fragment {

    public HomeActivity activity;
    ImageButton                                calendar;
    public RelativeLayout                      layoutStyle;
    private ArtistRecyclerViewAdapter          rcAdapter;
    public TextView                            textStyle;
    public RelativeLayout                      loadingSongs;
    public RecyclerView                        recyclerView;
    private StylesAdapter                      stylesAdapter;
    public TextView                            selectLatitudeLongitude;
    public RelativeLayout                      pastille;
    public TextView                            likedNumbersText;
    public StaggeredGridLayoutManager          staggeredGridLayoutManager;
    private SwipeRefreshLayout                 swipeLayout;
    /**
     * The adapter is built on this same list, so adding to it or sorting it changes what the grid
     * shows after notifyDataSetChanged. It is created only when null, so it survives view
     * rebuilds.
     */
    public ArrayList<ArtisteHolder>            artists;
    public boolean                             opened     = false;
    /**
     * Paging cursor in sdf's format, sent with each page request. A full refresh resets it to now,
     * and each page moves it to the latest party start it contains.
     */
    private String                             date;
    /**
     * True while a page request or its artist resolves are pending. getSongs and eraseAndGetSongs
     * start nothing new while it is set, and scroll-triggered paging checks it first.
     */
    private boolean                            loading;
    private SimpleDateFormat                   sdf;
    /**
     * Static, so every instance shares it. onCreateView fetches when it is true and restores from
     * Storage when it is false, and getSongs sets it back to true after every call.
     */
    public static boolean                      shouldRefresh = true;

    /**
     * Ids of the parties the server marks as liked, collected as pages load.
     */
    ArrayList<Integer>                         likedParties;
    /**
     * Builds the fragment with its section number stored under "section_number" in the arguments
     * bundle.
     */
    public static FragmentDiscover newInstance (int sectionNumber) {
        FragmentDiscover fragment = new FragmentDiscover();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);
       
        // The pattern puts minutes first (minute-hour-day-month-year), so formatted strings do not
        // sort in time order; the cursor is parsed back into a Date before any comparison.
        sdf = new SimpleDateFormat("mm-HH-dd-MM-yyyy", Locale.US);
        date = sdf.format(Calendar.getInstance().getTime());
        
        
        // The cast throws if the host is not a HomeActivity, and every later step relies on this
        // reference.
        activity = (HomeActivity) getActivity();
        activity.playerLayout.setVisibility(View.VISIBLE);
        likedParties = new ArrayList<Integer>();
        
        calendar = (ImageButton) rootView.findViewById(R.id.btnEvent);
        textStyle = (TextView) rootView.findViewById(R.id.textStyle);
        loadingSongs = (RelativeLayout) rootView.findViewById(R.id.loadingSongs);
        likedNumbersText = (TextView) rootView.findViewById(R.id.likedNumbers);
        pastille = (RelativeLayout) rootView.findViewById(R.id.pastille);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        selectLatitudeLongitude = (TextView) rootView.findViewById(R.id.selectLocationText);
        layoutStyle = (RelativeLayout) rootView.findViewById(R.id.layoutStyle);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        if (artists == null) {
            artists = new ArrayList<ArtisteHolder>();
        }
        
        // Restore path: reuse the artists kept in Storage, sort them the same way a finished page
        // is sorted, and redraw the liked badge from the stored count without changing that count.
        if(!shouldRefresh) {
            artists.addAll(Storage.artists.getAllValues());
            Collections.sort(artists);
            pastilleAction(activity.preferences.getInt("likedNumber", 0));
        }
        rcAdapter = new ArtistRecyclerViewAdapter(this, artists);
        recyclerView.setAdapter(rcAdapter);
        if(shouldRefresh) {
            eraseAndGetSongs();
        }
        else {
            // Jumps to the first item saved in onPause, then after 200 ms scrolls by the negated
            // saved top offset. A first item whose top sat at -120 px gives scrollBy(0, 120),
            // which puts it back where it was.
            recyclerView.scrollToPosition(activity.preferences.getInt("position", 0));
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run () {
                    recyclerView.scrollBy(0, -activity.preferences.getInt("offset", 0));
                }
            }, 200);
        }
        calendar.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick (View v) {
                // Hands the event button's click to the activity's drawer handler as item 101.
                activity.onNavigationDrawerItemSelected(101);
            }
        });
        
        calendar.setOnTouchListener(new ButtonHighlighterOnTouchListener(calendar));
        // Opens a style picker that groups substyles under their parent style and pre-ticks
        // whatever activity.styles already holds.
        layoutStyle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick (View v) {
                final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_styles);
                dialog.setCanceledOnTouchOutside(false);
                final ExpandableListView list = (ExpandableListView) dialog.findViewById(R.id.styleList);
                Button confirm = (Button) dialog.findViewById(R.id.confirm);
                ArrayList<Style> styleList = new ArrayList<Style>(Storage.styles.getAllValues().size());
                styleList.addAll(Storage.styles.getAllValues());
                Collections.sort(styleList);
                // Maps each style id to its substyles, matched on parentStyle. A substyle whose
                // parent is not in Storage.styles falls into no group and is not listed.
                HashMap<Integer, ArrayList<Substyle>> substyles = new HashMap<Integer, ArrayList<Substyle>>();
                ArrayList<Substyle> subArray = new ArrayList<Substyle>(Storage.substyles.getAllValues().size());
                subArray.addAll(Storage.substyles.getAllValues());
                for (final Style style : styleList) {
                    ArrayList<Substyle> styleGroup = new ArrayList<Substyle>();
                    for (final Substyle substyle : subArray) {
                        if(substyle.parentStyle == style.id ) {
                            // Ticks are reset from activity.styles on every open, so unconfirmed
                            // choices from an earlier opening do not carry over.
                            if(activity.styles.contains(substyle)) {
                                substyle.selected = true;
                            }
                            else {
                                substyle.selected = false;
                            }
                            styleGroup.add(substyle);
                        }
                    }
                    substyles.put(style.id, styleGroup);
                }
                confirm.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick (View v) {
                        dialog.dismiss();
                    }
                });
                // Ticks each top-level style that activity.styles holds and clears the others.
                for (final Style style : styleList) {
                    if(activity.styles.contains(style)) {
                        styleList.get(styleList.indexOf(style)).selected = true;
                    }
                    else {
                        styleList.get(styleList.indexOf(style)).selected = false;
                    }
                }
                confirm.setOnTouchListener(new ButtonHighlighterOnTouchListener(confirm));
                list.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
                stylesAdapter = new StylesAdapter(activity, styleList, substyles);
                list.setAdapter(stylesAdapter);
                list.setScrollbarFadingEnabled(false);
                list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick (ExpandableListView expandableListView, View view, int i, int i1, long l) {
                        // Toggles the row's selected state for display. Returning false leaves the
                        // click unconsumed, so the list's default handling still runs.
                        view.setSelected(!(view.isSelected()));

                        return false;
                    }
                });

                // A view holds only one click listener, so this replaces the dismiss-only listener
                // set above.
                confirm.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick (View v) {
                        // Replaces the selection wholesale. The in-memory list and the stored copy
                        // are emptied, then both receive every style or substyle the adapter
                        // reports as selected, stored by id.
                        activity.styles.clear();
                        Storage.myStyles.flush();
                        for (final Style style : stylesAdapter.getSelectedStyles()) {
                            if (style instanceof Substyle) {
                                activity.styles.add(style);
                                Storage.myStyles.put(style.id, style);
                            }
                            else {
                                activity.styles.add(style);
                                Storage.myStyles.put(style.id, style);
                            }
                        }
                        // At least one style is required. With none, a toast asks for one and the
                        // dialog stays open, while the old selection has already been cleared.
                        if(activity.styles.size() > 0) {
                            eraseAndGetSongs();
                            dialog.dismiss();
                        }
                        else {
                            Toast.makeText(activity, "Veuillez définir au moins un style.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                dialog.show();
            }
        });
        // Load the next page when nearing the end of the list
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

						// Calls getSongs when the first column's first visible position plus the
						// number of attached children reaches four less than the item count. With
						// 20 items, position 10 and 6 children, 16 >= 16 triggers a load. The
						// loading check stops a stream of scroll events from queuing duplicate
						// pages.
						@Override
						public void onScrolled (RecyclerView view, int dx, int dy) {
							if (!loading) {
								int visibleItemCount = view.getChildCount();
								int totalItemCount = staggeredGridLayoutManager.getItemCount();
								int[] firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
								
								int pastVisibleItems = firstVisibleItems[0];
								if ((pastVisibleItems + visibleItemCount) >= totalItemCount-4) {
									getSongs();
								}
							}
						}
        });
        // Pull to refresh starts over; if a load is already running, eraseAndGetSongs only stops
        // the spinner.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            
            @Override
            public void onRefresh () {

                eraseAndGetSongs();
            }
        });
        return rootView;
    }
    
    /**
     * Starts over from the current time. It resets the saved position, offset and liked count,
     * logs the search coordinates to analytics, empties the list and both stores, redraws the
     * empty grid and requests the first page. While a load is in progress it only stops the
     * refresh spinner.
     */
    public void eraseAndGetSongs () {

        if(!loading) {
            activity.preferences.edit().putInt("position", 0).putInt("offset", 0).putInt("likedNumber", 0).apply();
            activity.tracker.send(new HitBuilders.EventBuilder().setCategory("Localisation").setAction("Recherche events").setLabel(activity.preferences.getFloat("latitude", 0) + "/" + activity.preferences.getFloat("longitude", 0)).build());
            date = sdf.format(Calendar.getInstance().getTime());
            artists.clear();
            Storage.artists.flush();
            Storage.soirees.flush();
            // Redraws before fetching, so the grid drops the removed rows before the new page
            // arrives.
            rcAdapter.notifyDataSetChanged();
            getSongs();
            // Background thread that waits one second, then picks the city nearest the saved
            // coordinates and sends its id to the server; the response is ignored.
            new Thread(new Runnable() {
                public void run () {
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    City closestCity = null;
                    double distance;
                    // Starts above any real distance, so the first city within the limit wins its
                    // comparison.
                    double distanceClosest = Integer.MAX_VALUE;
                    if(activity.cities != null && !activity.cities.isEmpty()) {
                        for (int i = 0; i < activity.cities.size(); i++) {
                            City city = activity.cities.get(i);
                            distance = Util.haversine(activity.preferences.getFloat("latitude", 0), activity.preferences.getFloat("longitude", 0), city.latitude, city.longitude);
                            // Only cities whose Util.haversine distance is below 42 qualify; if
                            // none do, no request is sent.
                            if(distance < distanceClosest && distance < 42) {
                                distanceClosest = distance;
                                closestCity = city;
                            }
                        }
                    }
                    if(closestCity != null) {
                        activity.queue.add(HTTPUtil.getRequest(HTTPUtil.setCity(activity.preferences.getString("id", "error"), closestCity.id), new Response.Listener<JSONObject>() {
                            public void onResponse (JSONObject response) {
            
                            };
                        }));
                    }
                }
            }).start();
            

        }
        else {
            swipeLayout.setRefreshing(false);
        }
    }
    
    /**
     * Plays the chosen song through the activity and, only if that reports success, clears the
     * playing flag on every artist and sets it on the chosen one, so at most one card shows as
     * playing. The holder must be in artists, because its index is looked up.
     */
    public void launchNewDiscover (ArtisteHolder artisteHolder, SongHolder songHolder) {
    
        if (activity.launchNewSong(songHolder, artisteHolder)) {
            for(final ArtisteHolder artist : artists) {
                artists.get(artists.indexOf(artist)).isPlaying = false;
            }
            artists.get(artists.indexOf(artisteHolder)).isPlaying = true;
            rcAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Shows the liked-count badge with a spring that shrinks it from 1.5 times to normal size. An
     * unchanged non-zero count gets a stiff, damped spring (tension 50, friction 20). A new
     * positive count gets a bouncier one (70, 4) and is saved as likedNumber, and zero hides the
     * badge and saves 0.
     */
    public void pastilleAction (int likes) {

        if(likes == activity.preferences.getInt("likedNumber", 0) && likes != 0) {
            likedNumbersText.setText("" + likes);
            pastille.setVisibility(View.VISIBLE);
            SpringSystem springSystem = SpringSystem.create();
            Spring spring = springSystem.createSpring();
            SpringConfig config = new SpringConfig(50, 20);
            spring.setSpringConfig(config);

            spring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate (Spring spring) {
                    float value = (float) spring.getCurrentValue();
                    // Maps the spring value to a scale: 0 gives 1.5, 0.5 gives 1.25, and the end
                    // value 1 gives normal size.
                    float scale = 1.5f - (value * 0.5f);
                    pastille.setScaleX(scale);
                    pastille.setScaleY(scale);
                }
            });
            spring.setEndValue(1);
        }
        else {
            if(likes > 0) {
                likedNumbersText.setText("" + likes);
                pastille.setVisibility(View.VISIBLE);
                SpringSystem springSystem = SpringSystem.create();
                Spring spring = springSystem.createSpring();
                SpringConfig config = new SpringConfig(70, 4);
                spring.setSpringConfig(config);

                spring.addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate (Spring spring) {
                        float value = (float) spring.getCurrentValue();
                        float scale = 1.5f - (value * 0.5f);
                        pastille.setScaleX(scale);
                        pastille.setScaleY(scale);
                    }
                });
                spring.setEndValue(1);
            }
            else {
                pastille.setVisibility(View.GONE);
            }
            // Only a changed or zero count is written back; the matching case leaves the stored
            // value untouched.
            activity.preferences.edit().putInt("likedNumber", likes).apply();
        }

    }
    
    /**
     * Requests the next page of parties after the cursor date, for the selected styles and the
     * saved location. It needs both coordinates non-zero and no load running. If a coordinate is
     * missing, it shows the prompt to set a position; during a load it does nothing.
     */
    public void getSongs () {

        if (activity.preferences.getFloat("latitude", 0) != 0 && activity.preferences.getFloat("longitude", 0) != 0 && !loading) {
            selectLatitudeLongitude.setVisibility(View.GONE);
            loading = true;
            // The full-screen loader appears only for the first page; later pages load behind the
            // cards already shown.
            if(artists.size() == 0) {
              loadingSongs.setVisibility(View.VISIBLE);  
            }
            // One id per selected style; a null entry leaves its slot at 0.
            final int[] styleIds = new int[activity.styles.size()];
            for (int i = 0; i < activity.styles.size(); i++) {
                if(activity.styles.get(i) != null) {
                    styleIds[i] = activity.styles.get(i).id;
                }
            }
            activity.queue.add(HTTPUtil.getRequestWithCache(HTTPUtil.getNextSongs(activity.preferences.getString("id", "error"), styleIds, date, activity.preferences.getFloat("latitude", 0), activity.preferences.getFloat("longitude", 0)), new Response.Listener<JSONObject>() {
                public void onResponse (JSONObject response) {
                    swipeLayout.setRefreshing(false);
                    PacketGetSongs p = new Gson().fromJson(response.toString(), PacketGetSongs.class);
                    // Each page carries the user's liked count, so the badge is updated on every
                    // page.
                    pastilleAction(p.numberLiked);
                    // Totals the DJs across the page, which sizes the latch below: parties with 2,
                    // 0 and 1 DJs give 3.
                    int nombreArtistes = 0;
                    for (int i = 0; i < p.soirees.size(); i++) {
                        nombreArtistes += p.soirees.get(i).djs.size();
                    }
                    // An empty page ends loading. The no-events message appears only if nothing
                    // was loaded before, so paging past the last party leaves the grid as it is.
                    if(p.soirees.isEmpty() && nombreArtistes == 0) {
                        loadingSongs.setVisibility(View.GONE);
                        loading = false;
                        rcAdapter.notifyDataSetChanged();
                        if(artists.isEmpty()) {
                            selectLatitudeLongitude.setText(getString(R.string.noEvents));
                            selectLatitudeLongitude.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        // Used as a counter of pending DJ resolves. Each success or error counts
                        // it down once, and whichever callback brings it to zero finishes the
                        // page.
                        final CountDownLatch countDownLatch = new CountDownLatch(nombreArtistes);
                        for (final SoireeLight soireeLight : p.soirees) {
                            try {
                                // The start and end strings use sdf's format. A failed parse is
                                // logged and leaves the Date fields unset, but the party is still
                                // stored and its DJs are still resolved.
                                soireeLight.dateUtil = sdf.parse(soireeLight.date);
                                soireeLight.dateFinUtil = sdf.parse(soireeLight.dateFin);
                            }
                            catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if(soireeLight.liked) {
                                likedParties.add(soireeLight.id);
                            }

                            // Parties are stored by id before their DJs resolve, and each artist
                            // holder keeps a reference to its party.
                            Storage.soirees.put(soireeLight.id, soireeLight);
                            if(p.soirees.size() == 0) {
                                loading = false;
                            }
                            // When the page has no DJs, the count starts at zero, so the page is
                            // finished here. This also clears loading, which the immediate
                            // follow-up request below needs in order to pass its guard.
                            if(countDownLatch.getCount() <= 0) {
                                loading = false;
                                loadingSongs.setVisibility(View.GONE);
                                Collections.sort(artists);
                                for (int j = 0; j < artists.size(); j++) {
                                    Storage.artists.put(artists.get(j).name + artists.get(j).soiree.id, artists.get(j));
                                }
                                rcAdapter.notifyDataSetChanged();
                            }
                            for (final DJ artiste : soireeLight.djs) {
                                // Resolves the DJ's link with the client id kept under "SCID".
                                activity.queue.add(HTTPUtil.getRequest(HTTPUtil.soundcloudResolve(artiste.lien, activity.preferences.getString("SCID", "error")), new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse (JSONObject response) {
                                        // Counts down before parsing, so a response with a missing
                                        // field still counts toward finishing the page.
                                        countDownLatch.countDown();

                                        try {
                                            ArtisteHolder artisteHolder = new ArtisteHolder();
                                            artisteHolder.artist = artiste.lien;
                                            artisteHolder.soiree = soireeLight;
                                            artisteHolder.liked = artiste.liked;
                                            // followers_count may be null, in which case likes
                                            // keeps its default.
                                            if (!response.isNull("followers_count")) {
                                                artisteHolder.likes = response.getInt("followers_count");
                                            }
                                            artisteHolder.id = response.getString("id");
                                            // Replaces each "large" in the avatar URL with
                                            // "t300x300".
                                            artisteHolder.artwork_url = response.getString("avatar_url").replace("large", "t300x300");
                                            artisteHolder.name = response.getString("username");
                                            // Cycles card heights through the adapter's four sizes
                                            // by the current list length: with 5 artists already
                                            // listed, the new card takes sizeTab[1].
                                            artisteHolder.height = ArtistRecyclerViewAdapter.sizeTab[artists.size() % 4];
                                            // Skips a holder equal to one already listed, so a
                                            // repeat is not added twice.
                                            if(!artists.contains(artisteHolder)) {
                                                artists.add(artisteHolder);
                                            }
                                        }
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // On the last resolve of the page, it sorts the list,
                                        // stores each artist under its name followed by its party
                                        // id (name "dj" at party 12 gives "dj12"), and redraws.
                                        if(countDownLatch.getCount() <= 0) {
                                            loading = false;
                                            loadingSongs.setVisibility(View.GONE);
                                            Collections.sort(artists);
                                            for (int j = 0; j < artists.size(); j++) {
                                                Storage.artists.put(artists.get(j).name + artists.get(j).soiree.id, artists.get(j));
                                            }
                                            rcAdapter.notifyDataSetChanged();
                                        }

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed resolve adds no artist but still counts, so one
                                        // bad link cannot keep the page loading.
                                        countDownLatch.countDown();
                                        if(countDownLatch.getCount() <= 0) {
                                            loading = false;
                                            loadingSongs.setVisibility(View.GONE);
                                            Collections.sort(artists);
                                            for (int j = 0; j < artists.size(); j++) {
                                                Storage.artists.put(artists.get(j).name + artists.get(j).soiree.id, artists.get(j));
                                            }
                                            rcAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }));
                            }
                            // Moves the cursor to the latest party start seen so far, and the next
                            // page is requested after it. The values are compared as parsed Dates
                            // because the string order of sdf's pattern is not time order.
                            try {
                                Date parsedDate = sdf.parse(date);
                                if(parsedDate.before(sdf.parse(soireeLight.date))) {
                                    date = soireeLight.date;
                                }
                            }
                            catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // A page whose parties have no DJs resolves nothing, so another page
                        // is asked for right away, once the cursor has passed them all.
                        if(p.soirees.size() > 0 && nombreArtistes == 0) {
                            getSongs();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed page ends loading, so refresh and paging can ask again.
                    swipeLayout.setRefreshing(false);
                    loadingSongs.setVisibility(View.GONE);
                    loading = false;
                }
            }));
        }
        else {
            if (activity.preferences.getFloat("latitude", 0) == 0 || activity.preferences.getFloat("longitude", 0) == 0) {
                loadingSongs.setVisibility(View.GONE);
                loading = false;
                selectLatitudeLongitude.setText(getString(R.string.definePos));
                selectLatitudeLongitude.setVisibility(View.VISIBLE);
            }

        }
        // Runs on every call, including refused ones, so the next onCreateView fetches unless the
        // flag is set to false again.
        shouldRefresh = true;
    }

    @Override
    public void onPause () {
       
        // Saves the adapter position of the first attached child and its top edge, which the
        // restore path in onCreateView scrolls back to. With no children attached, the previous
        // values stay.
        View firstChild = recyclerView.getChildAt(0);
        if(firstChild != null) {
            int firstVisiblePosition = recyclerView.getChildAdapterPosition(firstChild);
            int offset = firstChild.getTop();
            activity.preferences.edit().putInt("position", firstVisiblePosition).putInt("offset", offset).apply();
        }
        super.onPause();
    }

    @Override
    public void onResume () {
       
        super.onResume();
    }
   


}
