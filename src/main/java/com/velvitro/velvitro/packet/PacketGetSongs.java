/*
 * Holds both request and reply fields: the last event, the date and the styles are sent, and
 * numberLiked plus the events are received.
 */
package com.velvitro.velvitro.packet;

import com.velvitro.velvitro.entity.SoireeLight;

import java.util.ArrayList;

public class PacketGetSongs  {
    /* pour l'envoie*/ public int idLastSoiree; public String idFetard; public String lastDate; public int[] styles;
    /*pour recevoir*/ public int numberLiked; public ArrayList<SoireeLight> soirees;
}
