/*
 * Holds sign-up details: names, mail, pwd, sexe, and the age as both a string and a Date.
 */
package com.velvitro.velvitro.packet;

import java.util.Date;

public class PacketInscriptionFetard {
    public String nom; public String prenom; public String mail; public String pwd; public String ageString; public int sexe; public Date age;
}
