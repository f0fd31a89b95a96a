package com.tencent.gallerymanager.dao;

/**
 * Hands out the one instance of each store.
 */
public class DaoFactory {
    private static DataRange dataRange;

    public static synchronized DataRange getDataRange() {
        if (dataRange == null) {
            dataRange = new DataRange();
        }
        return dataRange;
    }
}
