/*
 * Pins down Util's date, distance and encryption helpers using fixed Calendar dates, a known city
 * pair and a freshly generated RSA key pair.
 */
package com.velvitro.velvitro;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;

import org.junit.Test;

public class UtilTest {

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so built dates compare equal to dates parsed at
        // minute precision.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTime();
    }

    @Test
    public void calendarDaysCountDaysNotHours() {
        // 23:30 to 00:15 the next day is only 45 minutes apart yet counts as one day, and
        // reversing the order gives a negative count.
        assertEquals(1, Util.calendarDaysBetween(at(2016, Calendar.JUNE, 14, 23, 30), at(2016, Calendar.JUNE, 15, 0, 15)));
        assertEquals(0, Util.calendarDaysBetween(at(2016, Calendar.JUNE, 14, 0, 15), at(2016, Calendar.JUNE, 14, 23, 30)));
        assertEquals(-1, Util.calendarDaysBetween(at(2016, Calendar.JUNE, 15, 0, 15), at(2016, Calendar.JUNE, 14, 23, 30)));
        assertEquals(1, Util.calendarDaysBetween(at(2016, Calendar.JANUARY, 31, 12, 0), at(2016, Calendar.FEBRUARY, 1, 12, 0)));
    }

    @Test
    public void serverDatesPutMinutesFirst() {
        // The fields read minute, hour, day, month, year, so this is 05 minutes past 21h on 14
        // June 2016.
        assertEquals(at(2016, Calendar.JUNE, 14, 21, 5), Util.getDateFromString("05-21-14-06-2016"));
    }

    @Test
    public void haversineParisLyon() {
        assertEquals(392, Util.haversine(48.8566, 2.3522, 45.7640, 4.8357), 2);
    }

    @Test
    public void encryptedTextDecryptsWithThePrivateKey() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        // The key is rebuilt from the decimal modulus and exponent strings, and the result is MIME
        // Base64 of a PKCS#1-padded block.
        String sealed = Util.encrypt("4242424242424242", Util.getKey(pub.getModulus().toString(), pub.getPublicExponent().toString()));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("4242424242424242", new String(rsa.doFinal(Base64.getMimeDecoder().decode(sealed)), "UTF-8"));
    }
}
