/*
 * Shows a discovery list of artists playing at upcoming parties in a staggered grid, with one
 * full-width location header above them. Adapter position 0 is the header and position n is the
 * artist at index n-1 of the list passed in; each row gets its own view type, so each holder is
 * built for a single row. The header sets the reference point in shared preferences, either from a
 * chosen place or from device location, and each artist row reads that point to show its distance.
 * Each bind resets the artist's song list and queues a track request that refills it. Row buttons
 * like, delete, share, play or expand the artist, and send network requests and analytics events.
 */
package com.velvitro.velvitro.adapter.fetard;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.velvitro.velvitro.ButtonHighlighterOnTouchListener;
import com.velvitro.velvitro.HTTPUtil;
import com.velvitro.velvitro.LoadImageWithPicasso;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.Util;
import com.velvitro.velvitro.db.Storage;
import com.velvitro.velvitro.entity.ArtisteHolder;
import com.velvitro.velvitro.entity.SoireeLight;
import com.velvitro.velvitro.entity.SongHolder;
import com.velvitro.velvitro.entity.Style;
import com.velvitro.velvitro.entity.Substyle;
import com.velvitro.velvitro.fragments.details.FragmentDetailsSoiree;
import com.velvitro.velvitro.fragments.tabs.FragmentDiscover;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The shared list of artists; row n of the adapter shows index n-1, and the delete button
     * removes entries from it directly.
     */
    private ArrayList<ArtisteHolder> artists;
    /**
     * The hosting fragment, through which the adapter reaches the activity, its preferences,
     * request queue and trackers, and the fragment's own reload and playback calls.
     */
    private FragmentDiscover context;
    public static final int[] sizeTab = {200, 225, 225,200};
    /**
     * Set to 0 when a row starts a new discovery with its first song.
     */
    private int pos = -1;
    /**
     * Holder for the header row: a place search box and a checkbox that centres results on the
     * device position, both writing to the same preferences as the rows.
     */
    private class HeaderViewHolder extends  RecyclerView.ViewHolder {
        AutoCompleteTextView autoCompleteTextView;
        CheckBox centerPosBox;

        HeaderViewHolder(final View itemView) {
            super(itemView);
            autoCompleteTextView = (AutoCompleteTextView) itemView.findViewById(R.id.autocomplete);
            centerPosBox = (CheckBox) itemView.findViewById(R.id.checkCentered);
            // The suggestion adapter shares the activity's Google API client, which the place
            // lookup below also uses.
            AutoCompleteAdapter mAutoCompleteAdapter = new AutoCompleteAdapter(context.activity);
            mAutoCompleteAdapter.setGoogleApiClient(context.activity.mGoogleApiClient);
            // Suggestions are requested from the first typed character.
            autoCompleteTextView.setThreshold(1);
            autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    autoCompleteTextView.setText("");
                }
            });
            autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // Choosing a place turns off location tracking, so position updates cannot
                    // overwrite the chosen coordinates; unchecking the box fires its listener only
                    // when it was checked before.
                    context.activity.stopLocationUpdates();
                    centerPosBox.setChecked(false);
                    final AutoCompletePlace item = (AutoCompletePlace) parent.getItemAtPosition(position);
                    autoCompleteTextView.setText(item.getDescription());
                    // The place details arrive asynchronously; nothing is stored until the
                    // callback runs.
                    PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(context.activity.mGoogleApiClient, item.getId());
                    placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                        @Override public void onResult(PlaceBuffer places) {
                            // Only the first place in the buffer is used, and only on success; on
                            // failure the stored coordinates stay as they were.
                            if (places.getStatus().isSuccess()) {
                                final Place place = places.get(0);
                                // Coordinates are stored as floats under latitude and longitude,
                                // the same keys each row reads when it computes its distance.
                                context.activity.preferences.edit().putFloat("latitude",(float) place.getLatLng().latitude).apply();
                                context.activity.preferences.edit().putFloat("longitude",(float) place.getLatLng().longitude).apply();
                                // Moving focus to the list and hiding the keyboard come before the
                                // reload, so the search field no longer holds the input when rows
                                // are rebuilt.
                                context.recyclerView.requestFocus();
                                InputMethodManager imm = (InputMethodManager) context.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                                // Runs after both coordinates have been written.
                                context.eraseAndGetSongs();
                            }
                            // The buffer is released on both success and failure.
                            places.release();
                        }
                    });
                }
            });
            autoCompleteTextView.setAdapter(mAutoCompleteAdapter);
            // The checkbox can start checked only while the GPS provider is enabled.
            LocationManager manager = (LocationManager) context.activity.getSystemService( Context.LOCATION_SERVICE );
            if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
                // Restores the saved centered flag, which defaults to false.
                centerPosBox.setChecked(context.activity.preferences.getBoolean("centered",context.activity.preferences.getBoolean("centered", false)));
            }
            else {
                centerPosBox.setChecked(false);
            }
            // The listener is attached after the initial state is set, so restoring that state
            // does not start location updates.
            centerPosBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    LocationManager manager = (LocationManager) context.activity.getSystemService( Context.LOCATION_SERVICE );
                    if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
                        // Checking the box clears the typed place, shows the loading indicator and
                        // starts location updates; unchecking only stops them.
                        if (isChecked == true) {
                            autoCompleteTextView.setText("");
                            context.loadingSongs.setVisibility(View.VISIBLE);
                            context.activity.startLocationUpdates();
                        } else {
                            context.activity.stopLocationUpdates();
                        }
                    }
                    else {
                        // With GPS off the box is forced back to unchecked and a toast asks the
                        // user to enable location.
                        centerPosBox.setChecked(false);
                        Toast.makeText(context.getContext(),"Veuillez activer le service de localisation pour vous situer.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    public ArtistRecyclerViewAdapter(final FragmentDiscover context,final ArrayList<ArtisteHolder> artists) {
        this.context = context;
        this.artists = artists;
    }
    // The view type is the adapter position; 0 is the location header.
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // One more than the artist count to make room for the header; an empty list still shows
        // the header.
        return artists.size()+1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final RecyclerView.ViewHolder holder;
        // The view type equals the position, so type 0 is the header and any other type n is the
        // artist at index n-1.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_localisation, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The header spans every column of the staggered grid.
            layoutParams.setFullSpan(true);
            v.setLayoutParams(layoutParams);
            holder = new ArtistRecyclerViewAdapter.HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_son, parent, false);
            holder = new ArtistViewHolder(v);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)((ArtistViewHolder)holder).artworkLayout.getLayoutParams();
            // Each artist row's artwork height comes from that artist's height value, converted
            // with Util.getPx; for example view type 3 takes the height of artists.get(2).
            params.height = Util.getPx(context.getContext(), artists.get(viewType - 1).height);
            ((ArtistViewHolder) holder).artworkLayout.setLayoutParams(params);
        }
        return holder;
    }

    @Override
    public long getItemId(final int position) {
        // Ids are offset by one: the header gets 1 and the artist at index i gets i+2.
        return position + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder aHolder, final int positionWithoutOffset) {

        // Only artist rows are bound here; the header holder sets up everything it needs in its
        // constructor.
        if(aHolder instanceof  ArtistViewHolder) {
            // Converts the adapter position to a list index; the click listeners below capture
            // this value from the time of binding.
            final int position = positionWithoutOffset - 1;
            final LoadImageWithPicasso load = new LoadImageWithPicasso();
            final ArtistViewHolder holder = (ArtistViewHolder) aHolder;
            // Each bind replaces the artist's song list with an empty one, so songs are present
            // only after the track request below returns.
            artists.get(position).songs = new ArrayList<>();
            final ArrayList<SongHolder> songs = artists.get(position).songs;
            final String artistName = artists.get(position).name;
            holder.lieu.setText(artists.get(position).soiree.lieu);
            final Calendar cal = Calendar.getInstance();
            // The party date is parsed once; the date label, the weekday and month names in
            // French, and the share text all read this calendar.
            cal.setTime(Util.getDateFromString(artists.get(position).soiree.date));
            final String jour = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.FRENCH);
            final String mois = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.FRENCH);
            // Likes above 999,999 are shown in millions and likes above 999 in thousands; if likes
            // is an integer type the division truncates, so 1,500 shows as 1k and 2,300,000 as 2M.
            if (artists.get(position).likes > 999999) {
                holder.likeNumbers.setText(artists.get(position).likes / 1000000 + "M");
            } else if (artists.get(position).likes > 999) {
                holder.likeNumbers.setText(artists.get(position).likes / 1000 + "k");
            } else {
                holder.likeNumbers.setText(artists.get(position).likes + "");
            }
            // The party's style id is looked up first among styles and then among substyles; if
            // neither matches, the label is left as it was.
            if (Storage.styles.get(artists.get(position).soiree.style) != null){
                holder.styleFlag.setText(((Style) Storage.styles.get(artists.get(position).soiree.style)).name);

            }
            else if (Storage.substyles.get(artists.get(position).soiree.style) != null){
                holder.styleFlag.setText(((Substyle) Storage.substyles.get(artists.get(position).soiree.style)).name);
            }
            final Date nowDate = new Date();
            // A party happening now gets a 2-unit padding frame and a bold label; otherwise the
            // label depends on how many calendar days lie between now and the party.
            if (artists.get(position).soiree.isNow()) {
                final int padding = Util.getPx(context.activity, 2);
                holder.layoutItem.setPadding(padding,padding,padding,padding);
                holder.date.setText(Html.fromHtml("<b><font color='#e74c3c' >Actuellement</font></b>"));
            } else {
                holder.layoutItem.setPadding(0,0,0,0);
                // 0 days gives the today label, 1 day the tomorrow label, and any other value the
                // weekday, day of month and month.
                switch (Util.calendarDaysBetween(nowDate, cal.getTime())) {
                    case 0: {
                        holder.date.setText(Html.fromHtml("<font color='#e74c3c'>Aujourd'hui</font>"));
                            break;
                    }
                    case 1: {
                        holder.date.setText(Html.fromHtml("<font color='#f97f1b'>Demain</font>"));
                        break;
                    }
                    default: {
                        holder.date.setText(jour + " " + cal.get(Calendar.DAY_OF_MONTH) + " " + mois);
                        break;
                    }
                }
            }
            // Great-circle distance from the stored reference point to the party, rounded to one
            // decimal and labelled km; unset coordinates default to 0.
            holder.distance.setText(Util.round(Util.haversine(context.activity.preferences.getFloat("latitude", 0), context.activity.preferences.getFloat("longitude", 0), artists.get(position).soiree.latitude, artists.get(position).soiree.longitude),1)+ " km");
            holder.artiste.setText(artists.get(position).name);
            load.setImageArtisteRecyclerView(context.getContext(), holder.artwork, artists.get(position).artwork_url);
            // The track request uses the stored SCID preference and is queued on the activity's
            // shared Volley queue; its listener parses every returned track.
            context.activity.queue.add(HTTPUtil.getRequestArray(HTTPUtil.getAllTracks(artists.get(position).id, context.activity.preferences.getString("SCID", "error")), new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    for (int i = 0; i < response.length(); i++) {
                        SongHolder aSong = new SongHolder();
                        try {
                            aSong.id = response.getJSONObject(i).getString("id");
                            aSong.artwork_url = response.getJSONObject(i).getString("artwork_url");
                            aSong.title = response.getJSONObject(i).getString("title");
                            aSong.lien = response.getJSONObject(i).getString("permalink_url");
                            // A track is flagged as demo only when monetization_model is present
                            // and equals SUB_HIGH_TIER, ignoring case.
                            if (!response.getJSONObject(i).isNull("monetization_model") && response.getJSONObject(i).getString("monetization_model").equalsIgnoreCase("SUB_HIGH_TIER")) {
                                aSong.demo = true;
                            } else {
                                aSong.demo = false;
                            }
                            // A null playback count leaves playbackCount at its default.
                            if (!response.getJSONObject(i).isNull("playback_count")) {
                                aSong.playbackCount = response.getJSONObject(i).getInt("playback_count");
                            }
                            holder.songs.add(aSong);

                            // The response can arrive after a delete has shortened the list or
                            // after a rebind has reset the songs, so it fills the list of this
                            // bind, which a rebind has then left behind.
                            songs.add(aSong);
                        } catch (JSONException e) {
                            // A track with any missing required field throws before it is added,
                            // so it is logged and skipped while the rest of the response is still
                            // read.
                            Log.e("JSON", "Trying to get " + aSong.title + " - " + artistName);
                            e.printStackTrace();
                        }
                    }
                    // Sorted by SongHolder's natural order, which decides the first song the row
                    // plays.
                    if(!songs.isEmpty()){
                        Collections.sort(songs);
                    }
                }
            }));
            // Marks the row as playing when it matches the activity's current artist; this bind
            // never sets the flag back to false.
            if (context.activity.artisteHolder != null && context.activity.artisteHolder.equals(artists.get(position))) {
                artists.get(position).isPlaying = true;
            }

            // A playing row fades its veil to half opacity over 250 ms, shows the disc icon
            // spinning and shows the discover text.
            if (artists.get(position).isPlaying) {
                holder.veil.animate().alpha(0.5f).setDuration(250);
                holder.iconDisc.setBackground(context.getResources().getDrawable(R.drawable.icon_disc));
                // The disc turns about its centre, 180 degrees every 2 s, linearly and endlessly,
                // until clearAnimation in the other branch.
                final RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(2000);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                holder.iconDisc.startAnimation(rotate);
                holder.discoverText.setVisibility(View.VISIBLE);

            } else {
                // A row that is not playing gets a transparent veil, no rotation, the play icon
                // and no discover text.
                holder.veil.setAlpha(0.0f);
                holder.iconDisc.clearAnimation();
                holder.iconDisc.setBackground(context.getResources().getDrawable(R.drawable.icon_play_circle));
                holder.discoverText.setVisibility(View.GONE);
            }
            if (artists.get(position).liked) {
                holder.setHeartBig();
            } else {
                holder.setHeartNormal();
            }

            holder.btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The first tap on an unliked artist likes it; a tap on an already liked
                    // artist opens its party instead.
                    if (!artists.get(position).liked) {
                        holder.increaseHeartSize();
                        SoireeLight soiree = Storage.soirees.get(artists.get(position).soiree.id);
                        // Liking an artist also likes its party, so the badge count goes up by one
                        // only when the party was not liked yet.
                        if (soiree.liked) {
                            context.pastilleAction(context.activity.preferences.getInt("likedNumber", 0));

                        } else {
                            context.pastilleAction(context.activity.preferences.getInt("likedNumber", 0) + 1);
                        }

                        artists.get(position).liked = true;
                        soiree.liked = true;
                        Storage.soirees.put(soiree.id, soiree);
                        // Artists are stored under their name followed by the party id, so one
                        // artist playing at two parties has two entries.
                        Storage.artists.put(artists.get(position).name + artists.get(position).soiree.id, artists.get(position));
                        Log.d("Volley", HTTPUtil.toggleLikeParty(context.activity.preferences.getString("id", "error"), artists.get(position).soiree.id, 1));
                        // Two requests with the value 1 mark both the party and the artist as
                        // liked; their responses are ignored.
                        context.activity.queue.add(HTTPUtil.getRequest(HTTPUtil.toggleLikeParty(context.activity.preferences.getString("id", "error"), artists.get(position).soiree.id, 1), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                            }
                        }));
                        context.activity.queue.add(HTTPUtil.getRequest(HTTPUtil.likeUnlikeArtiste(context.activity.preferences.getString("id", "error"), artists.get(position).artist, artists.get(position).soiree.id, 1), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                            }
                        }));
                        context.activity.tracker
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Like")
                                        .setAction("Artiste")
                                        .setLabel(artists.get(position).name)
                                        .build());
                        final AppEventsLogger logger = AppEventsLogger.newLogger(context.activity);
                        final Bundle parameters = new Bundle();
                        parameters.putString("Artiste", artists.get(position).name);
                        logger.logEvent("LikeArtiste", parameters);
                    } else {
                        // Stores the party id as the current event and selects navigation item 99,
                        // with the details screen's backType set to 1.
                        FragmentDetailsSoiree.backType = 1;
                        context.activity.preferences.edit().putInt("currentEvent", artists.get(position).soiree.id).apply();
                        context.activity.onNavigationDrawerItemSelected(99);
                    }
                }
            });
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Sends the artist unlike request with the value -1, then removes the row
                    // without waiting for the response.
                    context.activity.queue.add(HTTPUtil.getRequest(HTTPUtil.likeUnlikeArtiste(context.activity.preferences.getString("id", "error"), artists.get(position).artist, artists.get(position).soiree.id, -1), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }));
                    // The removal uses the list index, while the notification uses the adapter
                    // position that includes the header.
                    artists.remove(position);
                    notifyItemRemoved(positionWithoutOffset);
                    notifyItemRangeChanged(position, getItemCount());
                }
            });
            holder.btnDelete.setOnTouchListener(new ButtonHighlighterOnTouchListener(holder.btnDelete));
            holder.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Shares plain text through the system chooser with venue, artist, day of
                    // month, full French month name and a link carrying the party id, and sends an
                    // analytics event.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    context.activity.tracker
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Artiste")
                                    .setAction("Partage")
                                    .setLabel(artists.get(position).name)
                                    .build());
                    intent.putExtra(Intent.EXTRA_TEXT, artists.get(position).soiree.lieu + " : " + artists.get(position).name + " est en live le " + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.FRENCH) + " : http://partyapp.example/event?" + artists.get(position).soiree.id);
                    context.activity.startActivity(Intent.createChooser(intent, "Partager cet artiste"));
                }
            });
            // Returning true consumes the long press, so the plain click listener does not also
            // fire; details open only the first time, while the row is not yet expanded.
            holder.artworkLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(final View v) {
                    if (!artists.get(position).expanded) {
                        artists.get(position).expanded = true;
                        context.activity.showArtisteDetails(artists.get(position));
                        holder.styleFlag.bringToFront();

                    }
                    return true;
                }
            });

            holder.artworkLayout.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
                @Override public void onClick(final View v) {
                    // A tap on the playing row opens its details once and brings the player bar to
                    // the front.
                    if (artists.get(position).isPlaying) {
                        if (!artists.get(position).expanded) {
                            artists.get(position).expanded = true;
                            context.activity.showArtisteDetails(artists.get(position));
                            holder.styleFlag.bringToFront();
                            context.activity.playerBar.bringToFront();

                        }
                    } else {
                        // A tap on any other row starts discovery with the first sorted song;
                        // before the track request returns, the list is empty and a toast says the
                        // artist has no tracks.
                        if(artists.get(position).songs.size() > 0) {
                            context.launchNewDiscover(artists.get(position), artists.get(position).songs.get(0));
                            pos = 0;
                        }
                        else {
                            Toast.makeText(context.activity,"L'artiste n'a aucun morceau référencé",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
}
