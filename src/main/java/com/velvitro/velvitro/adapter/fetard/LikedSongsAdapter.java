/*
 * Fills list rows for liked songs, each with a resized cover, the title and the artist. Rows for
 * demo tracks show a demo marker, and the song that is playing gets a bold title.
 */
package com.velvitro.velvitro.adapter.fetard;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitro.velvitro.HomeActivity;
import com.velvitro.velvitro.LoadImageWithPicasso;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.entity.SongHolder;

import java.util.ArrayList;

public class LikedSongsAdapter extends ArrayAdapter<SongHolder> {

    private View row;
    private HomeActivity context;
    private ArrayList<SongHolder> songs;
    private LoadImageWithPicasso picasso;

    public LikedSongsAdapter(HomeActivity c, ArrayList<SongHolder> songs) {
        super(c, 0, songs);
        context = c;
        this.songs = songs;
        this.picasso = new LoadImageWithPicasso();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the recycled row when one is given and inflates a new one only otherwise.
        row = convertView;
        if(row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_liked_song, parent, false);
        }
        ImageView artwork = (ImageView) row.findViewById(R.id.artwork);
        TextView titleSong = (TextView) row.findViewById(R.id.titleSong);
        TextView artist = (TextView) row.findViewById(R.id.artist);

        // The cover is loaded with a resize size of 100.
        picasso.setImagewithResize(context, artwork, songs.get(position).artwork_url, 100);
        titleSong.setText(songs.get(position).title);
        artist.setText(songs.get(position).artist);

        // Both branches set the visibility because a recycled row may still carry the previous
        // song's state.
        if (songs.get(position).demo) {                             // Flag demo
            row.findViewById(R.id.flagDemo).setVisibility(View.VISIBLE);
        } else {
            row.findViewById(R.id.flagDemo).setVisibility(View.GONE);
        }
        // A null typeface with a style keeps the default font and only turns bold on or off; both
        // cases are set again here for recycled rows.
        if (songs.get(position).isPlaying) {
            titleSong.setTypeface(null, Typeface.BOLD);
        } else {
            titleSong.setTypeface(null, Typeface.NORMAL);
        }
        return row;
    }

}
