/*
 * Plain data holder for a city's id, name and coordinates.
 */
package com.velvitro.velvitro.entity;

public class  City{
    public int id;
    public String name;
    public double latitude;
    public double longitude;
}
