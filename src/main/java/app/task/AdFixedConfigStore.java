/*
 * Keeps every value in one in-memory HashMap, loaded from the file when an instance is made and
 * written back whole by Java serialization after each put. init must run before the static fields
 * are read, and each init call makes a fresh instance that rereads the file. All access to the map
 * goes through synchronized methods. get hands back copies of mutable objects, so a caller cannot
 * change stored state without a put.
 */
package app.task;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The SDK's one persistent key-value store (strings, booleans, longs and Serializable objects),
 * kept in a file in the app's private storage. AppContext.store and AppContext.cache are this
 * same instance.
 */
public class AdFixedConfigStore {

    private static final String FILE_NAME = "gameone_store.dat";

    public static Context context;
    public static AdFixedConfigStore instance;
    public static AdFixedConfigStore configStore;

    private final File file;
    private HashMap<String, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public AdFixedConfigStore(Context context) {
        this.file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                values = (HashMap<String, Object>) in.readObject();
            } catch (Exception e) {
                DebugLog.error("store read error", e);
            }
        }
    }

    /**
     * Sets up the one store for the app, from its file, and publishes it under all of its names.
     */
    public static synchronized AdFixedConfigStore init(Context appContext) {
        context = appContext;
        instance = new AdFixedConfigStore(appContext);
        configStore = instance;
        return instance;
    }

    private synchronized void save() {
        // The whole map is rewritten on every put, so a successful write leaves the file matching
        // memory; a failed write is logged and memory keeps the new value.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
        } catch (Exception e) {
            DebugLog.error("store write error", e);
        }
    }

    public synchronized void putValue(String key, Object value) {
        // Putting null removes the key, so a later get returns null and the typed getters fall
        // back to their defaults.
        if (value == null) {
            values.remove(key);
        } else if (value instanceof Serializable) {
            values.put(key, value);
        } else {
            // The check runs before the map changes, so a rejected value leaves both the map and
            // the file as they were.
            throw new IllegalArgumentException(key + " is not Serializable");
        }
        save();
    }

    public void put(String key, Object value) {
        putValue(key, value);
    }

    public void putObject(String key, Object value) {
        putValue(key, value);
    }

    public void putBoolean(String key, boolean value) {
        putValue(key, value);
    }

    public void putLong(String key, long value) {
        putValue(key, value);
    }

    /**
     * Objects come back as the file would give them: a copy, never the instance that was put.
     */
    public synchronized Object get(String key) {
        Object value = values.get(key);
        // Strings, booleans and numbers are immutable, so they are returned as stored, without the
        // copy.
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            // The serialize-then-deserialize round trip yields a deep copy; any failure is logged
            // and gives null, as if the key were absent.
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            DebugLog.error("store copy error", e);
            return null;
        }
    }

    public Object getObject(String key) {
        return get(key);
    }

    public Object getConfig(String key) {
        return get(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = get(key);
        // Any stored type is turned to text, so a stored long 5 reads as "5".
        return value == null ? defaultValue : String.valueOf(value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        // A value of another type, such as the string "true", gives the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public boolean getFlag(String key) {
        return getBoolean(key, false);
    }

    public long getLong(String key) {
        Object value = get(key);
        // Any Number is narrowed to long, so an Integer 3 reads as 3 and a Double 2.9 as 2; a
        // missing or non-numeric value gives 0.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
