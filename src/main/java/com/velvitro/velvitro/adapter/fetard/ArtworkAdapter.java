/*
 * Binds a list of artists to tiles that show each artist's cover and name. Tapping a tile opens
 * that artist's details through the activity of the owning fragment. The list passed to the
 * constructor is held by reference, not copied, so changes made to it elsewhere appear here once
 * the adapter is notified.
 */
package com.velvitro.velvitro.adapter.fetard;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitro.velvitro.LoadImageWithPicasso;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.entity.ArtisteHolder;
import com.velvitro.velvitro.fragments.tabs.FragmentEvents;

import java.util.ArrayList;

public class ArtworkAdapter extends RecyclerView.Adapter<ArtworkAdapter.ArtisteViewHolder> {

    private FragmentEvents context;
    public ArrayList<ArtisteHolder> artistes;
    private ArrayList<String> songs;

    public class ArtisteViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public ImageView cover;
        public TextView djName;

        public ArtisteViewHolder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.layoutItem);
            cover = (ImageView) view.findViewById(R.id.artwork);
            djName = (TextView) view.findViewById(R.id.nomDj);
        }
    }

    @Override
    public ArtisteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_artwork, parent, false);

        return new ArtisteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ArtisteViewHolder holder, final int position) {

        // Each bind replaces the artist's songs with a fresh empty list, which drops any songs
        // stored on it before.
        artistes.get(position).songs = new ArrayList<>();

        LoadImageWithPicasso picasso = new LoadImageWithPicasso();
        // Clears the recycled ImageView first so the previous artist's cover is not shown while
        // the new one loads.
        holder.cover.setImageResource(android.R.color.transparent);
        picasso.setImageCoverArtist(context.activity, holder.cover, artistes.get(position).artwork_url);

        holder.djName.setText(artistes.get(position).name);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the artist at the position captured when the tile was bound and passes it
                // to the activity.
                context.activity.getAndShowArtistDetails(artistes.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return artistes.size();
    }

    public ArtworkAdapter(FragmentEvents context, ArrayList<ArtisteHolder> artistes) {
        this.context = context;
        this.artistes = artistes;
        this.songs = new ArrayList<>();
    }

}
