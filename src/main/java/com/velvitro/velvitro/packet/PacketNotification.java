/*
 * Holds notification content: title, subject and an integer action code.
 */
package com.velvitro.velvitro.packet;

public class PacketNotification {
    public String title; public String subject; public int action;
}
