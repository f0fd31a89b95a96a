package com.tencent.gallerymanager.cloudconfig.cloudcmd.business.scanpath;

import java.io.Serializable;

/**
 * 扫描路径
 */
public class ScanPath implements Serializable {

    /**
     * 扫描路径
     */
    public String mPath;
}
