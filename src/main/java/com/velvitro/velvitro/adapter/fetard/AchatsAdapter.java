/*
 * Binds a list of SoireeLight items to rows of list_soirees_style, each showing place, name, a
 * French short date, a cover image, a style label and a horizontal strip of artist artworks. The
 * strip fills in asynchronously: one cached SoundCloud resolve request per DJ link goes on the
 * activity's Volley queue. Once every request has finished, with success or error, a new
 * ArtworkAdapter is set, but only if the RecyclerView's tag is still that soiree. The cross button
 * unlikes the soiree in Storage and preferences, fades the row out, removes it from the list and
 * sends a toggleLikeParty request with -1.
 */
package com.velvitro.velvitro.adapter.fetard;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvitro.velvitro.HTTPUtil;
import com.velvitro.velvitro.LoadImageWithPicasso;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.Util;
import com.velvitro.velvitro.db.Storage;
import com.velvitro.velvitro.entity.ArtisteHolder;
import com.velvitro.velvitro.entity.SoireeLight;
import com.velvitro.velvitro.entity.Style;
import com.velvitro.velvitro.entity.Substyle;
import com.velvitro.velvitro.fragments.tabs.FragmentEvents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AchatsAdapter extends ArrayAdapter<SoireeLight> {

    /**
     * Fragment whose activity supplies the inflation context, the Volley queue and the shared
     * preferences used throughout getView.
     */
    private FragmentEvents context;
    private ArrayList<SoireeLight> soirees;
    /**
     * Holds the view of the most recent getView call; each call reassigns it before use.
     */
    private View row;

    public AchatsAdapter(FragmentEvents context, ArrayList<SoireeLight> soirees) {

        // Resource id 0 is passed because getView is overridden and inflates its own layout, so
        // the base class never builds rows itself.
        super(context.activity, 0, soirees);
        this.context = context;
        this.soirees = soirees;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        row = convertView;
        if (row == null) {
            // Inflated only when the ListView offers no recycled row; attachToRoot is false
            // because the ListView attaches the returned view itself.
            row = LayoutInflater.from(context.activity).inflate(R.layout.list_soirees_style, parent, false);
        }
        // Final copy so the click listener fades this exact row, not whatever the row field points
        // to later.
        final View rowView = row;

        if (soirees.get(position) != null) {
            LoadImageWithPicasso loadImageWithPicasso;
            final SoireeLight soiree = soirees.get(position);
            // Starts empty with capacity for every DJ, but only successful lookups add to it, so
            // it may end up holding fewer artists than the soiree has DJs.
            final ArrayList<ArtisteHolder> artistes = new ArrayList<>(soiree.djs.size());

            final TextView lieu = (TextView) row.findViewById(R.id.barName);
            final TextView nom = (TextView) row.findViewById(R.id.nom);
            final TextView date = (TextView) row.findViewById(R.id.dateDisplay);
            final ImageView img = (ImageView) row.findViewById(R.id.imgSoiree);
            final TextView textStyle = (TextView) row.findViewById(R.id.styleFlag);
            final RelativeLayout layout = (RelativeLayout) row.findViewById(R.id.totalLayout);
            final RecyclerView artistList = (RecyclerView) row.findViewById(R.id.artistList);
            final ImageView unlike = (ImageView) row.findViewById(R.id.cross);
            // number of finished SoundCloud lookups, shared with the callbacks
            final int[] artistesGet = new int[]{0};

            final LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context.activity, RecyclerView.HORIZONTAL, false);
            // An empty adapter is set at once so a recycled row stops showing the previous
            // soiree's artists while the lookups are pending; with no DJs the strip stays empty.
            artistList.setLayoutManager(horizontalLayoutManagaer);

            final ArtworkAdapter artworkAdapter = new ArtworkAdapter(context, artistes);
            artistList.setAdapter(artworkAdapter);
            // The row may be recycled for another soiree before the lookups below finish.
            artistList.setTag(soiree);

            for (int i = 0; i < soiree.djs.size(); i++) {
                // The SoundCloud client id comes from the "SCID" preference, with "error" as the
                // default when it is absent.
                context.activity.queue.add(HTTPUtil.getRequestWithCache(HTTPUtil.soundcloudResolve(
                        soiree.djs.get(i).lien, context.activity.preferences.getString("SCID", "error")), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without a username still counts toward completion below,
                            // but adds no artist.
                            if (!response.isNull("username")) {
                                ArtisteHolder artisteHolder = new ArtisteHolder();
                                // Every occurrence of "large" in the avatar URL becomes
                                // "t300x300", e.g. "...-large.jpg" turns into "...-t300x300.jpg".
                                artisteHolder.artwork_url = response.getString("avatar_url").replace("large", "t300x300");
                                artisteHolder.name = response.getString("username");
                                artisteHolder.artist = response.getString("id");
                                artistes.add(artisteHolder);
                            }
                            artistesGet[0] += 1;
                            // The counter counts successes and failures alike, e.g. with 3 DJs, 2
                            // answers and 1 error, the third callback brings it to 3 and binds the
                            // 2 artists. The tag is compared by reference.
                            if (artistesGet[0] == soiree.djs.size() && artistList.getTag() == soiree) {
                                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager
                                        (context.activity, RecyclerView.HORIZONTAL, false);
                                artistList.setLayoutManager(horizontalLayoutManagaer);
                                ArtworkAdapter artworkAdapter = new ArtworkAdapter(context, artistes);
                                artistList.setAdapter(artworkAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are counted too, so a single failing lookup cannot keep the strip
                        // from being bound.
                        artistesGet[0] += 1;
                        if (artistesGet[0] == soiree.djs.size() && artistList.getTag() == soiree) {
                            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager
                                    (context.activity, RecyclerView.HORIZONTAL, false);
                            artistList.setLayoutManager(horizontalLayoutManagaer);
                            ArtworkAdapter artworkAdapter = new ArtworkAdapter(context, artistes);
                            artistList.setAdapter(artworkAdapter);
                        }
                    }
                }));
            }

            loadImageWithPicasso = new LoadImageWithPicasso();
            // image == 1 loads the CDN picture for this id; if type is also 2, a second load from
            // imgUrl is started on the same view.
            if (soiree.image == 1) {
                loadImageWithPicasso.setImagewithResize(context.activity, img, "https://cdn.example/imgs/soirees/soiree-" + soiree.id + "-500.jpg", 500);
            }
            if (soiree.type == 2) {
                // A picto_g.gif URL is shown as the local cover_artist_error drawable instead of
                // being downloaded.
                if (soiree.imgUrl.contains("picto_g.gif")) {
                    img.setImageDrawable(context.getResources().getDrawable(R.drawable.cover_artist_error));
                } else {
                    loadImageWithPicasso.setImagewithResize(context.activity, img, soiree.imgUrl, 500);
                }
            }

            lieu.setText(soiree.lieu);
            nom.setText(soiree.nom);
            Calendar cal = Calendar.getInstance();
            // The date string is parsed by Util, then shown as short weekday, day of month and
            // short month, named in French.
            cal.setTime(Util.getDateFromString(soiree.date));
            String jour = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.FRENCH);
            String mois = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.FRENCH);
            date.setText(jour + " " + cal.get(Calendar.DAY_OF_MONTH) + " " + mois);

            layout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

            unlike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < artistes.size(); i++) {
                        // Artists are keyed by name plus soiree id; only artists whose lookups
                        // finished for this row are found and unliked.
                        ArtisteHolder artisteHolder = Storage.artists.get(artistes.get(i).name + soiree.id);
                        if (artisteHolder != null) {
                            artisteHolder.liked = false;
                            artisteHolder.soiree.liked = false;
                            Storage.artists.put(artisteHolder.name + artisteHolder.soiree.id, artisteHolder);
                        }
                    }
                    SoireeLight storageLikedEvent = Storage.likedEvents.get(soiree.id);
                    // The "likedNumber" preference is decremented only when the soiree was
                    // actually in likedEvents, so the count moves once per liked entry.
                    if (storageLikedEvent != null) {
                        Storage.likedEvents.remove(soiree.id);
                        context.activity.preferences.edit().putInt("likedNumber", context.activity.preferences.getInt("likedNumber", 0) - 1).apply();
                    }

                    SoireeLight storageEvent = Storage.soirees.get(soiree.id);
                    if (storageEvent != null) {
                        storageEvent.liked = false;
                        Storage.soirees.put(storageEvent.id, storageEvent);
                    }
                    // The 250 ms duration set below replaces the animation resource's own
                    // duration; removal waits for onAnimationEnd so the row stays visible while it
                    // fades.
                    Animation fadeOut = AnimationUtils.loadAnimation(context.activity, R.anim.fade_out_smooth);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // This removes the soiree the row was bound to. The same list backs
                            // the ArrayAdapter, so notifyDataSetChanged redraws it without this
                            // entry.
                            soirees.remove(soiree);
                            AchatsAdapter.this.notifyDataSetChanged();
                            Storage.likedEvents.remove(soiree.id);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    fadeOut.setDuration(250);
                    rowView.startAnimation(fadeOut);
                    // The unlike request is queued at once, without waiting for the animation, and
                    // its response is ignored; no error listener is passed.
                    context.activity.queue.add(HTTPUtil.getRequest(HTTPUtil.toggleLikeParty(context.activity.preferences.getString("id", "error"), soiree.id, -1), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }));
                }
            });

            // The style id is looked up in styles first, then in substyles; if it is in neither,
            // the label text is not changed.
            if (Storage.styles.get(soiree.style) != null) {
                textStyle.setText(((Style) Storage.styles.get(soiree.style)).name);
            } else if (Storage.substyles.get(soiree.style) != null) {
                textStyle.setText(((Substyle) Storage.substyles.get(soiree.style)).name);
            }
        }
        return row;

    }

    @Override
    public int getCount() {
        // Reads the list itself, so items removed in onAnimationEnd drop out of the count at once.
        return soirees.size();
    }

    @Override
    public SoireeLight getItem(int position) {
        return soirees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the soiree id as the row id.
        return soirees.get(position).id;
    }
}
