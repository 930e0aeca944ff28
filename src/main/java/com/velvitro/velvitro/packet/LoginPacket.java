package com.velvitro.velvitro.packet;

/**
 * Login request and reply; styles carries the styles data.
 */
public class LoginPacket {
    public String id;
    public String pseudo;
    public String password;
    public String modulus;
    public String exponent;
    public int code;
    public String publicKey;
    public boolean hasAlreadyConnect;
    public PacketGetStyles styles;
}
