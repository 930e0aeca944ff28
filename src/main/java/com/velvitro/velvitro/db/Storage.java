/*
 * Opens one WaspDb database named by databaseName in the app's files directory and shares its
 * named hashes as static fields across the app. initDb must run before any other use, because db
 * and every hash field stay null until it does. resetDb empties each opened hash and then destroys
 * the database, so initDb is needed again before the hashes can be used.
 */
package com.velvitro.velvitro.db;

import android.content.Context;

import net.rehacktive.waspdb.WaspDb;
import net.rehacktive.waspdb.WaspFactory;
import net.rehacktive.waspdb.WaspHash;

public class Storage {
    private static String databaseName = "velvitro";
    /**
     * Set once by initDb; deleteDb and resetDb both act on this handle.
     */
    private static WaspDb db;
    private static String path;

    public static WaspHash tickets;
    public static WaspHash djs;
    public static WaspHash soirees;
    public static WaspHash likedEvents;
    public static WaspHash currentSoiree;
    /**
     * The only private hash, so other code cannot reach it, but resetDb still flushes it.
     */
    private static WaspHash sons;
    public static WaspHash likedSongs;
    public static WaspHash styles;
    public static WaspHash myStyles;
    public static WaspHash substyles;
    public static WaspHash artists;

    public static void initDb(Context c){
        path = c.getFilesDir().getPath();
        db = WaspFactory.openOrCreateDatabase(path, databaseName, null);
        soirees =  db.openOrCreateHash("soirees");
        likedEvents = db.openOrCreateHash("likedEvents");
        djs = db.openOrCreateHash("djs");
        tickets = db.openOrCreateHash("tickets");
        currentSoiree = db.openOrCreateHash("currentSoiree");
        sons = db.openOrCreateHash("sons");
        likedSongs = db.openOrCreateHash("likedSongs");
        styles = db.openOrCreateHash("styles");
        myStyles = db.openOrCreateHash("myStyles");
        substyles = db.openOrCreateHash("substyles");
        artists = db.openOrCreateHash("artists");

    }


    public static void deleteDb(){
        WaspFactory.destroyDatabase(db);
    }

    public static void resetDb(){
        djs.flush();
        soirees.flush();
        likedEvents.flush();
        tickets.flush();
        currentSoiree.flush();
        sons.flush();
        likedSongs.flush();
        myStyles.flush();
        styles.flush();
        substyles.flush();
        artists.flush();

        deleteDb();
    }
}
