/*
 * Track record whose identity is its link and whose natural order puts the most played tracks
 * first.
 */
package com.velvitro.velvitro.entity;

public class SongHolder implements Comparable<SongHolder> {
    public String title;
    public String artist;
    public String artwork_url;
    public String lien;
    public String id;
    public int playbackCount;
    public String playback_count;
    public boolean isPlaying;
    public boolean demo;


    @Override
    public boolean equals(Object o){
        if(o instanceof SongHolder){
             // The link is compared ignoring case; id and title play no part.
             return lien.equalsIgnoreCase(((SongHolder) o).lien);
        }
        else{
            return false;
        }
    }

    @Override
    public int compareTo(SongHolder another) {
        // Descending by playbackCount: 100 against 40 gives -60, so this song sorts first.
        return another.playbackCount - playbackCount;
    }
}
