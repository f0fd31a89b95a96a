/*
 * Holds one app scan entry: a path and a name read from one "scnapp" JSON element.
 */
package com.tencent.gallerymanager.scan.app;

import java.io.Serializable;

public class ScanAppItem implements Serializable {

    public String mPath;
    public String mName;

    public ScanAppItem(String path, String name) {
        mPath = path;
        mName = name;
    }
}
