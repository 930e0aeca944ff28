/*
 * Holds login data keyed by fbId: mail, names, sexe, the birth date as a string and a Date, and
 * hasAlreadyConnect.
 */
package com.velvitro.velvitro.packet;

import java.util.Date;

public class PacketLoginFb {
    public String fbId;
    public String mail;
    public String name;
    public String birthString;
    public Date birth;
    public String surname;
    public int sexe;
    public boolean hasAlreadyConnect;
}
