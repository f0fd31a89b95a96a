/*
 * Downloads effect resource files into the gif resource directory, checks each against its
 * expected digest, and turns a ready file into bitmaps for a caller. loadEffectBitmaps runs
 * downloadEffectFile on a pool thread. When that returns 0, it decodes either every GIF frame or
 * one still image and passes the list to the callback. getEffectMap reads effects from
 * GifEffectDao and falls back to the bundled raw default config, which is parsed through
 * EffectConfigParser and also stores font URLs in PrefStore. Both paths update EffectInfo objects
 * in place (srcPath, rowId, childIds).
 */
package com.tencent.gallerymanager.ui.main.drawman.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudconfig.configfile.drawman.DrawmanConfig;
import com.tencent.gallerymanager.database.GifEffectDao;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.drawman.font.FontConfig;
import com.tencent.gallerymanager.ui.view.gifview.GifDecodeListener;
import com.tencent.gallerymanager.ui.view.gifview.GifDecoder;
import com.tencent.gallerymanager.ui.view.gifview.GifFrame;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.CallableRequest;
import common.foundation.network.http.request.HttpRequestBuilder;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 缓存动图资源
 */
public class EffectCache {

    /**
     * onLoaded gets one bitmap for a still image or the decoded GIF frames; onError is called only
     * when the download step returns a non-zero code. The error and still-image calls run on the
     * pool worker thread, so UI work must be posted back.
     */
    public interface EffectBitmapCallback {
        void onLoaded(ArrayList<Bitmap> bitmaps);

        void onError();
    }

