package com.velvitro.velvitro.packet;

import com.velvitro.velvitro.entity.Soiree;

/**
 * Request by idSoiree, reply carries the full Soiree.
 */
public class PacketGetSoiree {
    /* dans le cas de récupération d'un soiree*/public String idFetard; public int idSoiree; /*et la bah-on récupère*/public Soiree soiree;
}
