/*
 * Fills list rows for songs, each with its title, a shortened play count, a cover image, a demo
 * marker and a bold title for the song that is playing. The count and the items come straight from
 * the list given to the constructor, which is kept, not copied.
 */
package com.velvitro.velvitro.adapter.fetard;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitro.velvitro.LoadImageWithPicasso;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.entity.SongHolder;

import java.util.ArrayList;

public class SongsListAdapter extends ArrayAdapter<SongHolder> {

    private View row;
    private Context context;
    private ArrayList<SongHolder> songs; //contains all the songs to be displayed

    public SongsListAdapter(Context c, ArrayList<SongHolder> songs) {
        super(c, 0, songs);
        this.songs = songs;
        this.context = c;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public SongHolder getItem(int position) {
        return songs.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given and inflates a new one only otherwise.
        row = convertView;
        if(row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_events, parent, false);
        }

        SongHolder song = songs.get(position);
        ImageView artwork = (ImageView) row.findViewById(R.id.artwork);
        TextView title = (TextView) row.findViewById(R.id.titleSong);
        TextView playbackCount = (TextView) row.findViewById(R.id.playbackCount);
        RelativeLayout layoutTitle = (RelativeLayout) row.findViewById(R.id.layoutTitle);
        ImageView flagDemo = (ImageView) row.findViewById(R.id.flagDemo);

        title.setText(song.title);
        // Counts above 999,999 are shown in millions, counts above 999 in thousands, and anything
        // smaller in full. With an integer count the division drops the remainder, so 2,345,678
        // shows as 2M, 45,600 as 45k and 999 as 999.
        if(song.playbackCount > 999999) playbackCount.setText(song.playbackCount / 1000000 + "M");
        else if (song.playbackCount > 999) playbackCount.setText(song.playbackCount / 1000 + "k");
        else playbackCount.setText("" + song.playbackCount);

        // Both branches are set because a recycled row may still show the previous song's flag.
        if(song.demo) {
            flagDemo.setVisibility(View.VISIBLE);

        } else {
            flagDemo.setVisibility(View.GONE);
        }

        ((RelativeLayout.LayoutParams)layoutTitle.getLayoutParams()).addRule(RelativeLayout.START_OF, R.id.flagDemo);
        // On every bind the start-of-flag rule is added to the title block's existing layout
        // params, and invalidate then asks for a redraw.
        layoutTitle.invalidate();

        LoadImageWithPicasso picasso = new LoadImageWithPicasso();
        picasso.setImage150(context, artwork, song.artwork_url);

        // Bold marks the playing song; the normal case is set too so recycled rows lose an earlier
        // bold.
        if(songs.get(position).isPlaying){
            title.setTypeface(null, Typeface.BOLD);
        } else  {
            title.setTypeface(null, Typeface.NORMAL);
        }
        return row;
    }

}
