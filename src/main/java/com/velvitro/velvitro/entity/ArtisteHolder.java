/*
 * Pairs an artist name with its soiree, songs and like count, and orders holders so that ongoing
 * soirees come first, then by day, then by likes.
 */
package com.velvitro.velvitro.entity;

import com.velvitro.velvitro.Util;

import java.util.ArrayList;

public class ArtisteHolder implements Comparable<ArtisteHolder>{
    public ArrayList<SongHolder> songs;
    public SoireeLight soiree;
    public String name;
    public String artist;
    public int likes;
    public boolean liked;
    public boolean isPlaying;
    public boolean expanded;
    public String artwork_url;
    public String id;
    public int height;
    public int style;

    @Override
    public boolean equals(Object o){
        // Equal only when both soirees are set, the names match ignoring case and the soiree ids
        // are equal, so a holder without a soiree equals nothing.
        if(o instanceof ArtisteHolder && soiree != null && ((ArtisteHolder) o).soiree != null){
            return name.equalsIgnoreCase(((ArtisteHolder) o).name) && soiree.id == ((ArtisteHolder) o).soiree.id ;
        }
        else{
            return false;
        }
    }


    @Override
    public String toString(){
        return artist;
    }

    @Override
    public int compareTo(ArtisteHolder another) {
        // When both soirees are ongoing, more likes sort first: 5 likes against 3 returns -1, and
        // equal likes return 0.
        if(soiree.isNow() && another.soiree.isNow()){
            return likes > another.likes ? -1 : likes == another.likes ? 0 : 1;
        }
        else if(soiree.isNow() && !another.soiree.isNow()){
            return -1;
        }
        else if(!soiree.isNow() && another.soiree.isNow()){
            return 1;
        }


        // On the same calendar day more likes sort first and ties go by name descending, so "B"
        // comes before "A"; on other days a positive Util.calendarDaysBetween result returns -1
        // and zero or less returns 1.
        return Util.calendarDaysBetween(soiree.dateUtil, another.soiree.dateUtil) == 0 ? (likes > another.likes ? -1 : likes == another.likes ? another.name.compareTo(name) : 1 ) :
                Util.calendarDaysBetween(soiree.dateUtil, another.soiree.dateUtil) <= 0 ? 1 : -1;
    }
}
