/*
 * Describes a requested soiree with its bar, style, hours, price and acceptance flags, and sorts
 * requests so the most participants come first.
 */
package com.velvitro.velvitro.entity;

import java.util.Date;

public class DemandeSoiree implements Comparable<DemandeSoiree>{
    public Date date;
    public int hourStart;
    public int hourEnd;
    public int style;
    public int ID;
    public Bar bar;
    public int region;
    public int participants;
    public boolean alreadyJoined;
    public boolean barAccepted;
    public boolean djAccepted;
    public int price;

    @Override
    public int compareTo(DemandeSoiree another) {
        // Descending order: 12 participants against 5 returns -1, and equal counts return 0.
        if(participants > another.participants){
            return -1;
        }
        else if(participants < another.participants){
            return 1;
        }
        else{
            return 0;
        }
    }
}
