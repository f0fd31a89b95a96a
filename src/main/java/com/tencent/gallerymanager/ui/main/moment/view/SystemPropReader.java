/*
 * Reads Android system properties by running /system/bin/getprop and caching the first line of its
 * output per key in a static map, so each key starts at most one process. Until
 * DeviceInfo2.hasAgreed returns true, lookups return "" without caching, so they are tried again
 * later.
 */
package com.tencent.gallerymanager.ui.main.moment.view;

import com.tencent.gallerymanager.util.DeviceInfo2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SystemPropReader {
    private static Map<String,String> cache=new HashMap<>();

    /**
     * Keys longer than 31 characters throw; any failure while running the command gives "".
     */
    public static String getProp(String key) {
        if(key.length() > 31) {
            throw new IllegalArgumentException("key.length > 31");
        }
        String value="";
        try {
            value = runGetProp(key);
        } catch (Exception e) {
        }
        return value;
    }


    /**
     * Gives defValue when the command fails or the output is not an integer.
     */
    public static int getIntProp(String key, int defValue) {
        if(key.length() > 31) {
            throw new IllegalArgumentException("key.length > 31");
        }
        int value = defValue;
        try {
            value = Integer.parseInt(runGetProp(key));
        } catch (Exception e) {
        }
        return value;
    }

    private static String runGetProp(String key) throws IOException, InterruptedException {
        if(cache.containsKey(key)){
            return cache.get(key);
        }
        if(!DeviceInfo2.hasAgreed()){
            return "";
        }
        Process p = Runtime.getRuntime().exec("/system/bin/getprop " + key);
        p.waitFor();

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(p.getInputStream()));
        String line = reader.readLine();
        reader.close();
        p.destroy();
        // A null line, when getprop prints nothing, is cached too, so that key is never queried
        // again.
        cache.put(key, line);
        return cache.get(key);
    }
}
