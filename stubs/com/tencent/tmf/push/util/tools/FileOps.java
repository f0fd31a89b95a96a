// Stand-in for the TMF push SDK's file helper (com.tencent.tmf.push.util.tools.FileOps).
package com.tencent.tmf.push.util.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOps {
    /** Copies src over the file at destPath; false when src is missing or the copy fails. */
    public static boolean copyFile(String destPath, File src) {
        if (destPath == null || src == null || !src.isFile()) {
            return false;
        }
        File dest = new File(destPath);
        if (dest.getAbsoluteFile().equals(src.getAbsoluteFile())) {
            return true;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
