/*
 * Runs the app's main screen. onCreate builds the shared services, then asks the server for its
 * current version and the reference data; only when the installed version is new enough and a user
 * id is stored does it fetch the user's details and show a section. Drawer clicks arrive through
 * onNavigationDrawerItemSelected, which swaps the container fragment or starts another activity.
 * One MediaPlayer plays one song at a time: launchNewSong replaces it, and both track completion
 * and the next button walk on through artisteHolder's song list. The artist panel overlays the
 * screen and shares the playing state with the player through each song's isPlaying flag.
 */
package com.velvitro.velvitro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.PlacesApiClient;
import com.google.gson.Gson;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.velvitro.velvitro.adapter.fetard.SongsListAdapter;
import com.velvitro.velvitro.db.Storage;
import com.velvitro.velvitro.entity.ArtisteHolder;
import com.velvitro.velvitro.entity.City;
import com.velvitro.velvitro.entity.SongHolder;
import com.velvitro.velvitro.entity.Style;
import com.velvitro.velvitro.entity.Substyle;
import com.velvitro.velvitro.fragments.FragmentAccount;
import com.velvitro.velvitro.fragments.FragmentLikedSongs;
import com.velvitro.velvitro.fragments.FragmentTickets;
import com.velvitro.velvitro.fragments.details.FragmentDetailsSoiree;
import com.velvitro.velvitro.fragments.tabs.FragmentDiscover;
import com.velvitro.velvitro.fragments.tabs.FragmentEvents;
import com.velvitro.velvitro.gcm.RegistrationIntentService;
import com.velvitro.velvitro.packet.PacketGetMyInfos;
import com.velvitro.velvitro.packet.PacketGetVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher and the hub of the app: checks the version, hosts the drawer's sections, the
 * player and the artist details panel.
 */
