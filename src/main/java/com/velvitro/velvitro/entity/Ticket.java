/*
 * Ticket for one soiree, holding the buyer's names and a QR code string; tickets sort by the date
 * of their soiree.
 */
package com.velvitro.velvitro.entity;

import com.velvitro.velvitro.Util;

public class Ticket implements Comparable<Ticket>{
    public String nom;
    public String prenom;
    public Soiree soiree;
    public String qrcode;

    @Override
    public int compareTo(Ticket another) {
        // Both tickets need a soiree, and they sort ascending by its parsed date.
        return (Util.getDateFromString(soiree.date).after(Util.getDateFromString(another.soiree.date)) ? 1 : Util.getDateFromString(soiree.date).before(Util.getDateFromString(another.soiree.date)) ? -1 : 0);
    }
}
