package com.tencent.gallerymanager.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A named file cache: one folder under the app's files dir, one file per key. It keeps larger
 * values than the preferences do (config JSON, encoded bytes, shared files, serialized objects).
 * A missing or unreadable key reads as null.
 */
public class PrefsUtil {
    private static final Map<String, PrefsUtil> STORES = new HashMap<>();

    private final File dir;

    private PrefsUtil(File dir) {
        this.dir = dir;
    }

    public static synchronized PrefsUtil getPrefs(Context context, String name) {
        PrefsUtil store = STORES.get(name);
        if (store == null) {
            File dir = new File(context.getApplicationContext() != null
                    ? context.getApplicationContext().getFilesDir() : context.getFilesDir(), "cache_" + name);
            dir.mkdirs();
            store = new PrefsUtil(dir);
            STORES.put(name, store);
        }
        return store;
    }

    public static PrefsUtil getInstance(Context context, String name) {
        return getPrefs(context, name);
    }

    public static PrefsUtil getCacheStore(Context context, String name) {
        return getPrefs(context, name);
    }

    public static PrefsUtil getCache(Context context, String name) {
        return getPrefs(context, name);
    }

    public static PrefsUtil get(Context context, String name) {
        return getPrefs(context, name);
    }

    public static PrefsUtil getPreferences(Context context, String name) {
        return getPrefs(context, name);
    }

    /** The file that holds key (null when there is none). */
    public synchronized File getFile(String key) {
        File f = fileOf(key);
        return f.exists() ? f : null;
    }

    private File fileOf(String key) {
        // Keys are file names; a separator would leave the folder.
        return new File(dir, key.replace(File.separatorChar, '_'));
    }

    public synchronized boolean putBytes(String key, byte[] data) {
        if (data == null) {
            remove(key);
            return true;
        }
        try (OutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized byte[] getBytes(String key) {
        File f = fileOf(key);
        if (!f.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** Copies the stream into the key's file; the caller closes the stream. */
    public synchronized boolean saveStream(String key, InputStream in) {
        try (OutputStream out = new FileOutputStream(fileOf(key))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            fileOf(key).delete();
            return false;
        }
    }

    public boolean putString(String key, String value) {
        return putBytes(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public String getString(String key) {
        byte[] data = getBytes(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public boolean putJsonArray(String key, JSONArray array) {
        return putString(key, array == null ? null : array.toString());
    }

    public boolean putArray(String key, JSONArray array) {
        return putJsonArray(key, array);
    }

    public boolean putJSONArray(String key, JSONArray array) {
        return putJsonArray(key, array);
    }

    public JSONArray getJsonArray(String key) {
        String s = getString(key);
        if (s == null) {
            return null;
        }
        try {
            return new JSONArray(s);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getJSONArray(String key) {
        return getJsonArray(key);
    }

    public boolean putJSONObject(String key, JSONObject object) {
        return putString(key, object == null ? null : object.toString());
    }

    public JSONObject getJSONObject(String key) {
        String s = getString(key);
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }

    /** Java serialization of value (which must be Serializable). */
    public synchronized boolean putObject(String key, Object value) {
        if (!(value instanceof Serializable)) {
            remove(key);
            return value == null;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
            out.writeObject(value);
            return true;
        } catch (Exception e) {
            fileOf(key).delete();
            return false;
        }
    }

    public synchronized Object getObject(String key) {
        File f = fileOf(key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void remove(String key) {
        fileOf(key).delete();
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
