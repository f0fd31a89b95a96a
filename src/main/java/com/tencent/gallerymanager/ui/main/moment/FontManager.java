/*
 * Keeps downloadable fonts in the GIF resource directory, naming each file by its expected MD5
 * digest plus ".ttf", so the file name doubles as its checksum. checkAndUpdateFonts runs on a
 * background pool and stops at once unless the network class is 1. It then checks all four font
 * types with needsUpdate, which deletes any file whose digest does not match, and if any type
 * needs work it runs updateAllFonts on the singleton. updateAllFonts uses the updating flag so
 * that only one pass runs at a time, and fetches each missing font with downloadFont, which
 * streams to a temp file in the same directory and renames it into place. loadTypeface and
 * getFontPath read that same path for callers.
 */
package com.tencent.gallerymanager.ui.main.moment;

import android.graphics.Typeface;
import android.text.TextUtils;

import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.CallableRequest;
import common.foundation.network.http.request.HttpRequestBuilder;
import app.storage.NetworkTypeUtil;
import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.drawman.font.FontConfig;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Response;

/**
 * 字体管理器
 */
public class FontManager {
    /**
     * Lazily created singleton; volatile so the double-checked lock in getInstance publishes a
     * fully constructed object.
     */
    private static volatile FontManager instance;
    /**
     * Set while updateAllFonts runs; a call that sees it true returns instead of starting a second
     * download pass.
     */
    private volatile boolean updating = false;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private FontManager() {}

