/*
 * Lazily builds one shared Gson with UPPER_CAMEL_CASE naming, so a Java field such as bucketName
 * maps to the JSON key BucketName.
 */
package com.tencent.cos.xml.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonSingleton {

    private static Gson gsonInstance = null;
    private GsonSingleton(){}
    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * their own instance.
     */
    public synchronized static Gson getInstance(){
        if (gsonInstance == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
            gsonInstance = gsonBuilder.create();
        }
        return gsonInstance;
    }
}
