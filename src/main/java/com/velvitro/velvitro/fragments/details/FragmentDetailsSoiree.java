/*
 * Shows one party's details. On creation it fetches the party whose id is stored as "currentEvent"
 * in the activity's preferences. It then fills the text views, stores the party in
 * Storage.currentSoiree and enables buying. showSoiree then resolves each DJ link to fill a
 * horizontal artist list. The seat counter passes its value to the checkout activity, and back
 * uses the static backType to pick the drawer section to return to.
 */
package com.velvitro.velvitro.fragments.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.velvitro.velvitro.ButtonHighlighterOnTouchListener;
import com.velvitro.velvitro.HTTPUtil;
import com.velvitro.velvitro.HomeActivity;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.Util;
import com.velvitro.velvitro.adapter.fetard.ArtworkDetailsAdapter;
import com.velvitro.velvitro.db.Storage;
import com.velvitro.velvitro.entity.ArtisteHolder;
import com.velvitro.velvitro.entity.Soiree;
import com.velvitro.velvitro.fragments.FragmentPaiement;
import com.velvitro.velvitro.fragments.tabs.FragmentDiscover;
import com.velvitro.velvitro.packet.PacketGetSoiree;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of the party stored as "currentEvent", with its artists, and the seats to buy.
 */
public class FragmentDetailsSoiree extends Fragment {

    /**
     * Where back goes: 0 the liked parties, 1 Discover as it was left.
     */
    public static int backType;

    private HomeActivity activity;
    /**
     * Seats to buy, from 1 upward: minus stops at 1, plus has no upper bound, and the value is
     * sent to checkout as the "places" extra.
     */
    private int places = 1;
    private TextView nom, lieu, adress, textDebut, textFin, description, orga, price;
    /**
     * Filled asynchronously by the SoundCloud answers in showSoiree, in the order they arrive
     * rather than the order of soiree.djs; the adapter is notified after each add.
     */
    private ArrayList<ArtisteHolder> artistes;
    private ArtworkDetailsAdapter artworkAdapter;

    /**
     * Stores the section number in the arguments under "section_number".
     */
    public static FragmentDetailsSoiree newInstance(int sectionNumber) {
        FragmentDetailsSoiree fragment = new FragmentDetailsSoiree();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_details_soiree, container, false);
        // The cast requires the host to be a HomeActivity, whose queue and preferences serve every
        // request in this class.
        activity = (HomeActivity) getActivity();

        ImageButton back = (ImageButton) rootView.findViewById(R.id.back);
        nom = (TextView) rootView.findViewById(R.id.nom);
        lieu = (TextView) rootView.findViewById(R.id.lieu);
        adress = (TextView) rootView.findViewById(R.id.adress);
        textDebut = (TextView) rootView.findViewById(R.id.textDebut);
        textFin = (TextView) rootView.findViewById(R.id.textFin);
        description = (TextView) rootView.findViewById(R.id.description);
        orga = (TextView) rootView.findViewById(R.id.orga);
        price = (TextView) rootView.findViewById(R.id.price);
        final TextView placesView = (TextView) rootView.findViewById(R.id.places);
        final Button buy = (Button) rootView.findViewById(R.id.buy);
        final ProgressBar loading = (ProgressBar) rootView.findViewById(R.id.loading);
        RecyclerView artistList = (RecyclerView) rootView.findViewById(R.id.artistList);

        artistes = new ArrayList<>();
        artistList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        artworkAdapter = new ArtworkDetailsAdapter(activity, artistes);
        artistList.setAdapter(artworkAdapter);

