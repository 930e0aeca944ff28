package com.velvitro.velvitro.packet;

import java.util.ArrayList;

/**
 * Sends a version, receives the style names.
 */
public class PacketGetStyles  {
    /*à envoyer*/public int version;
    /*à ricvoir */ public ArrayList<String> styles;
}
