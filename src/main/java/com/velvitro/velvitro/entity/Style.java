/*
 * Music style with a selection flag; equality and ordering both rest on id alone.
 */
package com.velvitro.velvitro.entity;

public class Style implements Comparable<Style> {
    public int id;
    public String name;
    public boolean selected;

    /**
     * Ascending id.
     */
    @Override
    public int compareTo(Style another) {
        return id > another.id ? 1 : (id < another.id ? -1 : 0);
    }

    @Override
    public boolean equals(Object o){
        if(o instanceof Style){
            // Name and selected are ignored, so a Substyle equals any Style with the same id.
            return id == ((Style) o).id;
        }
        else{
            return false;
        }

    }
}
