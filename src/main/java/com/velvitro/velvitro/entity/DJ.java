/*
 * Holds a DJ link, its like count and whether it is liked.
 */
package com.velvitro.velvitro.entity;

public class DJ {
    public int likes;
    public String lien;
    public boolean liked;

}
