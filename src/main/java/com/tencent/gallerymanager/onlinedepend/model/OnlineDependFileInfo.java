/*
 * Serializable entry naming one dependency file with its MD5 and path.
 */
package com.tencent.gallerymanager.onlinedepend.model;

import java.io.Serializable;

public class OnlineDependFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String mName;
    public String mMD5;
    public String mPath;
}
