/*
 * Keeps photo-template assets (border part images and sticker images) as files under an
 * app-private "template" directory, downloads the missing ones through Glide, and reports counts
 * to a ProgressListener. Each border has its own "<id>.bor" subdirectory of
 * "<index>_<md5(url)>.part" files, and stickers are "<id>_<md5(url)>.sti" files in the base
 * directory, so whether a file exists is the readiness test. Downloads run on a ThreadPoolManager
 * worker that starts one Glide request per asset, counts completions with a CountDownLatch, and
 * waits up to three seconds per asset before reporting. Cleanup methods list files on disk,
 * compare them with paths rebuilt from the model lists, and delete the files that don't match.
 */
package com.tencent.gallerymanager.business.phototemplate.cache;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.e.comm.util.Md5Util;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.phototemplate.model.BorderInfo;
import com.tencent.gallerymanager.business.phototemplate.model.BorderPart;
import com.tencent.gallerymanager.business.phototemplate.model.StickerInfo;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TemplateFileCache {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile TemplateFileCache instance = null;

    /**
     * Set once in the constructor to an absolute path, so paths built from it compare equal as
     * strings to File.getAbsolutePath() in the cleanup scans.
     */
    private String basePath = "";

    /**
     * private constructor
     */
    private TemplateFileCache() {
        // Reads AppContextHolder.context directly, so the singleton must not be created before
        // that context is set.
        File file = new File(AppContextHolder.context.getFilesDir(), "template");
        if (!file.exists()) {
            file.mkdirs();
        }
        basePath = file.getAbsolutePath();
    }

    /**
     * 构造文件名
     * 不允许外部构造
     *
     * @param id
     * @param url
     * @return
     */
    private String buildStiName(long id, String url) {
        // Keys the file by both id and url hash, so a new url for the same sticker id gives a new
        // file and leaves the old one to cleanStickerFiles; for example, id 42 gives
        // "42_<hash>.sti".
        return id + "_" + Md5Util.encode(url) + ".sti";
    }

    /**
     * 获取图片路径
     * 不允许外部构造
     *
     * @return
     */
    private String getStiPath(long id, String url) {
        // 文件名
        String stiName = buildStiName(id, url);
        // 文件路径
        return basePath + File.separator + stiName;
    }

    /**
     * 清除不在边框数据中的文件
     *
     * @param borderInfo
     */
    private void cleanBorderFiles(BorderInfo borderInfo) {
        if (borderInfo == null) {
            return;
        }

        File borderDirFile = new File(getBorderDir(borderInfo.borderId));
        if (!borderDirFile.exists() || !borderDirFile.isDirectory()) {
            return;
        }

        File[] files = borderDirFile.listFiles();

        List<BorderPart> parts = borderInfo.parts;

        // The per-file scan runs only when the number of files differs from the number of parts;
        // equal counts leave the directory untouched.
        if (files != null && parts != null && files.length != parts.size()) {
            for (File file : files) {

                boolean isIncludedInDB = false;
                for (BorderPart part : parts) {
                    // A file is kept only if its absolute path equals the path rebuilt from some
                    // part's index and url.
                    if (buildPartPath(borderInfo.borderId, part.index, part.urlString).equals(file.getAbsolutePath())) {
                        isIncludedInDB = true;
                        break;
                    }
                }

                if (!isIncludedInDB) {
                    file.delete();
                }

            }
        } else if (parts == null || parts.isEmpty()) {
            if (files != null && files.length > 0) {
                for (File file : files) {
                    file.delete();
                }

                new File(getBorderDir(borderInfo.borderId)).delete();
            }
        }



    }

    /**
     * 参数检查,检查一个边框是否完整
     *
     * @param borderInfo
     * @return
     */
    private boolean isBorderReady(BorderInfo borderInfo) {
        // A null border, or one with no parts, counts as ready; otherwise the first part without a
        // file makes the result false.
        if (borderInfo != null) {
            List<BorderPart> parts = borderInfo.parts;
            if (parts != null && !parts.isEmpty()) {
                for (BorderPart part : parts) {
                    boolean exists = isPartExists(borderInfo.borderId, part.index, part.urlString);
                    if (!exists) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * 检查贴纸是否完整
     *
     * @param stickerList
     * @return
     */
    private boolean isStickersReady(List<StickerInfo> stickerList) {

        // A null or empty list counts as ready; the first sticker whose file is missing makes the
        // result false.
        if (stickerList != null && !stickerList.isEmpty()) {
            for (StickerInfo stickerInfo : stickerList) {
                boolean exists = isStickerExists(stickerInfo.id, stickerInfo.url);
                if (!exists) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 复制文件
     *
     * @param from
     * @param to
     */
    private void copyFile(File from, File to) {
        FileInputStream is = null;
        FileOutputStream fos = null;

        try {
            is = new FileInputStream(from);
            fos = new FileOutputStream(to);

            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written target so existence checks never treat a broken copy as a
            // downloaded asset.
            to.delete();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean deleteFile(String path) {
        // A missing file counts as a successful delete, and File.delete on a directory succeeds
        // only if it is empty.
        boolean delete = true;
        File file = new File(path);
        if (file.exists()) {
            delete = file.delete();
        }

        return delete;
    }

    /**
     * 下载文件的统一接口
     *
     * @param context
     * @param url
     * @param savePath
     */
    private void downloadFile(Context context, final String url, final String savePath, final ResultCallback callback) {
        File target = new File(savePath);
        // A file already at savePath short-circuits as success without any network request.
        if (target.exists()) {
            if (callback != null) {
                callback.onSuccess(url);
            }
            return;
        }

        // downloadOnly has Glide fetch the resource into its own disk cache and hand back that
        // File, which the listener then copies to savePath; the future from submit is not awaited,
        // so results arrive only through the callback.
        Glide.with(context)
                .downloadOnly()
                .load(url)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onFailure(url);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        File saveFile = new File(savePath);
                        // Checked again because the same path may have been written since the
                        // early check, and it is copied only if it is still absent.
                        if (!saveFile.exists()) {
                            TemplateFileCache.this.copyFile(resource, new File(savePath));
                        }

                        if (callback != null) {
                            // Success is decided by whether the file exists after the copy,
                            // because copyFile swallows its errors and deletes the target on
                            // failure.
                            if (saveFile.exists()) {
                                callback.onSuccess(url);
                            } else {
                                callback.onFailure(url);
                            }
                        }
                        return false;
                    }
                })
                .submit();
    }

    /**
     * 下载边框碎片
     *
     * @param context
     * @param borderId
     * @param borderPart
     * @param callback
     */
    private void downloadBorderPart(Context context, long borderId, BorderPart borderPart, final ResultCallback callback) {
        // A border id of 0 is treated as invalid; failure is still reported, with an empty url, so
        // a waiting latch is counted down.
        if (borderId == 0 || borderPart == null) {
            if (callback != null) {
                callback.onFailure("");
            }
            return;
        }

        // 如果文件存在, 直接返回
        if (isPartExists(borderId, borderPart.index, borderPart.urlString)) {
            if (callback != null) {
                callback.onSuccess(borderPart.urlString);
            }
            return;
        }

        // 创建边框文件夹
        File borderDir = new File(getBorderDir(borderId));
        // The border directory must exist before copying, because FileOutputStream does not create
        // parent directories.
        if (!borderDir.exists()) {
            borderDir.mkdirs();
        }

        // 下载
        String originUrl = borderPart.urlString;
        String url = originUrl;

        String savePath = buildPartPath(borderId, borderPart.index, url);
        downloadFile(context, url, savePath, callback);
    }

    /**
     * 下载贴纸
     *
     * @param context
     * @param stickerInfo
     * @param callback
     */
    private void downloadSticker(Context context, final StickerInfo stickerInfo, final ResultCallback callback) {
        // A null sticker still triggers onFailure so that a batch latch counts it.
        if (stickerInfo == null) {
            if (callback != null) {
                callback.onFailure("");
            }
            return;
        }

        // 如果文件存在, 直接返回
        if (isStickerExists(stickerInfo.id, stickerInfo.url)) {
            if (callback != null) {
                callback.onSuccess(stickerInfo.url);
            }
            return;
        }

        String url = stickerInfo.url;

        // 文件路径
        String stiPath = getStiPath(stickerInfo.id, url);
        downloadFile(context, url, stiPath, callback);

    }

    /**
     * 构造边框目录名
     *
     * @param id
     * @return
     */
    private String getBorderFileName(long id) {
        return id + ".bor";
    }

    /**
     * 构造路径
     *
     * @param id
     * @return
     */
    private String getBorderDir(long id) {
        // For example, id 7 gives basePath/7.bor, and part index 2 in it becomes
        // basePath/7.bor/2_<hash>.part.
        return basePath + File.separator + getBorderFileName(id);
    }

    private String buildPartFileName(int index, String urlString) {
        return index + "_" + Md5Util.encode(urlString) + ".part";
    }

    private String buildPartPath(long id, int index, String urlString) {
        return getBorderDir(id) + File.separator + buildPartFileName(index, urlString);
    }

    /**
     * Double-checked locking, so the lock is taken only while no instance exists yet.
     */
    public static TemplateFileCache getInstance() {
        if (instance == null) {
            synchronized (TemplateFileCache.class) {
                if (instance == null) {
                    instance = new TemplateFileCache();
                }
            }
        }

        return instance;
    }

    /**
     * 获取贴纸路径
     *
     * @param stickerInfo
     * @return
     */
    public String getStickerPath(StickerInfo stickerInfo) {
        // Returns the expected path whether or not the file has been downloaded, and an empty
        // string for null input.
        if (stickerInfo == null) {
            return "";
        }

        return getStiPath(stickerInfo.id, stickerInfo.url);
    }

    /**
     * 清除贴纸文件
     *
     * @param templateInfos
     */
    public void cleanStickerFiles(List<TemplateInfo> templateInfos) {
        // With no templates at all, the method returns without deleting anything.
        if (templateInfos == null || templateInfos.isEmpty()) {
            return;
        }

        // 1. 找出所有模板的贴纸
        List<StickerInfo> mSticker = new ArrayList<>();
        for (TemplateInfo templateInfo : templateInfos) {
            if (templateInfo.stickers != null) {
                // Stickers shared by several templates are added once per template, so duplicates
                // raise the count compared with the number of files below.
                mSticker.addAll(templateInfo.stickers);
            }
        }

        File file = new File(basePath);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        // Only ".sti" files are listed, so the border subdirectories in the same base directory
        // are never touched here.
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".sti")) {
                    return true;
                }
                return false;
            }
        });

        // As with borders, files are matched by absolute path only when the counts differ; if the
        // sticker count equals the file count, nothing is deleted.
        if (files != null && mSticker.size() != files.length) {
            for (File sticker : files) {
                boolean isIncludedInDB = false;
                for (StickerInfo stickerInfo : mSticker) {
                    if (getStiPath(stickerInfo.id, stickerInfo.url).equals(sticker.getAbsolutePath())) {
                        isIncludedInDB = true;
                        break;
                    }
                }

                if (!isIncludedInDB) {
                    sticker.delete();
                }
            }
        } else if (mSticker.isEmpty()) {
            if (files != null && files.length > 0) {
                for (File sticker : files) {
                    sticker.delete();
                }
            }
        }
    }

    /**
     * 检查一个模板是否完整
     *
     * @param groupInfo
     * @return
     */
    public boolean isGroupReady(TemplateInfo groupInfo) {
        // Null is not ready, but a template with no border parts and no stickers is ready, because
        // both helpers accept empty input.
        if (groupInfo == null) {
            return false;
        }

        BorderInfo borderInfo = groupInfo.border;
        if (!isBorderReady(borderInfo)) {
            return false;
        }

        if (!isStickersReady(groupInfo.stickers)) {
            return false;
        }

        return true;
    }

    /**
     * 判断边框碎片文件是否存在
     *
     * @param borderId
     * @param index
     * @param url
     * @return
     */
    public boolean isPartExists(long borderId, int index, String url) {
        String path = buildPartPath(borderId, index, url);
        File file = new File(path);
        return file.exists();
    }

    /**
     * 判断贴纸文件是否存在
     *
     * @param id
     * @param url
     * @return
     */
    public boolean isStickerExists(long id, String url) {
        String stiPath = getStiPath(id, url);
        return new File(stiPath).exists();
    }

    /**
     * 删除边框文件
     *
     * @param borderInfo
     */
    public void deleteBorderFiles(BorderInfo borderInfo) {
        if (borderInfo == null) {
            return;
        }

        // The parts are deleted before the directory because File.delete removes only an empty
        // directory; a border with no listed parts is skipped entirely, so its directory stays.
        if (borderInfo.parts != null && !borderInfo.parts.isEmpty()) {
            for (BorderPart part : borderInfo.parts) {
                String path = buildPartPath(borderInfo.borderId, part.index, part.urlString);
                deleteFile(path);
            }

            String path = getBorderDir(borderInfo.borderId);
            deleteFile(path);
        }
    }

    /**
     * 删除贴纸文件
     * @param stickerInfo
     */
    public void deleteStickerFile(StickerInfo stickerInfo) {
        if (stickerInfo != null) {
            String path = getStiPath(stickerInfo.id, stickerInfo.url);
            deleteFile(path);
        }
    }

    /**
     * 删除模板文件
     *
     * @param groupInfoList
     * @param deleteSticker
     */
    public void deleteGroups(ArrayList<TemplateInfo> groupInfoList, boolean deleteSticker) {
        if (groupInfoList == null || groupInfoList.isEmpty()) {
            return;
        }

        for (TemplateInfo groupInfo : groupInfoList) {
            deleteBorderFiles(groupInfo.border);
            if (deleteSticker && groupInfo.stickers != null && !groupInfo.stickers.isEmpty()) {
                for (StickerInfo stickerInfo : groupInfo.stickers) {
                    deleteStickerFile(stickerInfo);
                }
            }
        }

    }


    /**
     * 删除无用的资源
     *
     * @param deleteStickerInfos
     */
    public boolean deleteStickers(ArrayList<StickerInfo> deleteStickerInfos) {
        // The result is ANDed over all deletes, so a single failed delete makes it false; null
        // entries are skipped, and files already absent count as deleted.
        boolean deleteResult = true;
        // 删除贴纸
        if (deleteStickerInfos != null && !deleteStickerInfos.isEmpty()) {
            for (StickerInfo stickerInfo : deleteStickerInfos) {
                if (stickerInfo == null) {
                    continue;
                }
                boolean delete = deleteFile(getStiPath(stickerInfo.id, stickerInfo.url));
                deleteResult = deleteResult && delete;
            }
        }

        return deleteResult;
    }

    /**
     * 下载贴纸
     * @param context
     * @param stickerInfoList
     */
    public void downloadStickers(final Context context, final List<StickerInfo> stickerInfoList, final ProgressListener listener) {
        // An empty request reports (0, 0, 0), and a fully present list reports (n, n, 0) on the
        // calling thread without starting a worker.
        if (stickerInfoList == null || stickerInfoList.isEmpty()) {
            if (listener!= null) {
                listener.onProgress(0, 0, 0);
            }
            return;

        } else if (isStickersReady(stickerInfoList)) {
            if (listener != null) {
                int nSize = stickerInfoList.size();
                listener.onProgress(nSize, nSize, 0);
            }
            return;
        }

        // The worker iterates over a copy, so later changes to the caller's list don't affect it.
        final List<StickerInfo> stickerList = new ArrayList<>(stickerInfoList);

        // 磁盘空间不足时不下载
        if (!StorageUtil.hasEnoughSpace(0)) {
            return;
        }


        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                int stickerSize = stickerList.size();
                // Vectors are used because the callbacks run on Glide's threads while this worker
                // later reads the sizes.
                final Vector<String> successes = new Vector<>();
                final Vector<String> failures = new Vector<>();
                // One count per sticker; each path through downloadSticker ends in exactly one
                // callback call, which counts it down.
                final CountDownLatch latch = new CountDownLatch(stickerSize);
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(String url) {
                        successes.add(url);
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(String url) {
                        failures.add(url);
                        latch.countDown();
                    }
                };

                for (StickerInfo stickerInfo : stickerList) {
                    downloadSticker(context, stickerInfo, callback);
                }

                try {
                    // For example, four stickers allow up to 12 seconds; after a timeout the
                    // report carries the counts so far, so success plus fail can be less than
                    // total.
                    long timeout = stickerSize * 3;
                    latch.await(timeout, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onProgress(stickerSize, successes.size(), failures.size());
                }
            }
        }, "downloadStickers");
    }

    /**
     * 下载组
     *
     * @param context
     * @param groupInfo
     * @param listener
     */
    public void downloadGroup(final Context context, TemplateInfo groupInfo, final ProgressListener listener) {
        // A null template reports (0, -1, -1), which sets it apart from an empty template's (0, 0,
        // 0).
        if (groupInfo == null) {
            if (listener != null) {
                listener.onProgress(0, -1, -1);
            }
            return;
        }

        final BorderInfo border = groupInfo.border;
        final List<StickerInfo> stickers = groupInfo.stickers;

        if ((border == null || border.parts == null || border.parts.isEmpty())
                && (stickers == null || stickers.isEmpty())) {
            if (listener != null) {
                listener.onProgress(0, 0, 0);
            }
            return;
        } else if (isGroupReady(groupInfo)) {
            if (listener != null) {
                // For example, three border parts and two stickers report (5, 5, 0).
                int total = (border == null || border.parts == null ? 0 : border.parts.size()) + (stickers == null ? 0 : stickers.size());
                listener.onProgress(total, total, 0);
            }
            return;
        } else if (!StorageUtil.hasEnoughSpace(0)) {
            if (listener != null) {

                int total = (border == null || border.parts == null ? 0 : border.parts.size()) + (stickers == null ? 0 : stickers.size());
                listener.onProgress(total, 0, total);
            }
            ReportFacade.addIntParamValues(85182, 1000);
            return;
        }

        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                final Vector<String> successes = new Vector<>();
                final Vector<String> failures = new Vector<>();

                // parts
                List<BorderPart> parts = null;
                int total = 0;
                // Parts are downloaded and counted only when the border has a nonzero id; with id
                // 0 and no stickers, total is 0 and the latch wait returns at once.
                if (border != null && border.borderId != 0) {
                    parts = border.parts;
                    if (parts != null && !parts.isEmpty()) {
                        total = parts.size();
                    }
                }


                if (stickers != null && !stickers.isEmpty()) {
                    total += stickers.size();
                }


                final CountDownLatch latch = new CountDownLatch(total);

                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(String url) {
                        successes.add(url);
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(String url) {
                        failures.add(url);
                        // Report code 1003 is recorded for each failed asset.
                        ReportFacade.addIntParamValues(85182, 1003);
                        latch.countDown();
                    }
                };

                // 下载parts
                if (parts != null && !parts.isEmpty()) {
                    for (BorderPart part : parts) {
                        downloadBorderPart(context, border.borderId, part, callback);
                    }
                }

                // 下载贴纸
                if (stickers != null && !stickers.isEmpty()) {
                    for (StickerInfo stickerInfo : stickers) {
                        downloadSticker(context, stickerInfo, callback);
                    }
                }


                // 等待
                try {
                    // Three seconds per asset, the same budget as downloadStickers.
                    long timeout = total * 3;
                    latch.await(timeout, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 清理文件
                cleanBorderFiles(border);

                // Report code 1001 is recorded when every asset succeeded within the wait, and
                // 1002 when only some did; if none succeeded, only the per-failure 1003 codes are
                // recorded.
                if (total == successes.size()) {
                    ReportFacade.addIntParamValues(85182, 1001);
                } else {
                    if (successes.size() > 0) {
                        ReportFacade.addIntParamValues(85182, 1002);
                    }
                }

                if (listener != null) {
                    listener.onProgress(total, successes.size(), failures.size());
                }
            }
        }, "downloadBorderInfo");
    }

    /**
     * 获取碎片的路径
     * @param borderId
     * @param part
     * @return
     */
    public String getPartPath(long borderId, BorderPart part) {
        // Returns an empty string for a null part or a zero border id, the same cases
        // downloadBorderPart rejects.
        if (part == null) {
            return "";
        }

        if (borderId == 0) {
            return "";
        }

        return buildPartPath(borderId, part.index, part.urlString);
    }

    /**
     * In each download path here, exactly one of these methods is called per request, which the
     * latches depend on.
     */
    interface ResultCallback {
        void onSuccess(String url);
        void onFailure(String url);
    }

    /**
     * Total is the number of assets requested; success and fail can add up to less than total
     * after a timeout, and both are -1 for a null template.
     */
    public interface ProgressListener {
        void onProgress(int total, int success, int fail);
    }

}
