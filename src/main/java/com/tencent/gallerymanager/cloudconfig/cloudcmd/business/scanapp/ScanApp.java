/*
 * Pairs a relative folder path with a display label; getScanApps compares entries by path,
 * ignoring case.
 */
package com.tencent.gallerymanager.cloudconfig.cloudcmd.business.scanapp;

import java.io.Serializable;

public class ScanApp implements Serializable {

    public ScanApp(String path, String name) {
        mPath = path;
        mName = name;
    }

    public String mName;

    public String mPath;
}
