/*
 * Holds profile data for an id: names, mail and an alreadyNoted integer.
 */
package com.velvitro.velvitro.packet;

public class PacketGetMyInfos {
    public String id;
    public String nom;
    public String prenom;
    public String mail;
    public int alreadyNoted;
}
