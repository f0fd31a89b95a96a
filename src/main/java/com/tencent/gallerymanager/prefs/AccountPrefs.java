package com.tencent.gallerymanager.prefs;

import com.tencent.gallerymanager.storage.MmkvPreferences;

/**
 * Store for the account and cloud-space flags (backup tips, share space, sign-in times).
 */
public class AccountPrefs extends MmkvPreferences {
    private static volatile AccountPrefs instance;

    private AccountPrefs() {
        super("account_sp");
    }

    public static AccountPrefs getInstance() {
        if (instance == null) {
            synchronized (AccountPrefs.class) {
                if (instance == null) {
                    instance = new AccountPrefs();
                }
            }
        }
        return instance;
    }
}
