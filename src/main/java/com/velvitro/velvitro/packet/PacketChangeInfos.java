/*
 * Holds account changes for an id: mail, names, and the old and new passwords.
 */
package com.velvitro.velvitro.packet;

public class PacketChangeInfos {
    public String id;
    public String mail;
    public String nom;
    public String prenom;
    public String oldPass;
    public String pass;
}
