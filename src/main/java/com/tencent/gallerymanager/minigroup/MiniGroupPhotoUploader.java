/*
 * Uploads a batch of local photos to an album endpoint, optionally recompressing each one as a
 * JPEG first, and reports per-photo progress through a listener. uploadPhotos deals the photos out
 * in alternation to two handler threads, and each thread runs uploadPhoto on its queued tasks.
 * uploadPhoto builds a signed multipart request, records it in a map that cancelAllUploads and
 * release also use, and removes it when a response or error arrives. The same URL-signing helper
 * serves a blocking form POST that returns the raw JSON body. Static helpers build page paths for
 * ShareHelper.launchMiniProgram.
 */
package com.tencent.gallerymanager.minigroup;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;
import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.HttpRequestBuilder;
import common.foundation.network.http.builder.MultipartRequestBuilder;
import common.foundation.network.http.callback.ResponseCallback;
import common.foundation.network.http.download.DownloadRequest;
import com.tencent.gallerymanager.constants.AppUrls;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.filestream.HashUtils;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.v.statlog.StatReporter;
import com.tencent.gallerymanager.ui.main.account.login.AccountCache;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.share.ShareHelper;
import com.tencent.jpegenc.JpegFileCompressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class MiniGroupPhotoUploader {
    private static final String TAG = "a";

    /**
     * Two handler threads with separate queues, so compression and request setup for two photos
     * run side by side; even-indexed photos go to the first queue and odd-indexed photos to the
     * second.
     */
    private Handler firstHandler;
    private Handler secondHandler;
    private HandlerThread firstThread;
    private HandlerThread secondThread;

    private static MiniGroupPhotoUploader instance;
    /**
     * Maps each task whose request has been built to that request, so cancelAllUploads can cancel
     * it. Response callbacks change it from other threads, so every access synchronizes on the map
     * itself. UploadTask does not override equals, so keys compare by identity.
     */
    private HashMap<UploadTask, DownloadRequest> uploadingTasks;

    /**
     * One queued photo with its album, theme, compression flag and listener; uploadPhotos creates
     * a separate object per photo even when a batch shares album, theme and listener.
     */
    private class UploadTask {
        public AbsImageInfo imageInfo;
        public ProgressListener callback;
        public boolean needCompress;
        public String albumId, themeId;

        public UploadTask(AbsImageInfo imageInfo, String albumId, String themeId, boolean needCompress,
                ProgressListener listener) {
            this.imageInfo = imageInfo;
            this.albumId = albumId;
            this.themeId = themeId;
            callback = listener;
            this.needCompress = needCompress;
        }
    }

    private MiniGroupPhotoUploader() {
        firstThread = ThreadPoolManager.getInstance().newHandlerThread("mini_group_upload_photo");
        firstThread.start();
        // Only message code 1 carrying an UploadTask starts an upload; any other message is
        // ignored.
        firstHandler = new Handler(firstThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Object payload = msg.obj;
                    if (payload instanceof UploadTask) {
                        UploadTask task = (UploadTask) payload;
                        if (task != null) {
                            uploadPhoto(task);
                        }
                    }
                }
            }
        };

        // Shares the first thread's name but is a separate thread with its own looper and queue.
        secondThread = ThreadPoolManager.getInstance().newHandlerThread("mini_group_upload_photo");
        secondThread.start();
        secondHandler = new Handler(secondThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Object payload = msg.obj;
                    if (payload instanceof UploadTask) {
                        UploadTask task = (UploadTask) payload;
                        if (task != null) {
                            uploadPhoto(task);
                        }
                    }
                }
            }
        };

        uploadingTasks = new HashMap<>();
    }

    /**
     * An empty list or empty albumId yields a single onProgress(null, -1). Null entries or entries
     * with an empty path are skipped without a callback, but they still take up an index in the
     * alternation. For example, [A, null, C] sends A (index 0) and C (index 2) both to the first
     * handler, and the second handler gets nothing.
     */
    public synchronized void uploadPhotos(List<AbsImageInfo> images, String albumId, String themeId,
            boolean needCompress, ProgressListener listener) {
        if ((images != null && !images.isEmpty()) && !TextUtils.isEmpty(albumId)) {
            for (int i = 0; i < images.size(); i++) {
                AbsImageInfo info = images.get(i);
                if (info != null && !TextUtils.isEmpty(info.path)) {
                    if (i % 2 == 0) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = new UploadTask(info, albumId, themeId, needCompress, listener);
                        firstHandler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = new UploadTask(info, albumId, themeId, needCompress, listener);
                        secondHandler.sendMessage(msg);
                    }
                }
            }
        } else {
            if (listener != null) {
                listener.onProgress(null, -1);
            }
        }
    }

    // 私有方法
    static String buildSignedUrl(String baseUrl) {
        // Appends unionId, openId, timestamp t and sign to the base URL, with values concatenated
        // as they are. sign is HashUtils.digest over unionId + "_" + openId + "_" + ext + now,
        // where ext and now are joined with no separator. For example, with unionId "u", openId
        // "o" and now 1000, the digest input is "u_o_" followed by ext and then "1000".
        String unionId = AccountCache.getInstance().getOpenIdValue();
        String openId = AccountCache.getInstance().getOpenId();
        // The same timestamp is both sent and signed, so each URL's signature is tied to the
        // moment it was built.
        long now = System.currentTimeMillis();
        String ext = "YOUR_SIGN_SECRET_";

        final String url = baseUrl + "?" + "unionId" + "=" + unionId + "&" + "openId" + "="
                + openId + "&" + "t" + "=" + now + "&" + "sign" + "="
                + HashUtils.digest(unionId + "_" + openId + "_" + ext + now);
        return url;
    }

    /**
     * Ensures the scratch directory for compressed copies exists under the external cache, with a
     * .nomedia marker so media scanners skip it. The result ends with a separator so callers can
     * append a file name. A failed mkdirs is not checked, and a failed createNewFile is only
     * printed.
     */
    private static String getTempCompressDir(Context context) {
        String appTempDirPath = StorageUtil.getExternalCacheDirectory(context).getAbsolutePath();
        String tempDirPath =
                appTempDirPath + File.separator + ".temp_compress_imgs";
        String noMediaFilePath = tempDirPath + File.separator + ".nomedia";
        File tempDirFile = new File(tempDirPath);
        File noMediaFile = new File(noMediaFilePath);
        if (!tempDirFile.exists()) {
            tempDirFile.mkdirs();
        }

        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempDirPath + File.separator;
    }

    /**
     * Naming by the hashCode of path plus albumId makes the same photo in the same album map to
     * the same file, which lets uploadPhoto reuse a leftover copy; other albums get other names.
     * The original extension is kept. A negative hash keeps its minus sign, giving names like
     * "-12345.jpg".
     */
    private String getCompressedPath(Context context, String path, String albumid) {
        String dir = getTempCompressDir(context);
        int hash = (path + albumid).hashCode();
        return dir + hash + FileUtils.getExtensionWithDot(path);
    }

    /**
     * Lazily creates the single instance; the constructor starts both handler threads on the first
     * call.
     */
    public static MiniGroupPhotoUploader getInstance() {
        if (instance == null) {
            instance = new MiniGroupPhotoUploader();
        }
        return instance;
    }

    /**
     * With no albumId the index page is opened; otherwise the timeline page is opened with albumId
     * as a query parameter.
     */
    public static void openTimelinePage(String albumId) {
        String path = "pages/index/index";
        if (!TextUtils.isEmpty(albumId)) {
            path = "pages/timeline/timeline?albumId=" + albumId;
        }
        ShareHelper.launchMiniProgram(path, "YOUR_TIMELINE_MINI_PROGRAM_ID", 0);
    }

    /**
     * Both ids are required, otherwise nothing is launched. The path carries the album, the given
     * uin and the signed-in account's uin.
     */
    public static void openAlbumPage(String albumId, String uin) {
        if (!TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(uin)) {
            String path = "pages/album/album?albumId=%s&UIN=%s&type=wechat&currentUIN=%s";
            long mUin = AccountInfoManager.getInstance().getUin();
            path = String.format(path, albumId, uin, mUin);
            String param = "path=" + path;
            ShareHelper.launchMiniProgram(path, "YOUR_ALBUM_MINI_PROGRAM_ID", 0);
        }
    }

    /**
     * Blocks on OkHttp's execute, so it must run off the main thread. Returns the body string on a
     * successful status, and null on any other status or on an IOException.
     */
    public static String requestMakeWorks(String albumId, ArrayList<Integer> tagIds, int privacy, int tid, int w,
            int h, String description, int photoCount, MusicDataManager.MusicUrlParams musicbeanSong) {
        String json = null;

        String url = AppUrls.LUBAN_URL + "/api/public/minigood/appMakeWorks";
        url = buildSignedUrl(url);
        // Builds a bracketed, comma-separated list, so tagIds [3, 7] becomes "[3,7]". A null or
        // empty list sends an empty string rather than "[]".
        StringBuilder tagIdsBuilder = new StringBuilder();
        if (tagIds != null && tagIds.size() > 0) {
            int count = tagIds.size();
            tagIdsBuilder.append("[");
            for (int i = 0; i < count; i++) {
                tagIdsBuilder.append(tagIds.get(i));
                if (i < count - 1) {
                    tagIdsBuilder.append(",");
                }
            }
            tagIdsBuilder.append("]");
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("albumId", albumId);
        builder.add("tagIds", tagIdsBuilder.toString());
        builder.add("privacy", String.valueOf(privacy));
        builder.add("title", "");
        builder.add("description", description);
        builder.add("avatarUrl", AccountCache.getInstance().getHeadUrl());
        builder.add("nickname", AccountCache.getInstance().getAccountName());
        builder.add("guid", String.valueOf(AccountProvider.getGuid()));
        builder.add("number", String.valueOf(photoCount));
        // tid is sent only when positive, and w and h only when both are positive.
        if (tid > 0) {
            builder.add("tid", String.valueOf(tid));
        }

        if (w > 0 && h > 0) {
            builder.add("w", String.valueOf(w));
            builder.add("h", String.valueOf(h));
        }

        // Null song fields become empty strings, except song_list_id, which becomes "-".
        if (musicbeanSong != null) {
            builder.add("song_id", musicbeanSong.itemId == null ? "" : musicbeanSong.itemId);
            builder.add("song_list_id", musicbeanSong.albumId == null ? "-" : musicbeanSong.albumId);
            builder.add("bitrate", musicbeanSong.subItemType == null ? "" : musicbeanSong.subItemType);
        }
        FormBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();
        String logMsg = "request: " + request.toString();
        Response response = null;
        long startTimeMillis = System.currentTimeMillis();
        try {
            response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute();
            logMsg = "response:" + response.toString();
            // The reported code stays 0 on success and holds the HTTP status otherwise. An
            // IOException is reported with code 1 and the exception's class name.
            int code = 0;
            if (!response.isSuccessful()) {
                code = response.code();
            }
            StatReporter.reportRequestStory("requestAppMakeWorks", 0, 0, code, "",
                    System.currentTimeMillis() - startTimeMillis);

            if (response.isSuccessful()) {
                json = response.body().string();
                logMsg = "result" + json;
            }
        } catch (IOException e) {
            e.printStackTrace();
            StatReporter.reportRequestStory("requestAppMakeWorks", 0, 0, 1, e.getClass().getName(),
                    System.currentTimeMillis() - startTimeMillis);
        } finally {
            // Closing the response releases its connection; any error while closing is swallowed.
            try {
                if (response != null && response.body() != null) {
                    response.close();
                }
            } catch (Exception e) {
            }
        }
        return json;
    }

    // 上传照片
    private void uploadPhoto(UploadTask uploadTask) {
        // Runs on one of the two handler threads. A missing path or a missing file reports -1 and
        // stops before any request is built.
        AbsImageInfo imageInfo = uploadTask.imageInfo;
        String albumId = uploadTask.albumId;
        String themeId = uploadTask.themeId;
        ProgressListener callback = uploadTask.callback;
        if (imageInfo == null || TextUtils.isEmpty(imageInfo.path)) {
            if (callback != null) {
                callback.onProgress(imageInfo, -1);
            }
            return;
        }

        File imageFile = new File(imageInfo.path);
        if (!imageFile.exists()) {
            if (callback != null) {
                callback.onProgress(imageInfo, -1);
            }
            return;
        }

        // Set only when imageFile points at the compressed copy, so that copy is deleted once the
        // upload ends; the original photo is never deleted.
        boolean needDeleteCompress = false;
        if (uploadTask.needCompress) {
            String compressDstPath = getCompressedPath(AppContextHolder.appContext, imageInfo.path, albumId);
            File file = new File(compressDstPath);
            boolean compressSuc = false;
            // A non-empty compressed file left from an earlier attempt is reused and compression
            // is skipped.
            if (file.exists() && file.length() > 0) {
                compressSuc = true;
            } else {
                // Compresses into a .tmp file and renames it only after a non-empty result. This
                // keeps a partial file from sitting under the final name, where the reuse check
                // above would accept it. A stale .tmp file is deleted first.
                String tempPath = compressDstPath + ".tmp";
                File tempFile = new File(tempPath);
                tempFile.delete();
                // The quality argument is the value of CloudConfigReader.getAvOpenCount, passed
                // unchanged.
                int quality = CloudConfigReader.getAvOpenCount();
                boolean ret = JpegFileCompressor.compressJpeg(imageInfo.path, tempPath, quality);
                if (!ret || !tempFile.exists() || tempFile.length() <= 0) {
                    tempFile.delete();
                    String logMsg = "compress error path = " + imageInfo.path;
                } else {
                    compressSuc = tempFile.renameTo(file);
                }
            }

            // If compression or the rename fails, the original file is uploaded uncompressed
            // instead of the upload being aborted.
            if (compressSuc) {
                String logMsg = "compress success path = " + file.getPath();
                imageFile = file;
                needDeleteCompress = true;
            }
        }

        String url = AppUrls.LUBAN_URL + "/api/public/small_circle/appUploadPhoto";
        url = buildSignedUrl(url);

        HttpRequestBuilder requestBuilder = HttpClient.newMultipartBuilder();
        requestBuilder.url(url);
        // The cast relies on newMultipartBuilder returning a MultipartRequestBuilder; otherwise it
        // throws ClassCastException.
        MultipartRequestBuilder multipartBuilder = (MultipartRequestBuilder) requestBuilder;
        multipartBuilder.addFile("image", imageFile.getName(), imageFile);
        multipartBuilder.addParam("albumId", albumId);
        multipartBuilder.addParam("themeId", themeId);

        // Effectively final copies so the anonymous callback can capture them.
        boolean finalNeedDeleteCompress = needDeleteCompress;
        File finalImageFile = imageFile;
        ResponseCallback respCallback = new ResponseCallback() {
            public Response passThrough(Response response, int id) {
                return response;
            }

            @Override
            public void onResponse(Object response, int id) {
                handleResponse((Response) response, id);
            }

            public void handleResponse(Response response, int id) {
                String logMsg = "response: " + response;
                if (response != null) {
                    response.toString();
                }

                // The outcome depends only on the HTTP status; the body is read only to build a
                // log string, and errors while reading it do not change the result.
                boolean success = true;
                String json = null;
                if (response == null || !response.isSuccessful()) {
                    success = false;
                } else {
                    if (response != null) {
                        try {
                            json = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    String resultMsg = "result: " + json;
                }

                if (success) {
                    if (callback != null) {
                        callback.onProgress(imageInfo, 1);
                    }

                    // The task leaves the map on both outcomes, so cancelAllUploads only sees
                    // requests still waiting for a callback.
                    synchronized (uploadingTasks) {
                        uploadingTasks.remove(uploadTask);
                    }
                } else {
                    if (callback != null) {
                        callback.onProgress(imageInfo, -1);
                    }

                    synchronized (uploadingTasks) {
                        uploadingTasks.remove(uploadTask);
                    }
                }

                if (finalNeedDeleteCompress) {
                    finalImageFile.delete();
                }
            }

            @Override
            public Object parseNetworkResponse(Response response, int id) {
                passThrough(response, id);
                return response;
            }

            @Override
            public void inProgress(float progress, long total, long leftTime, int id) {
                if (callback != null) {
                    callback.onProgress(imageInfo, progress);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id, int errorCode) {
                String logMsg = "errorCode:" + id + " | " + "Exception:" + e.toString();
                if (callback != null) {
                    callback.onProgress(imageInfo, -1);
                }

                synchronized (uploadingTasks) {
                    uploadingTasks.remove(uploadTask);
                }

                if (finalNeedDeleteCompress) {
                    finalImageFile.delete();
                }
            }
        };
        // The request is registered before execute, so a cancel issued once execution has begun
        // can find it.
        DownloadRequest downloadRequest = multipartBuilder.build();
        synchronized (uploadingTasks) {
            uploadingTasks.put(uploadTask, downloadRequest);
        }
        downloadRequest.execute(respCallback);
    }

    public synchronized void cancelAllUploads() {
        // Dropping queued messages discards tasks that have not started, without calling their
        // listeners. Requests already registered are then cancelled below.
        if (firstHandler.hasMessages(1)) {
            firstHandler.removeMessages(1);
        }
        if (secondHandler.hasMessages(1)) {
            secondHandler.removeMessages(1);
        }

        synchronized (uploadingTasks) {
            if (uploadingTasks.isEmpty()) {
                return;
            }
            for (DownloadRequest downloadRequest : uploadingTasks.values()) {
                if (downloadRequest != null && !downloadRequest.isCanceled()) {
                    downloadRequest.cancel();
                }
            }
            uploadingTasks.clear();
        }
    }

    /**
     * Drops queued tasks, quits both loopers and clears the map. In-flight requests are not
     * cancelled here; cancelAllUploads does that. Nulling instance makes the next getInstance
     * build a new uploader with fresh threads.
     */
    public void release() {
        firstHandler.removeMessages(1);
        firstThread.quit();
        secondHandler.removeMessages(1);
        secondThread.quit();
        synchronized (uploadingTasks) {
            if (uploadingTasks != null) {
                uploadingTasks.clear();
            }
        }
        instance = null;
    }

    /**
     * progress is -1 on failure, 1 on success and otherwise the value from inProgress. imageInfo
     * is null only when a whole batch is rejected.
     */
    public interface ProgressListener {
        void onProgress(AbsImageInfo imageInfo, float progress);
    }
}
