/*
 * Lighter soiree record that carries artists, DJs, and both string and Date forms of its start and
 * end, sorted by start date.
 */
package com.velvitro.velvitro.entity;

import com.velvitro.velvitro.Util;

import java.util.ArrayList;
import java.util.Date;

public class SoireeLight  implements Comparable<SoireeLight>{
    public int id;
    public ArrayList<ArtisteHolder> artisteHolders;
    public ArrayList<DJ> djs;
    public int style;
    public String nom;
    public String lieu;
    public int image;
    public String imgUrl;
    public String date;
    public String dateFin;
    public Date dateUtil;
    public Date dateFinUtil;
    public int type;
    public double longitude;
    public double latitude;
    public boolean liked;

    @Override
    public int compareTo(SoireeLight another) {
        // Orders ascending by the parsed date string, not by dateUtil.
        return (Util.getDateFromString(date).after(Util.getDateFromString(another.date)) ? 1 : Util.getDateFromString(date).before(Util.getDateFromString(another.date)) ? -1 : 0);
    }

    public boolean isNow(){
        Date nowDate = new Date();
        // Both bounds are exclusive, so at exactly dateUtil or dateFinUtil the soiree is not
        // current; both Dates must be set.
        return nowDate.after(dateUtil) && nowDate.before(dateFinUtil);
    }
}