public class HomeActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Told by launchNewSong each time it switches to a different song; only the one listener
     * passed to setSongListener is held.
     */
    public interface SongListener {
        void playingNewSong(SongHolder s);
    }

    // The memory cache of the app's Picasso singleton, which outlives the activity
    public static LruCache picassoLruCache;

    /**
     * Default shared preferences: the user id (its absence sends the user to login), the
     * SoundCloud client id SCID, the user's names and mail, and the last location with its
     * centered flag.
     */
    public SharedPreferences preferences;
    /**
     * One Volley queue for every request here; Volley delivers responses on the main thread, so
     * the listeners touch views directly.
     */
    public RequestQueue queue;
    public NavigationDrawerFragment mNavigationDrawerFragment;
    public Tracker tracker;
    public ArrayList<Style> styles;
    /**
     * Null until the version response arrives.
     */
    public ArrayList<City> cities;
    public GoogleApiClient mGoogleApiClient;

    public RelativeLayout playerLayout;
    public RelativeLayout playerBar;
    /**
     * The song last passed to launchNewSong, compared with equals both to skip relaunching it and
     * to find the next song.
     */
    public SongHolder curentlyPlayingSong;
    /**
     * The list playNextSong walks; it is set together with the song in launchNewSong.
     */
    public ArtisteHolder artisteHolder;

    private DrawerLayout drawerLayout;
    private TextView playerTitle, playerArtist, panelName;
    private ImageView playerArtwork, panelArtwork;
    private RelativeLayout artistPanel;
    private ListView panelSongs;
    private SongsListAdapter panelAdapter;
    /**
     * At most one player exists: launchNewSong releases the old one before creating another, and
     * onDestroy releases the last one.
     */
    private MediaPlayer mediaPlayer;
    private SongListener songListener;
    private LocationManager locationManager;

    /**
     * Kept in a field so the same instance can be removed in stopLocationUpdates and onDestroy.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Coordinates are stored as floats, and centered is set true on each fix;
            // stopLocationUpdates sets it false again.
            preferences.edit().putFloat("latitude", (float) location.getLatitude()).putFloat("longitude", (float) location.getLongitude()).putBoolean("centered", true).apply();
            // Only the discover tab reloads its songs for the new position; other sections ignore
            // the fix.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
            if (shown instanceof FragmentDiscover) {
                ((FragmentDiscover) shown).eraseAndGetSongs();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_home);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        queue = Volley.newRequestQueue(this);
        Storage.initDb(this);
        tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        // picassoLruCache is static, so a recreated activity skips this block;
        // Picasso.setSingletonInstance may be called only once per process and throws if called
        // again.
        if (picassoLruCache == null) {
            picassoLruCache = new LruCache(getApplicationContext());
            Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext()).memoryCache(picassoLruCache).build());
        }
        mGoogleApiClient = new PlacesApiClient(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        styles = new ArrayList<>();
        styles.addAll(Storage.myStyles.<Style>getAllValues());

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        playerLayout = (RelativeLayout) findViewById(R.id.playerLayout);
        playerBar = (RelativeLayout) findViewById(R.id.playerBar);
        playerTitle = (TextView) findViewById(R.id.playerTitle);
        playerArtist = (TextView) findViewById(R.id.playerArtist);
        playerArtwork = (ImageView) findViewById(R.id.playerArtwork);
        artistPanel = (RelativeLayout) findViewById(R.id.artistPanel);
        panelName = (TextView) findViewById(R.id.panelName);
        panelArtwork = (ImageView) findViewById(R.id.panelArtwork);
        panelSongs = (ListView) findViewById(R.id.panelSongs);
        // setUpPlayer needs the player views found above.
        setUpPlayer();

        mNavigationDrawerFragment = new NavigationDrawerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.navigation_drawer, mNavigationDrawerFragment).commit();
        // executePendingTransactions runs the commit now, so the fragment's view exists before
        // setUp and before the user-info response calls setUpDrawerHeader.
        getSupportFragmentManager().executePendingTransactions();
        mNavigationDrawerFragment.setUp(drawerLayout);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The container stays empty until this response arrives. The whole start-up chain runs
        // here: version check, reference data, login check, user info, then the first section.
        queue.add(HTTPUtil.getRequest(HTTPUtil.getVersionAndZone(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PacketGetVersion p = new Gson().fromJson(response.toString(), PacketGetVersion.class);
                // Example: server version 12 with installed versionCode 11 opens
                // OldVersionActivity, while an equal or lower server version continues. If the
                // package info can't be read, versionCode() gives 0, so any positive server
                // version counts as outdated.
                if (p.version > versionCode()) {
                    startActivity(new Intent(HomeActivity.this, OldVersionActivity.class));
                    finish();
                    return;
                }
                // SCID is the SoundCloud client id used by every stream, resolve and track-list
                // request.
                preferences.edit().putString("SCID", p.SCID).apply();
                // Each table is flushed before the refill, so styles and substyles the server no
                // longer sends are dropped.
                Storage.styles.flush();
                for (Style style : p.styles) {
                    Storage.styles.put(style.id, style);
                }
                Storage.substyles.flush();
                for (Substyle substyle : p.substyles) {
                    Storage.substyles.put(substyle.id, substyle);
                }
                cities = p.cities;
                // No stored user id means no login. It is checked after the version, so an
                // outdated app never reaches the login screen.
                if (!preferences.contains("id")) {
                    startActivity(new Intent(HomeActivity.this, LoginMailActivity.class));
                    finish();
                    return;
                }
                getMyInfos();
                startService(new Intent(HomeActivity.this, RegistrationIntentService.class));
                // FragmentPaiement comes back here with these extras to show the party again
                if (getIntent().hasExtra("fragment") && getIntent().hasExtra("soiree")) {
                    // Position 99 is not a drawer row; it shows the party details fragment.
                    onNavigationDrawerItemSelected(99);
                } else {
                    onNavigationDrawerItemSelected(1);
                }
            }
        }));
    }

    /**
     * The installed versionCode, or 0 when the package can't be found.
     */
    private int versionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void getMyInfos() {
        // Called only after onCreate found an id, so the "error" fallback is not used on this
        // path.
        queue.add(HTTPUtil.getRequest(HTTPUtil.getMyInfos(preferences.getString("id", "error")), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PacketGetMyInfos p = new Gson().fromJson(response.toString(), PacketGetMyInfos.class);
                // The server's nom is stored as name and prenom as surname; the drawer header
                // shows surname, then name.
                preferences.edit().putString("name", p.nom).putString("surname", p.prenom).putString("mail", p.mail).apply();
                mNavigationDrawerFragment.setUpDrawerHeader();
            }
        }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Places client is connected only between onStart and onStop.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The released player is set to null, which the play button and launchNewSong both check.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Removing the listener stops fixes that would otherwise write preferences and touch
        // fragments after the activity is gone.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Fragment fragment;
        // Positions 1 to 4 replace the container fragment, 5 opens DetailsActivity with type 1,
        // and 6 logs out. 99 and 101 are extra screens not in the drawer. Any other value,
        // including 0 (the drawer header), does nothing.
        switch (position) {
            case 1:
                fragment = FragmentDiscover.newInstance(position);
                break;
            case 2:
                fragment = FragmentLikedSongs.newInstance(position);
                break;
            case 3:
                fragment = FragmentTickets.newInstance(position);
                break;
            case 4:
                fragment = FragmentAccount.newInstance(position);
                break;
            case 5:
                Intent intent = new Intent(this, DetailsActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                return;
            case 6:
                logout();
                return;
            case 99:
                fragment = FragmentDetailsSoiree.newInstance(position);
                break;
            case 101:
                fragment = FragmentEvents.newInstance(position);
                break;
            default:
                return;
        }
        // onSectionAttached sets a title only for 1 up to the number of section names, so 99 and
        // 101 keep the previous title.
        onSectionAttached(position);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void logout() {
        // The service gets the disconect flag and the id before the preferences are cleared,
        // because clearing removes the id.
        Intent disconnect = new Intent(this, RegistrationIntentService.class);
        disconnect.putExtra("disconect", 1);
        disconnect.putExtra("id", preferences.getString("id", "error"));
        startService(disconnect);
        // Local data and preferences are wiped, so the next start finds no id and goes to login.
        Storage.resetDb();
        preferences.edit().clear().apply();
        startActivity(new Intent(this, LoginMailActivity.class));
        finish();
    }

    public void onSectionAttached(int number) {
        // Example: number 3 takes sections[2], while 0, 99 and 101 fall outside the range and
        // leave the title unchanged.
        String[] sections = getResources().getStringArray(R.array.sections);
        if (number >= 1 && number <= sections.length) {
            setTitle(sections[number - 1]);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer rather than navigating up.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the artist panel first and leaves the activity only when no panel is open.
        if (artistPanel.getVisibility() == View.VISIBLE) {
            closeArtistDetails();
        } else {
            super.onBackPressed();
        }
    }

    // LOCALISATION //

    public void startLocationUpdates() {
        // GPS only, with at most one update every 60 s (60000 ms) and only after moving at least
        // 100 m.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, locationListener);
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(locationListener);
        // Clears the centered flag that the listener sets on each fix.
        preferences.edit().putBoolean("centered", false).apply();
    }

    // LECTEUR //

    public void setSongListener(SongListener listener) {
        // A new call replaces the previous listener.
        songListener = listener;
    }

    private void setUpPlayer() {
        final ImageButton play = (ImageButton) findViewById(R.id.playerPlay);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first song there is no player, so the button does nothing.
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                // The button is selected while paused; launchNewSong deselects it when a new song
                // starts.
                play.setSelected(!mediaPlayer.isPlaying());
            }
        });
        findViewById(R.id.playerNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextSong();
            }
        });
        findViewById(R.id.playerLike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curentlyPlayingSong != null) {
                    // The song is sent by its link lien, and the response is ignored.
                    queue.add(HTTPUtil.getRequest(HTTPUtil.likeUnlikeSong(preferences.getString("id", "error"), curentlyPlayingSong.lien), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }));
                }
            }
        });
    }

    /**
     * Plays the song's stream unless it is already the one playing; the holder's songs are played
     * on in order.
     */
    public boolean launchNewSong(SongHolder song, ArtisteHolder holder) {
        // Asking for the song already current returns false and leaves playback as it is; sameness
        // is judged by SongHolder.equals.
        if (song.equals(curentlyPlayingSong)) {
            return false;
        }
        curentlyPlayingSong = song;
        artisteHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepareAsync in stream() fires onPrepared later, and playback starts only then.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // At the end of a track, playback moves on through artisteHolder's list.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNextSong();
            }
        });
        // The resolve response may arrive after another song was launched and this player
        // released; comparing with the captured player drops such a stale response instead of
        // streaming into a released player.
        final MediaPlayer player = mediaPlayer;
        if (song.id.equals(song.lien)) {
            // A liked song's id is its link: resolving it gives the track's number.
            queue.add(HTTPUtil.getRequest(HTTPUtil.soundcloudResolve(song.lien, preferences.getString("SCID", "error")), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (player == mediaPlayer) {
                        stream(player, response.optString("id"));
                    }
                }
            }));
        } else {
            // Other songs already carry the track number in id.
            stream(player, song.id);
        }

        // The bar is updated at once, before the stream is ready.
        playerLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.playerPlay).setSelected(false);
        playerTitle.setText(song.title);
        // Falls back to the holder's name when the song has no artist.
        playerArtist.setText(song.artist != null ? song.artist : holder.name);
        new LoadImageWithPicasso().setImagewithResize(this, playerArtwork, song.artwork_url, 100);
        // Only the matching song gets isPlaying true, and the open panel's adapter redraws to show
        // it.
        if (holder.songs != null) {
            for (SongHolder s : holder.songs) {
                s.isPlaying = s.equals(song);
            }
        }
        if (panelAdapter != null) {
            panelAdapter.notifyDataSetChanged();
        }
        if (songListener != null) {
            songListener.playingNewSong(song);
        }
        return true;
    }

    /**
     * Points the player at the SoundCloud stream URL for the track number and prepares it
     * asynchronously. An IOException is only logged, which leaves the player unprepared and
     * silent.
     */
    private void stream(MediaPlayer player, String trackId) {
        try {
            player.setDataSource("http://api.soundcloud.com/tracks/" + trackId + "/stream?client_id=" + preferences.getString("SCID", "error"));
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void playNextSong() {
        if (artisteHolder == null || artisteHolder.songs == null) {
            return;
        }
        // indexOf gives -1 when the current song is not in the list, making next 0, which the
        // check rejects; the last song gives next equal to size. Example: 5 songs with the current
        // one at index 4 gives next 5, so nothing is launched and playback stops.
        int next = artisteHolder.songs.indexOf(curentlyPlayingSong) + 1;
        if (next > 0 && next < artisteHolder.songs.size()) {
            launchNewSong(artisteHolder.songs.get(next), artisteHolder);
        }
    }

    // DETAILS ARTISTE //

    public void showArtisteDetails(final ArtisteHolder holder) {
        // Requires holder.songs to be set: unlike launchNewSong, the loop below has no null check.
        panelName.setText(holder.name);
        new LoadImageWithPicasso().setImageCoverArtist(this, panelArtwork, holder.artwork_url);
        for (SongHolder s : holder.songs) {
            s.isPlaying = s.equals(curentlyPlayingSong);
        }
        // The adapter is kept so launchNewSong can refresh the panel while it is open.
        panelAdapter = new SongsListAdapter(this, holder.songs);
        panelSongs.setAdapter(panelAdapter);
        panelSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped song's holder becomes the list that playNextSong walks.
                launchNewSong(holder.songs.get(position), holder);
            }
        });
        findViewById(R.id.panelClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeArtistDetails();
            }
        });
        // The holder is stored as the tag so closeArtistDetails can reset its expanded flag.
        artistPanel.setTag(holder);
        artistPanel.setVisibility(View.VISIBLE);
        artistPanel.bringToFront();
    }

    private void closeArtistDetails() {
        // panelAdapter is cleared so launchNewSong stops refreshing a hidden list.
        artistPanel.setVisibility(View.GONE);
        ((ArtisteHolder) artistPanel.getTag()).expanded = false;
        panelAdapter = null;
    }

    /**
     * For holders whose artist is the SoundCloud user id: loads the user's tracks first.
     */
    public void getAndShowArtistDetails(final ArtisteHolder holder) {
        // holder.artist is the user id passed to the track request, and the response replaces
        // holder.songs entirely.
        queue.add(HTTPUtil.getRequestArray(HTTPUtil.getAllTracks(holder.artist, preferences.getString("SCID", "error")), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                holder.songs = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // A track missing any required string field throws JSONException and is
                        // skipped while the rest still load; playbackCount is left unset when
                        // playback_count is null.
                        JSONObject track = response.getJSONObject(i);
                        SongHolder song = new SongHolder();
                        song.id = track.getString("id");
                        song.artwork_url = track.getString("artwork_url");
                        song.title = track.getString("title");
                        song.lien = track.getString("permalink_url");
                        song.artist = holder.name;
                        // demo is true only when monetization_model is present and equals
                        // SUB_HIGH_TIER, ignoring case.
                        song.demo = !track.isNull("monetization_model") && track.getString("monetization_model").equalsIgnoreCase("SUB_HIGH_TIER");
                        if (!track.isNull("playback_count")) {
                            song.playbackCount = track.getInt("playback_count");
                        }
                        holder.songs.add(song);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sorted by SongHolder's own ordering before the panel is shown.
                Collections.sort(holder.songs);
                showArtisteDetails(holder);
            }
        }));
    }
}
