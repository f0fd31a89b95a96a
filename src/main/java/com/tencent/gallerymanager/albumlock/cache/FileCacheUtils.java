/*
 * Static file helpers for the lock cache. They derive base and image directories from
 * StoragePaths.getLockDir() and list a directory. They save a BitmapDrawable as PNG and load it
 * back, and read or write a single text line. Errors are caught and turned into null, "" or false
 * instead of being thrown.
 */
package com.tencent.gallerymanager.albumlock.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.gallerymanager.prefs.StoragePaths;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileCacheUtils {

    public static final String baseDir = StoragePaths.getLockDir();
    /**
     * imageDir lies inside baseDir, so listing baseDir also returns the "img" folder itself.
     */
    public static final String imageDir = StoragePaths.getLockDir() + "img" + File.separator;

    /**
     * 装载Drawable
     */
    public static Drawable loadDrawable(String path) {
        // A null path throws NullPointerException from the File constructor, which the IOException
        // handler does not catch.
        FileInputStream ins = null;
        Drawable d;
        try {
            ins = new FileInputStream(new File(path));
            // Returns null when the file cannot be opened, or when the stream cannot be decoded
            // into a Drawable.
            d = Drawable.createFromStream(ins, null);
        } catch (IOException e) {
            e.printStackTrace();
            d = null;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return d;
    }

    /**
     * 读取第一行内容
     */
    public static String readFirstLine(File path) {
        // Uses the platform default charset. It returns null for an empty file and "" when opening
        // or reading throws.
        try {
            InputStream instream = new FileInputStream(path);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            try {
                line = buffreader.readLine();
            } finally {
                buffreader.close();
                instream.close();//关闭输入流
            }
            return line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 列出文件
     */
    public static File[] listFiles2(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // File.listFiles gives null when the path is not a directory or cannot be read.
        return file.listFiles();
    }

    /**
     * 保存图片
     */
    public static boolean saveBitmap(String locPath, Drawable draw) {
        // Only BitmapDrawable is handled. Any other type, including null, returns false without
        // writing.
        if (draw instanceof BitmapDrawable) {
            BufferedOutputStream os = null;
            try {
                File dirFile = new File(imageDir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                File locFile = new File(imageDir + locPath);
                os = new BufferedOutputStream(new FileOutputStream(locFile));
                ((BitmapDrawable) draw).getBitmap().compress(Bitmap.CompressFormat.PNG, 80, os);
                // Flushes before returning true, and the stream is closed in finally whether or
                // not compress succeeds.
                os.flush();
                return true;
            } catch (Exception e) {
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * 写文本文件
     */
    public static void writeText(File file, String content) {
        try {
            // FileWriter truncates an existing file. A missing parent directory makes it throw,
            // and the error is printed, not rethrown.
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            try {
                bw.write(content);
            } finally {
                bw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
