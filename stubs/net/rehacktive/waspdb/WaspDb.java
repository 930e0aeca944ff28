// Stand-in for the WaspDb on-device key-value store (not the real library): a database is a
// folder holding one file per named hash. Only the members the app calls.
package net.rehacktive.waspdb;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WaspDb {

    private final File dir;
    private final Map<String, WaspHash> hashes = new HashMap<>();

    WaspDb(File dir) {
        this.dir = dir;
    }

    /** Returns the hash stored under this name, read back from disk when it already exists. */
    public synchronized WaspHash openOrCreateHash(String name) {
        WaspHash hash = hashes.get(name);
        if (hash == null) {
            hash = new WaspHash(new File(dir, name + ".hash"));
            hashes.put(name, hash);
        }
        return hash;
    }

    synchronized void destroy() {
        for (WaspHash hash : hashes.values()) {
            hash.clearInMemory();
        }
        hashes.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }
}