    /**
     * 下载动图
     */
    public static int downloadEffectFile(final EffectInfo effectInfo, boolean isSaveDB) {
        // Returns 0 when the file is ready and srcPath is set, -2 for an unsuccessful HTTP status,
        // -3 when storage lacks room, -5 when the length or digest check fails, -6 on any
        // exception during transfer and -7 for an empty path. The file is named by the expected
        // digest plus type, so srcSha ab12 with type gif gives ab12.gif.
        String path = StoragePaths.getGifResDir() + File.separator + effectInfo.srcSha + "." + effectInfo.fileType;
        if (TextUtils.isEmpty(path)) {
            return -7;
        }
        File dest = new File(path);
        // A cached file is reused without network access when its MD5 matches srcSha or when
        // srcSha is blank; a mismatching file is deleted and rewritten by the download below.
        if (dest.exists()) {
            if (!TextUtils.isEmpty(effectInfo.srcSha.trim()) && !effectInfo.srcSha.trim().equalsIgnoreCase(FileHashUtil.getFileMd5(dest))) {
                dest.delete();
            } else {
                effectInfo.srcPath = path;
                if (isSaveDB) {
                    GifEffectDao.getInstance(AppContextHolder.appContext).updateSrcPath(effectInfo);
                }
                return  0;
            }

        }

        Response response = null;
        InputStream input = null;
        OutputStream output = null;
        // code counts the bytes actually written and totalLen holds the declared Content-Length,
        // so the check after the transfer can detect a truncated body.
        byte[] data = new byte[8192];
        int count = 0;
        int code = 0;
        long totalLen = 0;
        try {
            HttpRequestBuilder builder = HttpClient.newBuilder();
            builder.url(effectInfo.srcUrl);
            // The builder is cast to CallableRequest so effectInfo can be attached as the request
            // tag; this relies on HttpClient.newBuilder returning that type.
            CallableRequest request = (CallableRequest) builder;
            request.tag(effectInfo);
            response = request.build().execute();
            if (response.isSuccessful()) {
                // OkHttp reports -1 when the length is unknown; such a download then fails the
                // totalLen == code check and returns -5.
                totalLen = response.body().contentLength();
                if (StorageUtil.hasEnoughSpace(totalLen)) {
                    input = new BufferedInputStream(response.body().byteStream());
                    output = new BufferedOutputStream(new FileOutputStream(dest, false));

                    while ((count = input.read(data)) != -1) {
                        code += count;
                        output.write(data, 0, count);
                    }
                } else {
                    return -3;
                }
            } else {
                return -2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -6;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            try {
                if (response != null && response.body() != null) {
                    response.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // 长度与内容校验不通过
        if (totalLen == 0 || !(totalLen == code && dest.exists() && FileHashUtil.getFileMd5(dest).equalsIgnoreCase(effectInfo.srcSha.trim()))) {
            return -5;
        }

        effectInfo.srcPath = path;
        if (isSaveDB) {
            GifEffectDao.getInstance(AppContextHolder.appContext).updateSrcPath(effectInfo);
        }
        return 0;
    }

    /**
     * While this is true, loadEffectBitmaps returns at once and calls neither callback.
     */
    private static boolean gifLoading;

    /**
     * 加载包含内置动图
     */
    public static void loadEffectBitmaps(final EffectInfo effectInfo, final EffectBitmapCallback callback) {
        if (gifLoading) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Passing true makes a fresh download persist srcPath through GifEffectDao, so
                // later loads from the database find the file.
                int code = downloadEffectFile(effectInfo, true);
                String codeInfo = "code:"+code;
                if (code == 0) {
                    final File file = new File(effectInfo.srcPath);
                    // isGif compares fileType to GIF ignoring case; any other type is decoded as a
                    // single still bitmap.
                    if (effectInfo.isGif()) {
                        final GifDecoder decoder = new GifDecoder();
                        try {
                            decoder.decode(new FileInputStream(file), new GifDecodeListener() {
                                @Override
                                public void onDecoded(boolean isSuccessful, int gifFrameInterval) {
                                    // Frames are delivered only for a successful decode that
                                    // reports an interval of -1; any other report sends nothing to
                                    // the callback.
                                    if (isSuccessful && gifFrameInterval == -1) {

                                        int size = decoder.getFrameCount();
                                        ArrayList<Bitmap> bitmaps = new ArrayList<>();
                                        // Null frames are skipped, so the list may hold fewer
                                        // bitmaps than getFrameCount reports.
                                        for (int i = 0; i < size; i++) {
                                            GifFrame frame = decoder.getFrame(i);
                                            if (frame != null) {
                                                bitmaps.add(frame.bitmap);
                                            }
                                        }
                                        if (callback != null) {
                                            callback.onLoaded(bitmaps);
                                        }
                                        decoder.release();
                                    }
                                }
                            });
                            decoder.start();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ArrayList<Bitmap> bitmaps = new ArrayList<>();
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                            // BitmapFactory.decodeStream returns null for data it cannot decode,
                            // so the list can then hold one null entry.
                            bitmaps.add(BitmapFactory.decodeStream(fis));
                            if (callback != null) {
                                callback.onLoaded(bitmaps);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fis != null) {
                                    fis.close();
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        });
    }

    /**
     * Database effects win whenever the DAO returns a non-empty map. Otherwise the bundled
     * defaults are parsed, which yields null if reading the raw resource fails.
     */
    public static Map<Integer, EffectInfo> getEffectMap() {
        Map<Integer, EffectInfo> map = GifEffectDao.getInstance(AppContextHolder.appContext).loadAllEffects();
        if (map != null && map.size() > 0) {
            return map;
        } else {
            return loadDefaultEffects();
        }
    }

    /**
     * The raw resource is read line by line and the lines are joined with no separator; JSON
     * tolerates this because line breaks between tokens are only whitespace.
     */
    private static Map<Integer, EffectInfo> loadDefaultEffects() {
        InputStream in = null;
        BufferedReader br = null;
        try {
            in = AppContextHolder.appContext.getResources().openRawResource(R.raw.gif_effect_default);
            br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            StringBuilder strBuffer = new StringBuilder();
            while ((line = br.readLine()) != null) {
                strBuffer.append(line);
            }
            DrawmanConfig config = new DrawmanConfig();
            EffectConfigParser.parseConfig(config, strBuffer.toString());

            saveFontUrls(config);

            // rowId takes the list index, so the first default effect gets 0, the second 1, and so
            // on; children keep their default rowId.
            for (int i = 0; i < config.drawmanList.size(); i++) {
                config.drawmanList.get(i).rowId = i;
            }
            // The map is flat: top-level effects and their children are keyed side by side by
            // effectId, and each package also records its children's ids in childIds. A repeated
            // effectId replaces the earlier entry.
            Map<Integer, EffectInfo> infoArrayList = new HashMap<>();
            for (EffectInfo info : config.drawmanList) {
                infoArrayList.put(info.effectId, info);
                if (info.children != null && info.children.size() > 0) {
                    List<Integer> childEffectIds = new ArrayList<>();
                    for (EffectInfo child : info.children) {
                        infoArrayList.put(child.effectId, child);
                        childEffectIds.add(child.effectId);
                    }
                    info.childIds = childEffectIds;
                }
            }
            return infoArrayList;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Stores the download URL and expected digest of two fonts under fixed PrefStore keys. A
     * config without a styleMap leaves the stored values untouched.
     */
    public static void saveFontUrls(DrawmanConfig config) {
        if (config.styleMap != null) {
            PrefStore.getInstance().putStringValue("G_E_F_U_F_L", config.styleMap.get(FontConfig.FontType.FANGZHENG_LANDA_BLOD).srcUrl);
            PrefStore.getInstance().putStringValue("G_E_F_U_F_L_S", config.styleMap.get(FontConfig.FontType.FANGZHENG_LANDA_BLOD).srcSha);

            PrefStore.getInstance().putStringValue("G_E_F_U_H_W", config.styleMap.get(FontConfig.FontType.HUAKANG_WAWATI).srcUrl);
            PrefStore.getInstance().putStringValue("G_E_F_U_H_W_S", config.styleMap.get(FontConfig.FontType.HUAKANG_WAWATI).srcSha);
        }
    }
}
