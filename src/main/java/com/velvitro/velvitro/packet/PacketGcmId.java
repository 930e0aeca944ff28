/*
 * Holds a GCM registration id with a user id, a type and a disconect value.
 */
package com.velvitro.velvitro.packet;

public class PacketGcmId {
    public String id;
    public String idUser;
    public int type;
    public int disconect;
}
