/*
 * Reply to the liked-events request; FragmentEvents reads only its soirees list.
 */
package com.velvitro.velvitro.packet;

import com.velvitro.velvitro.entity.SoireeLight;

import java.util.ArrayList;

public class PacketAllSoireeFetard {
    public String id;
    public ArrayList<SoireeLight> soirees;
    public int zone;
}
