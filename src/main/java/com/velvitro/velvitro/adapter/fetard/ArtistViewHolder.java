/*
 * Holds the views of one card in an artist or event list and switches the card between a normal
 * state and a liked state. The constructor looks up every child view once and styles the enclosing
 * card. increaseHeartSize moves the like button into the liked state with a spring animation,
 * setHeartBig applies that state at once, and setHeartNormal returns to the normal one. The liked
 * state hides the delete button and divider and shows the event link and share area, and the
 * normal state reverses all four, so a recycled holder keeps whichever state was last applied
 * until one of these methods runs again.
 */
package com.velvitro.velvitro.adapter.fetard;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.entity.SongHolder;

import java.util.ArrayList;

public class ArtistViewHolder extends RecyclerView.ViewHolder {

    ImageView artwork;
    ImageView iconDisc;
    RelativeLayout artworkLayout;
    ImageButton btnLike;
    ImageButton btnDelete;
    ImageButton btnShare;
    RelativeLayout shareLayout;
    LinearLayout layoutItem;
    View line;
    View veil;
    TextView artiste;
    TextView lieu;
    TextView date;
    TextView seeEvent;
    TextView discoverText;
    TextView distance;
    TextView likeNumbers;
    TextView styleFlag;
    /**
     * Created empty here; nothing in this class adds to it.
     */
    ArrayList<SongHolder> songs;

    ArtistViewHolder(View itemView) {
        super(itemView);
        artwork = (ImageView) itemView.findViewById(R.id.artwork);
        iconDisc = (ImageView) itemView.findViewById(R.id.iconDisc);
        artworkLayout = (RelativeLayout) itemView.findViewById(R.id.artworkLayout);
        btnLike = (ImageButton) itemView.findViewById(R.id.btnLike);
        btnDelete = (ImageButton) itemView.findViewById(R.id.btnDelete);
        btnShare = (ImageButton) itemView.findViewById(R.id.share);
        shareLayout = (RelativeLayout) itemView.findViewById(R.id.shareLayout);
        layoutItem = (LinearLayout) itemView.findViewById(R.id.layoutItem);
        line = itemView.findViewById(R.id.line);
        veil = itemView.findViewById(R.id.veil);
        artiste = (TextView) itemView.findViewById(R.id.artist);
        lieu = (TextView) itemView.findViewById(R.id.lieu);
        date = (TextView) itemView.findViewById(R.id.date);
        seeEvent = (TextView) itemView.findViewById(R.id.seeEvent);
        discoverText = (TextView) itemView.findViewById(R.id.textDiscover);
        distance = (TextView) itemView.findViewById(R.id.distance);
        likeNumbers = (TextView) itemView.findViewById(R.id.likeNumbers);
        styleFlag = (TextView) itemView.findViewById(R.id.styleFlag);
        songs = new ArrayList<>();

        // Rounds the card corners and turns on compat padding, which reserves room inside the
        // card's bounds for its shadow on older platform versions.
        CardView v = (CardView) itemView.findViewById(R.id.cardView);
        v.setRadius(8.0f);
        v.setUseCompatPadding(true);
    }

    /*
    *  Increase Heart Size
    * */
    void increaseHeartSize() {
        // A new spring system and spring are made on each call, and the listener below maps the
        // spring's value onto the button's scale.
        SpringSystem springSystem = SpringSystem.create();
        Spring spring = springSystem.createSpring();

        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // The scale is 20 times the spring value, so as the spring moves toward its end
                // value of 10 the button grows toward a scale of 200; a spring value of 0.05 would
                // give the normal scale of 1.
                float scale = value * 20;
                btnLike.setScaleX(scale);
                btnLike.setScaleY(scale);
            }
            @Override
            public void onSpringEndStateChange(Spring spring) {
                btnDelete.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.slide_in_bottom);
                seeEvent.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                seeEvent.startAnimation(anim);
            }
        });
        spring.setEndValue(10);
    }

    /*
    *  Set Heart Scale to big
    * */
    void setHeartBig() {
        // Applies the liked layout at once, with no spring, at a fixed large scale.
        btnLike.setScaleX(300);
        btnLike.setScaleY(300);
        btnDelete.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        seeEvent.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
    }

    /*
    * Set Heart Scale to normal
    **/
    public void setHeartNormal() {
        if(btnDelete.getVisibility() != View.VISIBLE) {
            btnLike.setScaleX(0.2f);
            btnLike.setScaleY(0.2f);
        }
        // Restores the normal size and the normal layout: delete button and divider visible, event
        // link and share area gone.
        btnLike.setScaleX(1.0f);
        btnLike.setScaleY(1.0f);
        btnDelete.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        seeEvent.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
    }

}
