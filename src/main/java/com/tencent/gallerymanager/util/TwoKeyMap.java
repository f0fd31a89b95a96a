package com.tencent.gallerymanager.util;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 俩key结构的map， 内部封装好了无特殊处理时遍历key的查找方法等
 *
 * @param <K1> the type parameter
 * @param <K2> the type parameter
 * @param <V>  the type parameter
 */
public class TwoKeyMap<K1, K2, V> {

    /**
     * Maps key1 to an inner map keyed by key2. Null keys and values are never stored: put drops
     * them, and ConcurrentHashMap rejects null.
     */
    private final ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> map =
            new ConcurrentHashMap<>();


    /**
     * Inner maps are cleared before the outer one, so a caller still holding one from getInnerMap
     * sees it empty.
     */
    public void clearAll() {
        if (map.size() > 0) {
            Collection<ConcurrentHashMap<K2, V>> colValues = map.values();
            for (ConcurrentHashMap<K2, V> v : colValues) {
                v.clear();
            }
            map.clear();
        }
    }


    @Nullable
    public V get(K1 key1, K2 key2) {
        ConcurrentHashMap<K2, V> value = map.get(key1);
        return value == null ? null : value.get(key2);
    }

    /**
     * Get concurrent hash map.
     *
     * @param key1 the key 1
     * @return the concurrent hash map
     */
    public ConcurrentHashMap<K2, V> getInnerMap(K1 key1) {
        // Returns the live inner map, not a copy. Changes through it show up in this map. Returns
        // null when key1 is absent.
        return map.get(key1);
    }


    /**
     * Get values list one key 2 key.
     *
     * @param key1 the key 1
     * @return the list
     */
    @Nullable
    public ArrayList<V> getValues(K1 key1) {
        ConcurrentHashMap<K2, V> dKeysMap = map.get(key1);
        // This is a copy, so later changes are not reflected. Returns null when key1 is absent.
        return dKeysMap != null ? new ArrayList<>(dKeysMap.values()) : null;
    }


    /**
     * Get mutil values list.
     *
     * @param key2 the key 2
     * @return the list
     */
    public ArrayList<V> getValuesByKey2(K2 key2) {
        // Scans every key1, so cost grows with the number of outer keys. Returns an empty list
        // when nothing matches, never null.
        ArrayList<V> list = new ArrayList<>(2);

        Set<K1> d1Keys = keySet2();
        for (K1 key1 : d1Keys) {
            V value = get(key1, key2);
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }


    /**
     * Values collection.
     *
     * @return the collection
     */
    @Nullable
    public java.util.Collection<V> allValues() {
        // ConcurrentHashMap.keySet() does not return null, so this returns a list, possibly empty.
        Collection<V> values = null;
        Set<K1> d1Keys = keySet2();
        if (d1Keys != null) {

            values = new ArrayList<>();
            for (K1 key1 : d1Keys) {
                Collection<V> tmp = null;
                // A removal between the two lookups yields null, which is skipped.
                if (map.get(key1) != null) {
                    tmp = map.get(key1).values();
                }
                if (tmp != null) {
                    values.addAll(tmp);
                }
            }
        }
        return values;
    }


    /**
     * Value set set.
     *
     * @return the set
     */
    public Set<V> valueSet() {
        Collection<V> values = allValues();
        // Equal values stored under different keys collapse to one.
        return values == null ? null : new HashSet<>(values);
    }


    /**
     * Key 1 set set.
     *
     * @return the set
     */
    public Set<K1> keySet2() {
        // Live view of the outer key1 set.
        return map.keySet();
    }

    /**
     * Find any v.
     *
     * @param key2 the key 2
     * @return the v
     */
    public V findAny(K2 key2) {
        // Returns the first match in outer-map iteration order, which is unspecified.
        V value;
        Set<K1> d1Keys = keySet2();
        for (K1 key1 : d1Keys) {
            value = get(key1, key2);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Put.
     *
     * @param key1  the key 1
     * @param key2  the key 2
     * @param value the value
     */
    public void put(K1 key1, K2 key2, V value) {
        // A null key or value makes put a silent no-op.
        if (key1 == null || key2 == null || value == null) {
            return;
        }

        if (map.containsKey(key1)) {
            ConcurrentHashMap<K2, V> mapValue = map.get(key1);
            if (mapValue != null) {
                mapValue.put(key2, value);
            } else {
                ConcurrentHashMap<K2, V> temp = new ConcurrentHashMap<>();
                temp.put(key2, value);
                ConcurrentHashMap<K2, V> prev = map.putIfAbsent(key1, temp);
                if (prev != null) {
                    prev.put(key2, value);
                }
            }
        } else {
            ConcurrentHashMap<K2, V> temp = new ConcurrentHashMap<>();
            temp.put(key2, value);
            ConcurrentHashMap<K2, V> prev = map.putIfAbsent(key1, temp);
            if (prev != null) {
                prev.put(key2, value);
            }
        }
    }


    /**
     * Remove.
     *
     * @param key1 the key 1
     */
    public void removeKey1(K1 key1) {
        map.remove(key1);
    }

    /**
     * Remove.
     *
     * @param key1 the key 1
     * @param key2 the key 2
     */
    public void remove(K1 key1, K2 key2) {
        ConcurrentHashMap<K2, V> dKeysMap = map.get(key1);
        if (dKeysMap != null) {
            dKeysMap.remove(key2);
        }
        // An emptied inner map is removed, so keySet2() lists only key1 values that still hold
        // entries.
        if (dKeysMap == null || dKeysMap.isEmpty()) {
            map.remove(key1);
        }
    }


    /**
     * Total number of (key1, key2) pairs across all inner maps.
     */
    public int size() {
        if (map.size() == 0) {
            return 0;
        }
        int size = 0;
        Collection<ConcurrentHashMap<K2, V>> colValues = map.values();
        for (ConcurrentHashMap<K2, V> value : colValues) {
            size += value.size();
        }
        return size;
    }


}
