/*
 * Full soiree record with lineup, place, price and ticketing data, ordered by its start date.
 */
package com.velvitro.velvitro.entity;

import com.velvitro.velvitro.Util;

import java.util.ArrayList;

public class Soiree implements Comparable<Soiree>{
    public int id;
    public ArrayList<String> djs;
    public ArrayList<Integer> styles;
    public String nom;
    public String lieu;
    public String adress;
    public int image;
    public String imgUrl;
    public String date;
    public String dateFin;
    public int type;
    public String description;
    public double longitude;
    public double latitude;
    public String orga;
    public double prix;
    public String billeterie;
    public int participants;
    public int amountBought;

    @Override
    public int compareTo(Soiree another) {
        // Parses both date strings with Util.getDateFromString and sorts ascending: a later date
        // returns 1, an earlier one -1, and the same instant 0; one comparison can parse each
        // string twice.
        return (Util.getDateFromString(date).after(Util.getDateFromString(another.date)) ? 1 : Util.getDateFromString(date).before(Util.getDateFromString(another.date)) ? -1 : 0);
    }
}