        // Checkout reads the party from Storage.currentSoiree, so buying waits for it
        buy.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
        // The party id falls back to 0 and the user id to "error" when the preferences lack them;
        // only a success listener is passed here.
        activity.queue.add(HTTPUtil.getRequest(HTTPUtil.getSoiree(activity.preferences.getInt("currentEvent", 0), activity.preferences.getString("id", "error")), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading.setVisibility(View.GONE);
                // Gson maps the response JSON onto PacketGetSoiree; its soiree field is stored
                // under key 0 before the buy button is enabled.
                PacketGetSoiree p = new Gson().fromJson(response.toString(), PacketGetSoiree.class);
                Storage.currentSoiree.put(0, p.soiree);
                showSoiree(p.soiree);
                buy.setEnabled(true);
            }
        }));

        placesView.setText("" + places);
        rootView.findViewById(R.id.less).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps the count at 1 or more, so a tap on minus at 1 does nothing.
                if (places > 1) {
                    places--;
                    placesView.setText("" + places);
                }
            }
        });
        rootView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                places++;
                placesView.setText("" + places);
            }
        });

        buy.setOnTouchListener(new ButtonHighlighterOnTouchListener(buy));
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FragmentPaiement is started as an activity through an Intent, with the seat
                // count as its only extra here.
                Intent intent = new Intent(activity, FragmentPaiement.class);
                intent.putExtra("places", places);
                startActivity(intent);
            }
        });

        back.setOnTouchListener(new ButtonHighlighterOnTouchListener(back));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 0 takes the Discover branch, not only 1.
                if (backType == 0) {
                    activity.onNavigationDrawerItemSelected(101);
                } else {
                    // Set before the navigation call so it is already false when Discover is
                    // shown.
                    FragmentDiscover.shouldRefresh = false;
                    activity.onNavigationDrawerItemSelected(1);
                }
            }
        });
        return rootView;
    }

    /**
     * Fills the views from the loaded party, then queues one SoundCloud resolve request per DJ
     * link.
     */
    private void showSoiree(Soiree soiree) {
        nom.setText(soiree.nom);
        lieu.setText(soiree.lieu);
        adress.setText(soiree.adress);
        textDebut.setText("Début : " + frenchDate(soiree.date));
        textFin.setText("Fin : " + frenchDate(soiree.dateFin));
        description.setText(soiree.description);
        orga.setText(soiree.orga);
        // A prix of exactly 0 shows "Gratuit"; otherwise String.format uses the default locale, so
        // 12.5 gives "12,50€" under French and "12.50€" under English.
        price.setText(soiree.prix == 0 ? "Gratuit" : String.format("%.2f€", soiree.prix));

        // Each DJ link is resolved on SoundCloud; the holder keeps the user id for the details
        for (String lien : soiree.djs) {
            // The resolve call uses the "SCID" preference as client id, falling back to "error"
            // when it is absent.
            activity.queue.add(HTTPUtil.getRequest(HTTPUtil.soundcloudResolve(lien, activity.preferences.getString("SCID", "error")), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ArtisteHolder artisteHolder = new ArtisteHolder();
                        // A missing id, username or avatar_url makes getString throw
                        // JSONException, and that artist is simply not added.
                        artisteHolder.artist = response.getString("id");
                        artisteHolder.name = response.getString("username");
                        // replace changes every occurrence of "large", e.g.
                        // ".../avatars-abc-large.jpg" becomes ".../avatars-abc-t300x300.jpg".
                        artisteHolder.artwork_url = response.getString("avatar_url").replace("large", "t300x300");
                        artistes.add(artisteHolder);
                        artworkAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }));
        }
    }

    // e.g. "sam. 14 juin à 21h05"
    private static String frenchDate(String date) {
        // Calendar.getInstance uses the default time zone. The day of month and the 0–23 hour are
        // unpadded and the minutes are padded to two digits, so 21:05 gives "21h05" and 9:00 gives
        // "9h00".
        Calendar cal = Calendar.getInstance();
        cal.setTime(Util.getDateFromString(date));
        return cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.FRENCH) + " " + cal.get(Calendar.DAY_OF_MONTH) + " "
                + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.FRENCH) + " à " + cal.get(Calendar.HOUR_OF_DAY) + "h" + String.format("%02d", cal.get(Calendar.MINUTE));
    }
}
