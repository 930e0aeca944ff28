/*
 * Holds a user id, a Soiree, a string code and an integer reponse.
 */
package com.velvitro.velvitro.packet;

import com.velvitro.velvitro.entity.Soiree;

public class PacketUnlockParty {

    public String idFetard;
    public Soiree soiree;
    public String code;
    public int reponse;
}
