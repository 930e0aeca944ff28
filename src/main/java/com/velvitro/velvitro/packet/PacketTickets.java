/*
 * Pairs a user id with a list of Ticket entries.
 */
package com.velvitro.velvitro.packet;

import com.velvitro.velvitro.entity.Ticket;

import java.util.ArrayList;

public class PacketTickets {
    public String idFetard;
    public ArrayList<Ticket> tickets;
}
