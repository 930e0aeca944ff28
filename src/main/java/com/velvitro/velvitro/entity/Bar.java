/*
 * Plain data holder for a venue's address, region, coordinates, capacity and opening hours.
 */
package com.velvitro.velvitro.entity;

public class Bar {
    public int id;
    public int capacite;
    public String adress;
    public int region;
    public int hourStart;
    public int hourEnd;
    public double longitude;
    public double latitude;
    public String nom;
}
