// Stand-in for the TMF push SDK's jar check before loading (com.tencent.tmf.push.util.tools.ApkVerifier): 0 when the file is a readable archive.
package com.tencent.tmf.push.util.tools;

import android.content.Context;

import java.io.File;
import java.util.zip.ZipFile;

public class ApkVerifier {
    public static final int OK = 0;
    public static final int ERR_MISSING = -1;
    public static final int ERR_BROKEN = -2;

    public static int verify(Context context, File file) {
        if (file == null || !file.isFile()) {
            return ERR_MISSING;
        }
        try (ZipFile zip = new ZipFile(file)) {
            return zip.size() > 0 ? OK : ERR_BROKEN;
        } catch (Exception e) {
            return ERR_BROKEN;
        }
    }
}
