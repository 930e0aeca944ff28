/*
 * Holds a user id and a list of DemandeSoiree entries in party.
 */
package com.velvitro.velvitro.packet;

import com.velvitro.velvitro.entity.DemandeSoiree;

import java.util.ArrayList;

public class AllDemandesPacket {
    public String idFetard;
    public ArrayList<DemandeSoiree> party;
}
