/*
 * Holds reference data for a version number: cities, styles and substyles, plus the playstore,
 * appstore and SCID strings.
 */
package com.velvitro.velvitro.packet;

import com.velvitro.velvitro.entity.City;
import com.velvitro.velvitro.entity.Style;
import com.velvitro.velvitro.entity.Substyle;

import java.util.ArrayList;

public class PacketGetVersion {
    public int version; public ArrayList<City> cities; public ArrayList<Style> styles; public ArrayList<Substyle> substyles;
    public String playstore; public String appstore; public String SCID;
}