    /**
     * 检查字体是否需要更新
     */
    public static boolean needsUpdate(FontConfig.FontType fontType) {
        // A file under this name is trusted only after its content digest is recomputed and
        // compared. Returns false only when the file exists and its MD5 matches
        // case-insensitively; a missing file returns true, and a mismatching file is deleted
        // first.
        String fontPath = StoragePaths.getGifResDir() + File.separator + getFontMd5(fontType) + ".ttf";
        if (!TextUtils.isEmpty(fontPath)) {
            File fontFile = new File(fontPath);
            if (fontFile.exists()) {
                if (getFontMd5(fontType).equalsIgnoreCase(FileHashUtil.getFileMd5(fontFile))) {
                    return false;
                } else {
                    try {
                        // Deleting matters because downloadFont skips the download whenever the
                        // target file already exists.
                        fontFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    /**
     * 下载字体文件
     */
    public static boolean downloadFont(FontConfig.FontType fontType) {
        String fontPath = StoragePaths.getGifResDir() + File.separator + getFontMd5(fontType) + ".ttf";
        if (!TextUtils.isEmpty(fontPath)) {
            File fontFile = new File(fontPath);
            // Downloads only when the file is absent and the network class is 1; every other case
            // goes to the else branch.
            if (!fontFile.exists() && NetworkTypeUtil.getNetworkClass(AppContextHolder.context) == 1) {
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                Response response = null;
                File tempFile = null;

                try {
                    // Created in the font directory so the later rename stays within one directory
                    // and a partly written file never appears under the final name.
                    tempFile = File.createTempFile("temp_", "tff", fontFile.getParentFile());

                    HttpRequestBuilder requestBuilder = HttpClient.newBuilder();
                    requestBuilder.url(getFontUrl(fontType));
                    HttpRequestBuilder request = (CallableRequest) requestBuilder;
                    request.setUrl(getFontUrl(fontType));
                    // Executes synchronously on the calling thread; within this class it is
                    // reached from the background pool.
                    response = ((CallableRequest) request).build().execute();

                    if (response.isSuccessful()) {
                        // Compares free space with the advertised content length before writing;
                        // returning here still runs the finally block, which closes the response
                        // and deletes the empty temp file.
                        if (!StorageUtil.hasEnoughSpace(response.body().contentLength())) {
                            return false;
                        }

                        in = new BufferedInputStream(response.body().byteStream());
                        out = new BufferedOutputStream(new FileOutputStream(tempFile));

                        byte[] buffer = new byte[8192];
                        int len = 0;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }

                        // Closed explicitly before the rename so buffered bytes are flushed;
                        // nulling it stops the finally block from closing it a second time.
                        out.close();
                        out = null;

                        // After a successful rename nothing remains at the temp path, so the
                        // cleanup's exists check skips deletion; a failed rename falls through to
                        // return false and the temp file is deleted.
                        boolean isDownloaded = tempFile.renameTo(fontFile);
                        if (isDownloaded) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every exit path, including the early returns, and wraps each close
                    // in its own try so that one failure does not skip the rest.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    }
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                    try {
                        if (response != null && response.body() != null) {
                            response.close();
                        }
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
            } else {
                // Reached when the file already exists or the network class is not 1; returns true
                // only when the file exists and its MD5 matches the expected digest, so with no
                // file it returns false.
                return (fontFile.exists() || NetworkTypeUtil.getNetworkClass(AppContextHolder.context) == 1)
                        && fontFile.exists() && getFontMd5(fontType).equalsIgnoreCase(FileHashUtil.getFileMd5(fontFile));
            }
        }
        // Reached after a non-successful response, a failed rename or a caught exception.
        return false;
    }

    /**
     * Expected MD5 for each font type; the value is both the file's base name and the checksum
     * that needsUpdate compares against. Types not listed give null.
     */
    private static String getFontMd5(FontConfig.FontType fontType) {
        switch (fontType) {
            case HUAKANG_WAWATI:
                return "79387275080c5f4549647e7e23b41cfb";
            case HANYI_RUNYUAN:
                return "dba3241d5f4564391fe17537d8b9d8aa";
            case FANGSONG:
                return "7e1ce9cdcc7600d65390fdb20435d409";
            case DIDOT:
                return "c2a17799fda7ad9f95adecd19154987a";
            default:
                return null;
        }
    }

    /**
     * 加载字体
     */
    public static Typeface loadTypeface(FontConfig.FontType fontType) {
        // Same path as getFontPath; only existence is checked, not the digest, and null is
        // returned when the file is missing or Typeface.createFromFile throws.
        String fontPath = StoragePaths.getGifResDir() + File.separator + getFontMd5(fontType) + ".ttf";
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).exists()) {
            try {
                return Typeface.createFromFile(fontPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取字体文件路径
     */
    public static String getFontPath(FontConfig.FontType fontType) {
        // Built the same way as in the other methods; the file may not exist yet.
        return StoragePaths.getGifResDir() + File.separator + getFontMd5(fontType) + ".ttf";
    }

    /**
     * 获取字体文件的下载URL
     */
    private static String getFontUrl(FontConfig.FontType fontType) {
        // Download source for each font type; types not listed give null.
        switch (fontType) {
            case HUAKANG_WAWATI:
                return "https://assets.example/fonts/kawayi.ttf";
            case HANYI_RUNYUAN:
                return "https://assets.example/fonts/hanyirunyuan.ttf";
            case FANGSONG:
                return "https://assets.example/fonts/changfeng.ttf";
            case DIDOT:
                return "https://assets.example/fonts/Didot.ttf";
            default:
                return null;
        }
    }

    /**
     * 单例获取实例
     */
    public static FontManager getInstance() {
        // The unsynchronized read avoids taking the lock once the instance exists; the second
        // check inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (FontManager.class) {
                if (instance == null) {
                    instance = new FontManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查并更新字体
     */
    public static void checkAndUpdateFonts() {
        // Hashing and downloading run on the shared pool, so the caller's thread does not wait for
        // them.
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                if (!(NetworkTypeUtil.getNetworkClass(AppContextHolder.context) == 1)) {
                    return;
                }
                // All four calls run without short-circuiting, so every mismatching file is
                // deleted before the update pass begins.
                boolean huakangUpdate = needsUpdate(FontConfig.FontType.HUAKANG_WAWATI);
                boolean hwsUpdate = needsUpdate(FontConfig.FontType.HANYI_RUNYUAN);
                boolean fzUpdate = needsUpdate(FontConfig.FontType.FANGSONG);
                boolean didotUpdate = needsUpdate(FontConfig.FontType.DIDOT);
                if (huakangUpdate || hwsUpdate || fzUpdate || didotUpdate) {
                    getInstance().updateAllFonts();
                }
            }
        });
    }

    /**
     * 更新所有字体
     */
    private void updateAllFonts() {
        // The check and set of updating happen under the lock so that only one caller proceeds;
        // the downloads themselves run outside it.
        synchronized (this) {
            if (updating) {
                return;
            }
            updating = true;
        }
        // Each type is checked again because files may have changed since checkAndUpdateFonts
        // looked; the result of each download is ignored.
        if (needsUpdate(FontConfig.FontType.HUAKANG_WAWATI)) {
            downloadFont(FontConfig.FontType.HUAKANG_WAWATI);
        }
        if (needsUpdate(FontConfig.FontType.HANYI_RUNYUAN)) {
            downloadFont(FontConfig.FontType.HANYI_RUNYUAN);
        }
        if (needsUpdate(FontConfig.FontType.FANGSONG)) {
            downloadFont(FontConfig.FontType.FANGSONG);
        }
        if (needsUpdate(FontConfig.FontType.DIDOT)) {
            downloadFont(FontConfig.FontType.DIDOT);
        }
        // Cleared so that a later checkAndUpdateFonts call can start another pass.
        updating = false;
    }
}
