/*
 * Maps each key to a set of distinct values and keeps a running total of values across all keys.
 * put, pop and removeAll change the map under one lock object, and a key is dropped once its set
 * empties, so no empty set is kept.
 */
package com.tencent.gallerymanager.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * key-valueSet的数据结构
 */

public class SetMultiMap<K, V> {

    private HashMap<K, HashSet<V>> valueSets = new HashMap<>();
    private final Object lock = new Object();
    /**
     * Total values over all sets; raised only when a value is really added and lowered once per
     * pop.
     */
    private int count = 0;

    public SetMultiMap() {
    }

    public int size(){
        return count;
    }

    /**
     * Removes whichever value the HashSet iterator yields first, so the order is unspecified; null
     * when the key has no values.
     */
    public V pop(K k) {
        synchronized (lock) {
            if (valueSets.containsKey(k)) {
                HashSet<V> set = valueSets.get(k);
                if (set != null && set.size() > 0) {
                    Iterator<V> iterator = set.iterator();
                    V v = iterator.next();
                    set.remove(v);
                    count--;
                    if (set.size() == 0){
                        valueSets.remove(k);
                    }
                    return v;
                }
            }
            return null;
        }
    }

    public void put(K k, V v) {
        synchronized (lock) {
            if (valueSets.containsKey(k)) {
                if (valueSets.get(k).add(v)) {
                    count++;
                }
            } else {
                HashSet<V> set = new HashSet<>();
                set.add(v);
                valueSets.put(k, set);
                count++;
            }
        }
    }

    /**
     * Values are merged into one set, so a value stored under two keys appears once and the result
     * can be smaller than the count being reset.
     */
    public Set<V> removeAll(){
        synchronized (lock) {
            HashSet<V> valueSets = new HashSet<>();
            for(Map.Entry<K, HashSet<V>> entry : this.valueSets.entrySet()){
                valueSets.addAll(entry.getValue());
            }
            this.valueSets.clear();
            count = 0;
            return valueSets;
        }
    }
}
