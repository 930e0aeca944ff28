// Stand-in for the WaspDb on-device key-value store (not the real library): opens a database
// folder under the given path and deletes it again. Only the members the app calls.
package net.rehacktive.waspdb;

import java.io.File;

public class WaspFactory {

    /** Opens (creating it if needed) the database folder path/name. The password is ignored. */
    public static WaspDb openOrCreateDatabase(String path, String name, String password) {
        File dir = new File(path, name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create database folder " + dir);
        }
        return new WaspDb(dir);
    }

    /** Deletes every file of the database; its hashes are emptied in memory too. */
    public static void destroyDatabase(WaspDb db) {
        if (db != null) {
            db.destroy();
        }
    }
}
