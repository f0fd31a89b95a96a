package com.tencent.gallerymanager.cloud.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * HEIC handling for downloaded cloud photos: recognises a HEIF/HEIC file by its ftyp box and, where
 * the platform decoder can read HEIF (Android 9 and later), converts it to a JPEG at the target path.
 */
public class CryptoHelper {

    private static final String[] HEIF_BRANDS = {"heic", "heix", "hevc", "hevx", "heim", "heis", "mif1", "msf1"};

    /** True when the platform's bitmap decoder reads HEIF. */
    public static boolean isHeicDecodeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** True when the file starts with an ISO-BMFF ftyp box whose major brand is a HEIF brand. */
    public static boolean isHeicFile(String path) {
        if (path == null) {
            return false;
        }
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(path)) {
            int read = 0;
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
        } catch (Exception e) {
            return false;
        }
        if (head[4] != 'f' || head[5] != 't' || head[6] != 'y' || head[7] != 'p') {
            return false;
        }
        String brand = new String(head, 8, 4);
        for (String b : HEIF_BRANDS) {
            if (b.equals(brand)) {
                return true;
            }
        }
        return false;
    }

    /** Decodes the HEIC file at src and writes it as a JPEG to dst; false when either step fails. */
    public static boolean decodeHeic(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(src);
            if (bitmap == null) {
                return false;
            }
            File out = new File(dst);
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (OutputStream os = new FileOutputStream(out)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
