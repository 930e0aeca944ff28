/*
 * Holds event search criteria: the date as a string and a Date, region, style and user id.
 */
package com.velvitro.velvitro.packet;

import java.util.Date;

public class PacketRequeteSoiree {
    public String dateString; public Date date; public int region; public int style; public String idFetard;
}
