/*
 * Builds the share payload for a moment, as an H5 page or a mini program card, from a server JSON
 * reply. requestShareData uses the JSON it is given, or asks MiniGroupPhotoUploader for it when
 * none is given. It then checks the success flag and the code, reads the h5 or wx block, and loads
 * that block's picture through loadBitmap, which tries a local path before the remote URL. Both
 * results and failures come back as ShareServerInfo, and only malformed JSON leaves as an
 * exception.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view.sharedata;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.minigroup.MiniGroupPhotoUploader;
import com.tencent.gallerymanager.ui.main.moment.edit.view.share.ShareServerInfo;
import com.tencent.gallerymanager.ui.main.moment.edit.view.share.WXH5Info;
import com.tencent.gallerymanager.ui.main.moment.edit.view.share.WXXCXInfo;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager;

import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public final class  ShareDataObtainer {
    private static final String TAG = ShareDataObtainer.class.getSimpleName();
    /**
     * Sole instance, needed only because requestMinigroup is an instance method.
     */
    public static final ShareDataObtainer INSTANCE = new ShareDataObtainer();
    private ShareDataObtainer() {

    }

    private final String requestMinigroup(String albumID, ArrayList<Integer> tagIDs, int mainPage,
                                          int count, int width, int height, String hint, int memeCount, MusicDataManager.MusicUrlParams musicParams) {
        return MiniGroupPhotoUploader.requestMakeWorks(albumID, tagIDs, mainPage, count, width,
                height, hint, memeCount, musicParams);
    }

    /**
     * 获取分享数据（H5或小程序）
     */
    public static ShareServerInfo requestShareData(@Nullable String json, @NonNull String albumID,
                                                   @Nullable ArrayList<Integer> tagIDs,
                                                   int mainPage, @Nullable String thumb, int count,
                                                   int width, int height, @NonNull String hint,
                                                   int memeCount, MusicDataManager.MusicUrlParams musicParams, boolean isH5) {
        String data = json;
        // A non-empty json is used as is, and the uploader is asked only when json is null or
        // empty.
        if (json == null || json.length() == 0) {
            data = INSTANCE.requestMinigroup(albumID, tagIDs, mainPage, count, width, height, hint, memeCount, musicParams);
        }

        WXH5Info h5Info = null;
        WXXCXInfo wxxcxData;

        // An empty or null string at this point is reported as a failure with code -1 and no
        // payload.
        if (TextUtils.isEmpty(data)) {
            return new ShareServerInfo(false, -1, null, null, null);
        }

        JSONObject root;
        // Because of this, malformed JSON reaches the caller as an exception rather than as a
        // failed ShareServerInfo.
        try {
            root = new JSONObject(data);
        } catch (JSONException e) {
            // 受检异常不包装，原样抛出
            throw sneakyThrow(e);
        }
        boolean success = root.optBoolean("success");
        int code = root.optInt("code");
        // Both conditions must hold. For example, success true with code 3 returns the server's
        // own success and code with no payload. A missing code reads as 0, and a missing success
        // reads as false.
        if (!success || code != 0) {
            String logMsg = "requestData: success:" + success + " code:" + code;
            return new ShareServerInfo(success, code, null, null, null);
        }

        JSONObject dataObj = root.optJSONObject("data");
        // A valid reply without a data object is treated like an empty one, with success false and
        // code -1.
        if (dataObj == null) {
            return new ShareServerInfo(false, -1, null, null, null);
        }

        // Only the block that matches isH5 is read, so at most one of h5Info and wxxcxData ends up
        // non-null.
        JSONObject h5Data = dataObj.optJSONObject("h5");
        JSONObject wxData = dataObj.optJSONObject("wx");

        // 获取H5的信息
        if (h5Data != null && isH5) {
            // thumb goes in as the cache path and is tried first, so the local thumbnail wins over
            // the server icon. If both loads fail, the icon is null but the info is still built.
            Bitmap icon = loadBitmap(h5Data.optString("icon"), thumb);
            String url = h5Data.optString("url");
            String title = h5Data.optString("title");
            String description = h5Data.optString("subtitle");
            h5Info = new WXH5Info(url, title, description, icon);
        }
        wxxcxData = null;
        // 获取小程序的信息
        if (wxData != null && !isH5) {
            Bitmap image = loadBitmap(wxData.optString("imageUrl"), thumb);
            String url = wxData.optString("url");
            String title = wxData.optString("title");
            String originalId = wxData.optString("appid");
            wxxcxData = new WXXCXInfo(url, title, image, originalId);
        }

        String logMsg = "requestData: success:" + success + " root:" + root;

        // The raw reply string is returned together with the parsed parts.
        return new ShareServerInfo(success, code, h5Info, wxxcxData, data);
    }

    /**
     * Blocks on Future.get(). cachePath is tried first, and url only when that gives no bitmap.
     * Any exception loading url gives null.
     */
    public static Bitmap loadBitmap(@NonNull String url, String cachePath) {

        Future<Bitmap> target = null;

        // An empty cachePath skips straight to the url load.
        if (!TextUtils.isEmpty(cachePath)) {
            target = Glide.with(AppContextHolder.appContext).asBitmap()
                    .load(cachePath).submit();
        }

        Bitmap result = null;

        try {
            if (target != null) {
                try {
                    // Caught here so that a failed cache-path load still falls through to the url
                    // attempt.
                    result = target.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (null == result) {
                // The url load bypasses Glide's disk and memory caches, so each call fetches it
                // anew.
                target = Glide.with(AppContextHolder.appContext)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .load(url).submit();
                result = target.get();
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler lets a checked exception
     * pass undeclared. The cast is erased, so it never fails. The return type lets callers write
     * "throw sneakyThrow(e)", which marks that branch as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
