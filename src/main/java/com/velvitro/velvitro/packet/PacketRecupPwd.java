package com.velvitro.velvitro.packet;

/**
 * Mail for password recovery; retour holds the result.
 */
public class PacketRecupPwd {
    /* On envoie les infos de connection*/ public String mail;
    public int retour;
}
