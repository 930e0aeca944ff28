/*
 * Lists the user's liked songs. It first shows whatever the likedSongs hash holds, then getSongs
 * fetches the liked ids from the server, empties both the hash and the list, and adds one
 * placeholder per id. A resolve request per id fills in title, artist, artwork and the demo flag
 * and writes the finished holder back to storage, so the cache is rebuilt one song at a time.
 * Tapping a row starts playback over the whole list and keeps the playing mark in step.
 */
package com.velvitro.velvitro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.velvitro.velvitro.HTTPUtil;
import com.velvitro.velvitro.HomeActivity;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.adapter.fetard.LikedSongsAdapter;
import com.velvitro.velvitro.db.Storage;
import com.velvitro.velvitro.entity.ArtisteHolder;
import com.velvitro.velvitro.entity.SongHolder;
import com.velvitro.velvitro.packet.PacketLikedSongs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLikedSongs extends Fragment {


    private HomeActivity activity;

    private LikedSongsAdapter adapter;
    private ListView listView;

    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged.
     */
    public ArrayList<SongHolder> songs;

    private TextView textNoLikes;


    private static final String ARG_SECTION_NUMBER = "section_number";

    public static FragmentLikedSongs newInstance(int sectionNumber) {
        FragmentLikedSongs fragment = new FragmentLikedSongs();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentLikedSongs() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_liked_songs, container, false);
        activity = (HomeActivity) getActivity();

        listView = (ListView) rootView.findViewById(R.id.listView);
        textNoLikes = (TextView) rootView.findViewById(R.id.textNoLikes);


        // A null result from the hash is treated as an empty cache.
        if(Storage.likedSongs.getAllValues() != null){
            songs = new ArrayList<>(Storage.likedSongs.getAllValues().size());
            songs.addAll(Storage.likedSongs.getAllValues());
        }
        else{
            songs = new ArrayList<>();
        }


        adapter = new LikedSongsAdapter(activity, songs);
        listView.setAdapter(adapter);
        // Runs asynchronously, so the cached songs stay on screen until the server answers.
        getSongs();

        // indexOf relies on SongHolder.equals, so the playing song matches by link ignoring case;
        // all flags are cleared before one is set, which leaves a single row marked.
        if(songs.indexOf(activity.curentlyPlayingSong) != -1){
            for(int k = 0 ; k < songs.size(); k++){
                songs.get(k).isPlaying = false;
                adapter.notifyDataSetChanged();
            }
            songs.get(songs.indexOf(activity.curentlyPlayingSong)).isPlaying = true;
            adapter.notifyDataSetChanged();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Placeholder holder with no soiree, so it equals no other ArtisteHolder; it
                // supplies only a name and the song list for playback.
                ArtisteHolder fakeHolder = new ArtisteHolder();
                fakeHolder.name = "vos coups de coeur musicaux";
                fakeHolder.songs = songs;

                // Registered on each tap, so that later track changes move the playing mark within
                // this list.
                activity.setSongListener(new HomeActivity.SongListener() {
                    @Override
                    public void playingNewSong(SongHolder s) {
                        if(songs.indexOf(s) != -1){
                            for(int k = 0 ; k < songs.size(); k++){
                                songs.get(k).isPlaying = false;
                                adapter.notifyDataSetChanged();
                            }
                            songs.get(songs.indexOf(s)).isPlaying = true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                // The position indexes straight into songs, which matches the rows because the
                // adapter shares the list.
                activity.launchNewSong(songs.get(position), fakeHolder);
            }
        });

        return rootView;
    }


    public void getSongs(){
        activity.queue.add(HTTPUtil.getRequest(HTTPUtil.getLikedSongs(activity.preferences.getString("id", "error")), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The cache and the list are emptied before refilling, so a song whose resolve
                // fails stays in the list as a bare placeholder and is missing from storage.
                Storage.likedSongs.flush();

                songs.clear();
                adapter.notifyDataSetChanged();

                PacketLikedSongs p = new Gson().fromJson(response.toString(), PacketLikedSongs.class);

                for(int i = 0 ; i < p.sons.size(); i++){
                    SongHolder songHolder = new SongHolder();
                    // The server string serves as both id and link, and equality compares the
                    // link.
                    songHolder.id = p.sons.get(i);
                    songHolder.lien = p.sons.get(i);
                    // j is the song's position in this pass; the callbacks write to songs.get(j),
                    // so the list must keep its order until they return.
                    final int j = i;
                    songs.add(songHolder);
                    activity.queue.add(HTTPUtil.getRequest(HTTPUtil.soundcloudResolve(songHolder.id, activity.preferences.getString("SCID", "error")), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The artwork stays null when the response has none.
                                if(!response.isNull("artwork_url")){
                                    songs.get(j).artwork_url = response.getString("artwork_url");
                                }
                                songs.get(j).title = response.getString("title");
                                songs.get(j).artist = response.getJSONObject("user").getString("username");

                                // demo is true only when monetization_model equals SUB_HIGH_TIER
                                // ignoring case; a null model gives false.
                                if(!response.isNull("monetization_model") && response.getString("monetization_model").equalsIgnoreCase("SUB_HIGH_TIER")){
                                    songs.get(j).demo = true;
                                }
                                else{
                                    songs.get(j).demo = false;
                                }

                                // Stored under its id only after title and artist were read,
                                // because a JSONException above skips this write.
                                Storage.likedSongs.put(songs.get(j).id, songs.get(j));

                                // The fresh placeholders start with isPlaying false, so the mark
                                // is reapplied after each resolve.
                                if(songs.indexOf(activity.curentlyPlayingSong) != -1){
                                    for(int k = 0 ; k < songs.size(); k++){
                                        songs.get(k).isPlaying = false;
                                        adapter.notifyDataSetChanged();
                                    }
                                    songs.get(songs.indexOf(activity.curentlyPlayingSong)).isPlaying = true;
                                    adapter.notifyDataSetChanged();
                                }

                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }));
                }

                // The empty-state text follows the server's id count at once, before any resolve
                // finishes.
                if(p.sons.size() > 0){
                    textNoLikes.setVisibility(View.GONE);
                }
                else{
                    textNoLikes.setVisibility(View.VISIBLE);
                }
            }
        }));
    }

}
