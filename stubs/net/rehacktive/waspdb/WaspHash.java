// Stand-in for the WaspDb on-device key-value store (not the real library): one named hash, kept
// in memory in insertion order and written whole to its own file (serialised with Kryo 5) after
// every change, then read back from that file when the hash is opened again. Only the members the
// app calls.
package net.rehacktive.waspdb;

import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WaspHash {

    private static final String TAG = "WaspHash";

    private final File file;
    private final Map<Object, Object> map = new LinkedHashMap<>();

    WaspHash(File file) {
        this.file = file;
        load();
    }

    /** Stores value under key (replacing any previous one) and writes the hash to disk. */
    public synchronized <K, V> boolean put(K key, V value) {
        map.put(key, value);
        save();
        return true;
    }

    /** The value stored under key, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <V> V get(Object key) {
        return (V) map.get(key);
    }

    /** Every stored value in insertion order; an empty list when the hash is empty. */
    @SuppressWarnings("unchecked")
    public synchronized <V> List<V> getAllValues() {
        return new ArrayList<>((java.util.Collection<V>) map.values());
    }

    /** Removes key; true when something was stored under it. */
    public synchronized boolean remove(Object key) {
        if (!map.containsKey(key)) {
            return false;
        }
        map.remove(key);
        save();
        return true;
    }

    /** Empties the hash, on disk too. */
    public synchronized void flush() {
        map.clear();
        save();
    }

    synchronized void clearInMemory() {
        map.clear();
    }

    private static Kryo newKryo() {
        Kryo kryo = new Kryo();
        kryo.setRegistrationRequired(false);
        kryo.setReferences(true);
        // App classes may come from another loader (Robolectric's sandbox): use the one that
        // loaded this stand-in, which is the one that loaded the app.
        ClassLoader loader = WaspHash.class.getClassLoader();
        if (loader == null) {
            loader = Thread.currentThread().getContextClassLoader();
        }
        kryo.setClassLoader(loader);
        kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
        return kryo;
    }

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try (Input in = new Input(new FileInputStream(file))) {
            Object read = newKryo().readClassAndObject(in);
            if (read instanceof Map) {
                map.putAll((Map<?, ?>) read);
            }
        } catch (Exception e) {
            // An unreadable file (e.g. written by an older version of the classes) starts empty.
            Log.w(TAG, "cannot read " + file + ", starting empty", e);
            map.clear();
        }
    }

    private void save() {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (Output out = new Output(new FileOutputStream(tmp))) {
            newKryo().writeClassAndObject(out, new LinkedHashMap<>(map));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IllegalStateException("cannot replace " + file);
            }
        }
    }
}
