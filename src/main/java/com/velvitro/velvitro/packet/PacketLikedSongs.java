/*
 * Pairs a user id with a list of song strings.
 */
package com.velvitro.velvitro.packet;

import java.util.ArrayList;

public class PacketLikedSongs {
    public String idFetard; public ArrayList<String> sons;
}
