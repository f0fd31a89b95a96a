/*
 * Pairs changed folder paths with ScanObjectInfo records, the shape JniUtil.getWXMedia returns.
 */
package com.tencent.picscanner;

public class WXMediaWrapper {
    public String[] mChangeFolders;
    public ScanObjectInfo[] mWXMedias;
}
