/*
 * Groups a list of Soiree with an id, a type and a zone.
 */
package com.velvitro.velvitro.packet;

import com.velvitro.velvitro.entity.Soiree;

import java.util.ArrayList;

public class PacketAllSoiree {
    public String id;
    public ArrayList<Soiree> soirees;
    public int type;
    public int zone;
}
