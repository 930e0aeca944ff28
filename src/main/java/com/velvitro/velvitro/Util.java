package com.velvitro.velvitro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.TypedValue;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

/**
 * Helpers shared by the screens: password hash, bitmaps, the server's dates, distances and the
 * card number encryption.
 */
public class Util {

    /**
     * One-way hash of a password, as the server stores it: SHA-256 in lower-case hex.
     */
    public static String getEncodedPassword(String password) {
        try {
            // Any failure, including a null password, comes out as IllegalStateException.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Negative bytes print as their unsigned value, so -1 becomes "ff". The result is
                // always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes the bounds first, then the image with the largest power of two sample size that
     * keeps it at least reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int inSampleSize = 1;
        // For a 2000x1000 image with 300x200 asked, sample sizes 2 and 4 pass, but 8 would give
        // 250 wide. So 4 is kept and the bitmap is 500x250.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Signed count of calendar days from start to end: 0 the same day, 1 the next day, negative
     * when end is on an earlier day.
     */
    public static int calendarDaysBetween(Date start, Date end) {
        // Both ends are UTC midnights a whole number of days apart, so toDays never truncates.
        return (int) (TimeUnit.MILLISECONDS.toDays(midnightUtc(end) - midnightUtc(start)));
    }

    // The local calendar day of the date, as the UTC midnight of that day, so DST shifts don't count
    private static long midnightUtc(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        // clear() zeroes the hour, minutes and milliseconds left over from getInstance().
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }

    /**
     * Parses the server's dates, "mm-HH-dd-MM-yyyy" (minutes first). Null when it doesn't parse.
     */
    public static Date getDateFromString(String date) {
        try {
            // A new format is made on each call because SimpleDateFormat holds state while
            // parsing. Locale.US keeps the digits the same on any device. The time is read in the
            // device's time zone.
            return new SimpleDateFormat("mm-HH-dd-MM-yyyy", Locale.US).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Great-circle distance in km between two points given in degrees.
     */
    public static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // 6371 is the Earth's mean radius in km.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double round(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        // round(12.3456, 2): 1234.56 rounds to 1235, giving 12.35.
        return Math.round(value * factor) / factor;
    }

    public static int getPx(Context context, int dp) {
        // The result is truncated: 10 dp at density 1.5 is 15 px, and 1 dp at 1.5 is 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The server's RSA public key, from the decimal modulus and exponent given at login.
     */
    public static RSAPublicKey getKey(String modulus, String exponent) {
        try {
            // Both values are decimal strings; a bad number or key logs and returns null.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent));
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * RSA (PKCS#1 v1.5) encryption of the text, as Base64.
     */
    public static String encrypt(String text, RSAPublicKey key) {
        try {
            // PKCS#1 v1.5 fits at most the key's byte length minus 11 bytes of text. Longer text
            // fails, and the method returns null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the Base64 on one line.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
