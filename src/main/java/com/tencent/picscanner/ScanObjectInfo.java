/*
 * Plain record of a path, size, modification date and type code, with two folder-type constants.
 */
package com.tencent.picscanner;

public class ScanObjectInfo {
    public static final int HIDDEN_MEDIA_FOLDER_TYPE = 3;
    public static final int MEDIA_FOLDER_TYPE = 1;
    public String mFilePath;
    public long mFileSize;
    public long mModifyDate;
    public long mType;
}
