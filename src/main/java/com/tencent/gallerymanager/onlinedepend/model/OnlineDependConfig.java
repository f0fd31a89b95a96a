/*
 * Serializable record of one module's downloadable dependency: its version, archive URL, zip
 * checksum and file list.
 */
package com.tencent.gallerymanager.onlinedepend.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OnlineDependConfig implements Serializable {

    private static final long serialVersionUID = 2L;
    public String mModule;
    public int mVersion;
    public String mUrl;
    public String mZipMD5;
    public ArrayList<OnlineDependFileInfo> mFileList;
    /**
     * Defaults to -1 when no project version is set.
     */
    public int mProjectVersion = -1;
}
