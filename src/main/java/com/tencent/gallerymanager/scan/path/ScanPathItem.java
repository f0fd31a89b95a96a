/*
 * Holds one scan directory path taken from one "scnpth" array entry.
 */
package com.tencent.gallerymanager.scan.path;

import java.io.Serializable;

public class ScanPathItem implements Serializable {

    public String mPath;
}
