/*
 * Uploads each picture of a moment to the server with one template id and waits for all replies
 * before reporting a single outcome to a FaceFusionCallback. The work runs as one pool task. That
 * task starts a FaceFusionRequest per content item without waiting between them, shrinking large
 * images first, and then blocks on a CountDownLatch sized to the list. Request listeners share
 * three one-element arrays with the task: a fail flag, the first error file path and the first
 * error message. Successful results are downloaded and attached to their ContentInfo, so callers
 * read results from the list they passed in.
 */
package com.tencent.gallerymanager.ui.main.moment.FaceFusion;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FaceFusionHelper {

    /**
     * A null item, a zero templateId, or a null or empty list fails at once with onFail(false, "")
     * on the caller's thread. Otherwise the method returns immediately and reports later from the
     * pool task. The callback may be null; results are then only written into the content items.
     */
    public static void startFaceFusion(TemplateConfigItem item, List<ContentInfo> contentList, FaceFusionCallback callback) {
        if (item == null || item.templateId == 0 || contentList == null || contentList.size() <= 0) {
            if (callback != null) {
                callback.onFail(false, "");
            }
            return;
        }
        final int templateId = item.templateId;
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                // There is one count per list entry, including skipped ones, so each entry must
                // count down exactly once. The -1 and 0 branches below do this, but any other
                // status leaves its count in place, and the wait then ends only by the 10-second
                // timeout. Example: with three items of which one is null, the null item drops the
                // count to two straight away.
                final CountDownLatch latch = new CountDownLatch(contentList.size());
                // One-element arrays let the anonymous listeners write values that this task reads
                // after the wait; only the first error path and the first error message are kept.
                final boolean[] hasFail = {false};
                final String[] failFilePath = {""};
                final String[] failMsg = {""};
                for (final ContentInfo content : contentList) {
                    // Entries without an image path are counted down but not marked as failures.
                    if (content == null || content.imageInfo == null || TextUtils.isEmpty(content.imageInfo.path)) {
                        latch.countDown();
                        continue;
                    }
                    ImageInfo imageInfo = content.imageInfo;
                    // The scaled copy takes its name from fileName, falling back to
                    // FileUtils.getFileName(path) when fileName is empty.
                    String originalName = TextUtils.isEmpty(imageInfo.fileName) ? FileUtils.getFileName(imageInfo.path) : imageInfo.fileName;
                    String log1 = "width:" + imageInfo.width + "| height:" + imageInfo.height + " | size:" + imageInfo.size;
                    // Example: a 1000x800 photo of 600,000 bytes is within both side limits but
                    // over 500*1000 bytes, so it is still scaled.
                    if (imageInfo.width > 1080 || imageInfo.height > 1080 || imageInfo.size > 500 * 1000) {
                        //宽高超过1080或文件超过500K时先缩放
                        long startTime = SystemClock.uptimeMillis();
                        // The copy is written to the face fusion directory as scaled_ plus the
                        // original name, with 1080 as the width and height limits. It is then
                        // reloaded with loadMetadata so the request sees the new size. tagIds are
                        // copied over because the request sends them.
                        String scaledFilePath = StoragePaths.getFaceFusionDir() + File.separator + "scaled_" + originalName;
                        ImageInfoUtils.saveThumbnail(imageInfo, 1080, 1080, scaledFilePath);
                        long endTime = SystemClock.uptimeMillis();
                        String log2 = "scale Time:" + (endTime - startTime);
                        ImageInfo scaledInfo = new ImageInfo();
                        scaledInfo.path = scaledFilePath;
                        scaledInfo.tagIds = imageInfo.tagIds;
                        ImageInfoUtils.loadMetadata(scaledInfo, true);
                        String log3 = "afterScale: width:" + scaledInfo.width + "| height:" + scaledInfo.height + " | size:" + scaledInfo.size;
                        imageInfo = scaledInfo;
                    }
                    // Each image gets a new request object, because FaceFusionRequest ignores
                    // submit while a call is in flight.
                    new FaceFusionRequest().submit(imageInfo, templateId, new FaceFusionRequest.Listener() {
                        @Override
                        public void onResult(int status, FaceFusionInfo faceFusionInfo) {
                            switch (status) {
                                // On failure, the first error image that downloads becomes
                                // failFilePath. When there is no errUrl, or a file is already
                                // kept, only the first non-empty message is kept. The flag is set
                                // and the count dropped even when faceFusionInfo is null.
                                case -1:
                                    if (faceFusionInfo != null) {
                                        if (TextUtils.isEmpty(faceFusionInfo.errUrl) || !TextUtils.isEmpty(failFilePath[0])) {
                                            if (!TextUtils.isEmpty(faceFusionInfo.msg) && TextUtils.isEmpty(failMsg[0])) {
                                                failMsg[0] = faceFusionInfo.msg;
                                            }
                                        } else {
                                            if (TextUtils.isEmpty(faceFusionInfo.errLocalPath)) {
                                                // Without a local path, the error image is named
                                                // error_ plus the current time in milliseconds.
                                                faceFusionInfo.errLocalPath = StoragePaths.getFaceFusionDir() + File.separator + "error_" + System.currentTimeMillis();
                                            }
                                            GalleryActionUtils.DownloadResult result = GalleryActionUtils.downloadFile(faceFusionInfo.errUrl, faceFusionInfo.errLocalPath);
                                            // A failed download leaves failFilePath empty, so a
                                            // later failure can still supply the file.
                                            if (result == GalleryActionUtils.DownloadResult.OK && TextUtils.isEmpty(failFilePath[0])) {
                                                failFilePath[0] = faceFusionInfo.errLocalPath;
                                            }
                                        }
                                    }
                                    hasFail[0] = true;
                                    latch.countDown();
                                    break;
                                // A success status still fails the batch when the reply has no url
                                // or its download fails. Only a completed download attaches the
                                // info to its content item.
                                case 0:
                                    if (faceFusionInfo != null && !TextUtils.isEmpty(faceFusionInfo.url)) {
                                        if (TextUtils.isEmpty(faceFusionInfo.localPath)) {
                                            // Without a local path, the result is named result_
                                            // plus the current time in milliseconds.
                                            faceFusionInfo.localPath = StoragePaths.getFaceFusionDir() + File.separator + "result_" + System.currentTimeMillis();
                                        }
                                        GalleryActionUtils.DownloadResult result = GalleryActionUtils.downloadFile(faceFusionInfo.url, faceFusionInfo.localPath);
                                        if (result == GalleryActionUtils.DownloadResult.OK) {
                                            content.faceFusionInfo = faceFusionInfo;
                                        } else {
                                            hasFail[0] = true;
                                        }
                                    } else {
                                        hasFail[0] = true;
                                    }
                                    latch.countDown();
                                    break;
                            }
                        }
                    });
                }
                boolean success = false;
                try {
                    // await returns false when 10 seconds pass before every count drops; an
                    // interrupt also leaves success false, and both are reported as a timeout.
                    success = latch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    if (success) {
                        // Reporting order: an existing error file wins, then the first message,
                        // then an empty message. onSuccess fires only when no entry set the fail
                        // flag, and skipped entries do not set it.
                        if (hasFail[0]) {
                            String log = "has fail: " + failFilePath[0] + "|" + failMsg[0];
                            File file;
                            if (!TextUtils.isEmpty(failFilePath[0]) && (file = new File(failFilePath[0])) != null && file.exists()) {
                                callback.onFailWithFile(false, failFilePath[0]);
                            } else if (!TextUtils.isEmpty(failMsg[0])) {
                                callback.onFail(false, failMsg[0]);
                            } else {
                                callback.onFail(false, "");
                            }
                        } else {
                            callback.onSuccess();
                        }
                    } else {
                        callback.onFail(true, "");
                    }
                }
            }
        }, "requestFaceFusion");
    }

}
