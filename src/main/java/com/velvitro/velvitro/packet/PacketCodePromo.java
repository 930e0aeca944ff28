/*
 * Pairs a user id with an integer code.
 */
package com.velvitro.velvitro.packet;

public class PacketCodePromo {
    public String idFetard; public int code;
}
