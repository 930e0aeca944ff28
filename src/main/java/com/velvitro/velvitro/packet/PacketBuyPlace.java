package com.velvitro.velvitro.packet;

/**
 * Sends buyer names and card data; retour holds the server's reply.
 */
public class PacketBuyPlace {
  /*dans le cas achat d'une place*/public String idFetard; public int idSoiree; public String[] noms;public String[] prenoms; public String number; public int month; public int year; public String cvc;
 /* et on récupère*/ public int retour;
}
