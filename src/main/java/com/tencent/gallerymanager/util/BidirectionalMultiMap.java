/*
 * Keeps a forward map from each key to one value and a reverse map from each value to the set of
 * keys that currently hold it. Lookups by key, counts by value and bulk removal by value each take
 * one hash lookup. put and remove update both maps together and drop a value's key set once it
 * becomes empty, while removeByValue discards a whole set along with every key in it. Neither map
 * is synchronized.
 */
package com.tencent.gallerymanager.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Maps keys to values and keeps a reverse index from each value to its keys.
 *
 * @param <V>  key
 * @param <VT> value
 */
public class BidirectionalMultiMap<V, VT> {
    /**
     * Forward index: a key maps to at most one value.
     */
    private Map<V, VT> keyToValue = new HashMap<>();
    /**
     * Reverse index: each set lists exactly the keys whose forward entry equals that value.
     */
    private Map<VT, HashSet<V>> valueToKeys = new HashMap<>();

    public void clear() {
        if (keyToValue != null && valueToKeys != null) {
            this.keyToValue.clear();
            this.valueToKeys.clear();
        }
    }

    public void removeByValue(VT value) {
        if (keyToValue != null && valueToKeys != null) {
            // Removing the set first yields every key that must be unlinked from the forward map;
            // a value with no set leaves both maps unchanged.
            HashSet<V> keys = valueToKeys.remove(value);
            if (keys != null && !keys.isEmpty()) {
                for (V key : keys) {
                    this.keyToValue.remove(key);
                }
            }
        }
    }

    public int size() {
        return keyToValue != null ? keyToValue.size() : 0;
    }

    public int countByValue(VT value) {
        // Reads only the reverse index, so the result is the number of keys mapped to the value,
        // or 0 when there are none.
        HashSet<V> keys = valueToKeys.get(value);
        return keys == null ? 0 : keys.size();
    }

    public VT getValue(V k) {
        return keyToValue.get(k);
    }

    public void put(V key, VT value) {
        if (keyToValue == null || valueToKeys == null) {
            return;
        }
        // A null ev means the key is new (or was stored with a null value), so only the new
        // value's set must gain the key.
        VT ev = keyToValue.get(key);
        if (ev == null) {
            keyToValue.put(key, value);
            HashSet<V> keys = valueToKeys.get(value);
            if (keys == null) {
                keys = new HashSet<>();
                keys.add(key);
                valueToKeys.put(value, keys);
            } else {
                keys.add(key);
            }
        } else if (!ev.equals(value)) {
            // Reassigning a key moves it between sets. For example, put(a,X) and put(b,X) give
            // X:{a,b}; put(a,Y) then leaves X:{b} and Y:{a}; put(b,Y) removes X entirely. Putting
            // the value a key already has changes nothing.
            keyToValue.put(key, value);
            HashSet<V> oldKeys = valueToKeys.get(ev);
            if (oldKeys != null) {
                oldKeys.remove(key);
                if (oldKeys.size() == 0) {
                    valueToKeys.remove(ev);
                }
            }
            HashSet<V> keys = valueToKeys.get(value);
            if (keys == null) {
                keys = new HashSet<>();
                keys.add(key);
                valueToKeys.put(value, keys);
            } else {
                keys.add(key);
            }
        }
    }

    public void remove(V key) {
        if (keyToValue == null || valueToKeys == null) {
            return;
        }
        // The removed value locates the only set that can contain the key; an absent key returns
        // null and nothing else changes.
        VT value = keyToValue.remove(key);
        if (value != null) {
            HashSet<V> keys = valueToKeys.get(value);
            if (keys != null) {
                keys.remove(key);
                if (keys.isEmpty()) {
                    valueToKeys.remove(value);
                }
            }
        }
    }
}
