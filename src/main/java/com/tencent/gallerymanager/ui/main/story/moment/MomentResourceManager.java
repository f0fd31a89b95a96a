/*
 * Gets story-album templates and effect resources onto disk, chooses the photos for a story, and
 * prepares a template's default music. Template requests go through downloadTemplate. It checks
 * the archive under the moment directory against zipMd5, then either finishes at once or hands the
 * unzip or download to a low-priority pool thread. It sets speedLevel and notifies the listeners
 * waiting on that item through a lock-guarded map. Resource requests follow a similar register,
 * fetch, unzip and notify path with a second map, and record each finished resource's md5 in
 * preferences so later calls can check it. Photo choices are cached per entry type in preferences.
 */
package com.tencent.gallerymanager.ui.main.story.moment;

import android.os.Message;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.FileUtil;
import com.tencent.gallerymanager.util.NetworkUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.business.story.picker.PhotoPicker;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.service.category.ImageListUtils;
import com.tencent.gallerymanager.ui.main.moment.LogUtil;
import com.tencent.gallerymanager.ui.main.moment.model.MomentResource;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDownloadResult;
import com.tencent.gallerymanager.ui.main.moment.music.MusicUtils;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateApplier;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils.DownloadResult;
import com.tencent.gallerymanager.util.NumberUtils;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.PrefsUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 故事相册模板资源管理调度和解析类

public class MomentResourceManager {

    /**
     * Single shared instance, built lazily by getInstance; volatile so a thread that sees it
     * non-null outside the lock also sees it fully built.
     */
    private static volatile MomentResourceManager instance = null;

    /**
     * Listeners waiting on each template, keyed by the item itself. An entry exists only from the
     * registration of a non-null listener until finishTemplateCallbacks removes it. All access is
     * synchronized on this map because pool threads register and finish here outside the instance
     * monitor.
     */
    private HashMap<TemplateConfigItem, Set<MomentMessageListener>> templateCallbacks = new HashMap<>();
    /**
     * Listeners waiting on each resource. An entry, even one with an empty set, marks a request in
     * progress. It is read and written without a lock, from downloadResource and from the pool
     * task that finishes the download.
     */
    private HashMap<MomentResource, Set<MomentMessageListener>> resourceCallbacks = new HashMap<>();

    /**
     * The unlocked first check keeps later calls lock-free; the second check inside the class lock
     * stops two racing first callers from each building an instance.
     */
    public static MomentResourceManager getInstance() {
        if (instance == null) {
            synchronized (MomentResourceManager.class) {
                if (instance == null) {
                    instance = new MomentResourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when an entry already existed, meaning an earlier request has not
     * finished; the new listener then joins that set. On a first request it creates the entry even
     * when execute is null and returns false, so the caller knows it must do the work itself. A
     * null resource is not registered and returns false.
     */
    private boolean registerResourceCallback(MomentResource templateConfigItem, MomentMessageListener execute) {
        if (templateConfigItem == null) {
            return false;
        }
        if (resourceCallbacks.containsKey(templateConfigItem)) {
            if (execute != null) {
                resourceCallbacks.get(templateConfigItem).add(execute);
            }
            return true;
        } else {
            Set<MomentMessageListener> executes = new HashSet<>();
            if (execute != null) {
                executes.add(execute);
            }
            resourceCallbacks.put(templateConfigItem, executes);
        }
        return false;
    }

    /**
     * Adds execute to the template's set, creating the set when it is absent or mapped to null. A
     * null listener registers nothing, so a request made without a listener leaves no entry for
     * hasPendingCallbacks to see.
     */
    private void registerTemplateCallback(TemplateConfigItem templateConfigItem, MomentMessageListener execute) {
        synchronized (templateCallbacks) {
            if (execute != null) {
                if (templateCallbacks.containsKey(templateConfigItem)) {
                    Set<MomentMessageListener> executes = templateCallbacks.get(templateConfigItem);
                    if (executes == null) {
                        executes = new HashSet<>();
                        templateCallbacks.put(templateConfigItem, executes);
                    }
                    executes.add(execute);
                } else {
                    Set<MomentMessageListener> executes = new HashSet<>();
                    executes.add(execute);
                    templateCallbacks.put(templateConfigItem, executes);
                }
            }
        }
    }

    /**
     * True while the template has registered listeners not yet finished; downloadTemplate checks
     * it before submitting an unzip or download task for the item.
     */
    private boolean hasPendingCallbacks(TemplateConfigItem templateConfigItem) {
        synchronized (templateCallbacks) {
            return templateCallbacks.containsKey(templateConfigItem);
        }
    }

    /**
     * Same protocol for resources, onSucceeded for success and onFailed otherwise. The entry is removed
     * first, so a later downloadResource call sees no pending task and starts its own download.
     */
    private void finishResourceCallbacks(MomentResource templateConfigItem) {
        Set<MomentMessageListener> runnables = resourceCallbacks.remove(templateConfigItem);
        if (runnables == null) {
            return;
        }
        for (MomentMessageListener execute : runnables) {
            if (execute != null) {
                // DONE is the only success; IDLE, which the no-network path leaves, and FAILED
                // both reach onFailed.
                if (templateConfigItem.status == MomentResource.STATUS_DONE) {
                    execute.onSucceeded(null);
                } else {
                    execute.onFailed(null);
                }
            }
        }
        runnables.clear();
    }

    /**
     * Listener protocol for templates: onSucceeded(null) means the template ended DOWNLOADED,
     * onFailed(null) means any other final state. The set is removed before the calls, so each
     * registered listener fires once and a later request starts a new set.
     */
    private void finishTemplateCallbacks(TemplateConfigItem templateConfigItem) {
        synchronized (templateCallbacks) {
            Set<MomentMessageListener> runnables = templateCallbacks.remove(templateConfigItem);
            if (runnables != null) {
                for (MomentMessageListener execute : runnables) {
                    if (execute != null) {
                        // speedLevel was set by the caller just before this call, so the listeners
                        // report the state the request ended in.
                        if (templateConfigItem.speedLevel == TemplateConfigItem.TYPE_SHORT_FOUR) {
                            execute.onSucceeded(null);
                        } else {
                            execute.onFailed(null);
                        }
                    }
                }
                runnables.clear();
            }
        }
    }

    /**
     * 获取模板id
     */
    public int parseTemplateId(String extra) {
        // Null, empty or non-JSON text, and JSON without a usable templateId, all give -1; for
        // example {"templateId":12} gives 12.
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                return jsonObject.optInt("templateId", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 判断模板是否下载
     *
     * @param config 模板配置
     * @return 是否下载
     */
    public static boolean isTemplateDownloaded(TemplateConfigItem config) {
        if (config != null) {
            // Checks only that the archive named by zipMd5 exists in the moment download folder.
            // Unlike downloadTemplate, it checks neither the archive's hash nor whether localDir
            // was unzipped.
            File zipDir = new File(StoragePaths.getMomentDir() + "download/" + config.zipMd5);
            return zipDir.exists();
        }
        return false;
    }

    /**
     * 下载模板，需要判断是否下载
     * 得到模板之后需要自动选择音乐
     *
     * @param item 模板
     */
    public synchronized short downloadTemplateAsync(final TemplateConfigItem item, MomentMessageListener listener) {
        // true means a successful unzip here is followed by default-music preparation on the pool
        // thread, and failing to get music ends as TYPE_SHORT_FIVE. A free-trial or already
        // unzipped template reports success without touching music.
        return downloadTemplate(item, listener, true);
    }

    /**
     * Blocks the calling thread with no timeout until one callback fires. onFailed maps to FAILED
     * and onSucceeded to DOWNLOADED. If the wait is interrupted first, NONE is returned. The method is
     * synchronized, so other synchronized download calls on this instance wait meanwhile.
     */
    public synchronized int downloadTemplateSync(final TemplateConfigItem item, boolean ensureMusic) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicInteger result = new AtomicInteger(TemplateConfigItem.TYPE_SHORT_ONE);
        // For a free, already unzipped or offline template, this listener runs on the calling
        // thread inside downloadTemplate, so the latch is already at zero when await is reached.
        downloadTemplate(item, new MomentMessageListener() {
            @Override
            public void onFailed(Message msg) {
                /**下载模板失败*/
                result.set(TemplateConfigItem.TYPE_SHORT_FIVE);
                latch.countDown();
            }

            @Override
            public void onSucceeded(Message msg) {
                /**成功下载模板*/
                result.set(TemplateConfigItem.TYPE_SHORT_FOUR);
                latch.countDown();
            }
        }, ensureMusic);
        try {
            // In the other cases this waits for the pool task's finishTemplateCallbacks after the
            // unzip or download.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result.get();
    }


    /**
     * The template's resource state now, without waiting: TYPE_SHORT_FOUR once it is unzipped and
     * ready, TYPE_SHORT_TWO while it is fetched or unzipped (started here when missing),
     * TYPE_SHORT_FIVE on failure. With ensureMusic the fetch also prepares the default music.
     */
    public synchronized short getResourceState(final TemplateConfigItem item, boolean ensureMusic) {
        return downloadTemplate(item, null, ensureMusic);
    }

    /**
     * 只下载模板，不准备默认音乐
     *
     * @param item 模板
     */
    public synchronized short downloadTemplateOnly(final TemplateConfigItem item, MomentMessageListener listener) {
        // false skips music, so success depends only on the archive being fetched, verified and
        // unzipped.
        return downloadTemplate(item, listener, false);
    }

    /**
     * Decides from local files what work the template needs, sets item.speedLevel and returns it.
     * A free-trial item, or a matching archive already unzipped, gives TYPE_SHORT_FOUR with
     * listeners notified before returning. A matching archive not yet unzipped, or a missing or
     * mismatched archive with network, gives TYPE_SHORT_TWO and moves the work to a pool thread. A
     * missing archive without network gives TYPE_SHORT_FIVE.
     */
    private short downloadTemplate(final TemplateConfigItem item, MomentMessageListener listener, boolean ensureMusic) {
        //判空
        if (item == null) {
            // A null item can't key templateCallbacks, so the listener is failed directly.
            if (listener != null) {
                listener.onFailed(null);
            }
            return TemplateConfigItem.TYPE_SHORT_FIVE;
        }

        //文件判断
        final File zipFile = new File(StoragePaths.getMomentDir() + "download/" + item.zipMd5);
        // localDir is where the unzipped template is expected; its existence is what marks the
        // template as unzipped.
        final File zipDir = new File(item.localDir);
        // Hashed before the branches, even for free-trial items, though only the archive branch
        // uses it.
        String md5 = FileHashUtil.getFileMd5(zipFile);
        //如果是自由模板，直接返回
        if (item.isFreeTrial) {
            //注册msg
            if (listener != null) {
                // Registered before finishing so this listener gets onSucceeded in the same
                // synchronous pass; free-trial templates skip every file check and go straight to
                // ensureItems.
                registerTemplateCallback(item, listener);
            }
            item.speedLevel = TemplateConfigItem.TYPE_SHORT_FOUR;
            TemplateApplier.ensureItems(item);
            finishTemplateCallbacks(item);
        } else if (zipFile.exists() && md5 != null && md5.equalsIgnoreCase(item.zipMd5.trim())) {
            //有zip文档
            if (!zipDir.exists()) {
                // TYPE_SHORT_TWO is set before the pending check, so a second caller during the
                // unzip also gets the in-progress state back.
                item.speedLevel = TemplateConfigItem.TYPE_SHORT_TWO;
                //已有进行中的任务时不再重复解压
                if (!hasPendingCallbacks(item)) {
                    //注册msg
                    if (listener != null) {
                        registerTemplateCallback(item, listener);
                    }
                    //解压文件
                    ThreadPoolManager.getInstance().submitLowPriority(new Runnable() {
                        @Override
                        public void run() {
                            // The archive is extracted into the moment directory, not into
                            // localDir; later calls treat the template as unzipped only if this
                            // extraction created localDir.
                            boolean b = FileUtils.unzipFile(zipFile, StoragePaths.getMomentDir());
                            if (b) {
                                // ensureItems runs only once extraction has succeeded.
                                item.speedLevel = TemplateConfigItem.TYPE_SHORT_FOUR;
                                TemplateApplier.ensureItems(item);
                                if (ensureMusic) {
                                    // Music preparation can wait on the network, so it runs here
                                    // on the pool thread; ensureDefaultMusicOnWorker throws if
                                    // reached on the main thread.
                                    boolean b1 = ensureDefaultMusicOnWorker(item);
                                    if (b1) {
                                        item.speedLevel = TemplateConfigItem.TYPE_SHORT_FOUR;
                                    } else {
                                        item.speedLevel = TemplateConfigItem.TYPE_SHORT_FIVE;
                                        if (zipDir.exists()) {
                                            // deleteOnExit only marks localDir for removal when
                                            // the VM exits, so the unzipped files stay for the
                                            // rest of this run.
                                            zipDir.deleteOnExit();
                                        }
                                    }
                                }
                            } else {
                                //解压失败
                                item.speedLevel = TemplateConfigItem.TYPE_SHORT_FIVE;
                                if (zipDir.exists()) {
                                    zipDir.deleteOnExit();
                                }
                            }
                            // Reached after each outcome handled above, so the listeners
                            // registered before the unzip hear back once.
                            finishTemplateCallbacks(item);
                        }
                    }, "moment_res_download_tmp_zip");
                }
            } else {
                //注册msg
                if (listener != null) {
                    // Already unzipped: listeners are finished on the caller's thread before
                    // returning.
                    registerTemplateCallback(item, listener);
                }
                item.speedLevel = TemplateConfigItem.TYPE_SHORT_FOUR;
                TemplateApplier.ensureItems(item);
                finishTemplateCallbacks(item);
            }
        } else {
            //删除
            if (zipDir.exists()) {
                // A missing or mismatched archive makes the unzipped folder stale. It is only
                // marked for removal at VM exit, and the deletion that uses, like File.delete,
                // removes a directory only when it is empty.
                zipDir.deleteOnExit();
            }
            //下载
            if (NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
                item.speedLevel = TemplateConfigItem.TYPE_SHORT_TWO;
                if (!hasPendingCallbacks(item)) {
                    ThreadPoolManager.getInstance().submitLowPriority(new Runnable() {
                        @Override
                        public void run() {
                            //注册msg
                            if (listener != null) {
                                // The listener is registered on the pool thread, before the
                                // download starts, and is finished by the call at the end of this
                                // task.
                                registerTemplateCallback(item, listener);
                            }
                            // The archive is written to zipFile, whose name is the expected
                            // zipMd5.
                            DownloadResult result = GalleryActionUtils.downloadFile(item.zipUrl, zipFile.getPath());
                            // matchesMd5 accepts any file when zipMd5 is empty. Otherwise the
                            // downloaded file must hash to zipMd5, ignoring case and spaces around
                            // the expected value, or the template fails without unzipping.
                            if (result == DownloadResult.OK && matchesMd5(zipFile, item.zipMd5)) {
                                //解压文件
                                boolean b = FileUtils.unzipFile(zipFile, StoragePaths.getMomentDir());
                                if (b) {
                                    item.speedLevel = TemplateConfigItem.TYPE_SHORT_FOUR;
                                    TemplateApplier.ensureItems(item);
                                    if (ensureMusic) {
                                        boolean b1 = ensureDefaultMusicOnWorker(item);
                                        if (b1) {
                                            item.speedLevel = TemplateConfigItem.TYPE_SHORT_FOUR;
                                        } else {
                                            item.speedLevel = TemplateConfigItem.TYPE_SHORT_FIVE;
                                            if (zipDir.exists()) {
                                                zipDir.deleteOnExit();
                                            }
                                        }
                                    }
                                } else {
                                    //解压失败
                                    item.speedLevel = TemplateConfigItem.TYPE_SHORT_FIVE;
                                    if (zipDir.exists()) {
                                        zipDir.deleteOnExit();
                                    }
                                }
                            } else {
                                // On a download error or checksum mismatch the archive file stays
                                // in place; the next call finds its md5 differs and downloads
                                // again.
                                item.speedLevel = TemplateConfigItem.TYPE_SHORT_FIVE;
                            }
                            finishTemplateCallbacks(item);
                        }
                    }, "download_moment_res");
                }
            } else {
                //注册msg
                if (listener != null) {
                    registerTemplateCallback(item, listener);
                }
                // Without network the call fails at once, and any waiting listeners get onFailed on
                // the caller's thread.
                item.speedLevel = TemplateConfigItem.TYPE_SHORT_FIVE;
                finishTemplateCallbacks(item);
            }
        }
        // In the pool-thread cases this reads the field after submission, so it is normally
        // TYPE_SHORT_TWO but can already hold the worker's result.
        return item.speedLevel;
    }

    /**
     * 下载动效图片
     */
    public void downloadResource(final MomentResource manager, MomentMessageListener execute) {
        // localPath is the resource's unzipped location; its existence is the first test of
        // whether the resource is ready.
        final File zipDir = new File(manager.localPath);
        // Registering first puts the listener in the set before any synchronous finish below, and
        // the return value tells whether an earlier request still owns the download.
        boolean hasPendingTask = registerResourceCallback(manager, execute);
        //判断文件是否存在
        if (zipDir.exists()) {
            /**有md5时与本地记录校验**/
            if (!TextUtils.isEmpty(manager.md5)) {
                // The md5 recorded after the last successful unzip of this resourceId, stored in
                // the moment_config preferences under resource_download_info_ plus the id.
                String md5 = PrefsUtil.getPrefs(AppContextHolder.appContext, "moment_config").getString("resource_download_info_" + manager.resourceId);
                //判断模板和本地记录md5是否一致
                if (!md5.equalsIgnoreCase(manager.md5)) {
                    manager.status = MomentResource.STATUS_IDLE;
                    //如果模板下载没在用，直接删除
                    if (!hasPendingTask) {
                        zipDir.deleteOnExit();
                    }
                } else {
                    manager.status = MomentResource.STATUS_DONE;
                }
            } else {
                // With no config md5 there is nothing to compare, so any existing folder counts as
                // done.
                manager.status = MomentResource.STATUS_DONE;
            }
        } else {
            manager.status = MomentResource.STATUS_IDLE;
        }
        //本地有文件 直接回调
        if (manager.status == MomentResource.STATUS_DONE) {
            //回调
            finishResourceCallbacks(manager);
        } else {
            // Reached only for a missing or outdated resource.
            boolean hasNetwork = NetworkUtils.isNetworkAvailable(AppContextHolder.appContext);
            if (hasNetwork) {
                //没有进行中的任务时开启下载
                if (!hasPendingTask) {
                    // Only the request that starts the task sets LOADING. A joining request leaves
                    // its listener in the set and returns, to be called when this task finishes.
                    manager.status = MomentResource.STATUS_LOADING;
                    ThreadPoolManager.getInstance().submitLowPriority(new Runnable() {
                        @Override
                        public void run() {
                            // Archives go in the resource directory's download folder, named from
                            // fileUrl through getFileNameWithoutExtension, and are extracted into
                            // the resource directory itself.
                            final File zipFile = new File(StoragePaths.getMomentResourceDir() + "download/" + FileUtils.getFileNameWithoutExtension(manager.fileUrl));
                            DownloadResult result = GalleryActionUtils.downloadFile(manager.fileUrl, zipFile.getPath());
                            if (result == DownloadResult.OK && matchesMd5(zipFile, manager.md5)) {
                                //解压文件
                                boolean b = FileUtils.unzipFile(zipFile, StoragePaths.getMomentResourceDir());
                                if (b) {
                                    manager.status = MomentResource.STATUS_DONE;
                                    //下载完成之后 更新md5值 缓存
                                    if (!TextUtils.isEmpty(manager.md5)) {
                                        // The md5 is recorded only after a successful unzip, and
                                        // that record is what lets the check above accept the
                                        // folder next time. With an empty md5 nothing is stored,
                                        // and the folder is accepted by its existence alone.
                                        PrefsUtil.getPrefs(AppContextHolder.appContext, "moment_config").putString("resource_download_info_" + manager.resourceId, manager.md5);
                                    }
                                } else {
                                    //解压失败
                                    manager.status = MomentResource.STATUS_FAILED;
                                    if (zipDir.exists()) {
                                        zipDir.deleteOnExit();
                                    }
                                }
                            } else {
                                //下载失败
                                manager.status = MomentResource.STATUS_FAILED;
                            }
                            //回调
                            finishResourceCallbacks(manager);
                        }
                    }, "moment_res_donwload_zip");
                }
            } else {
                // Offline: status is still IDLE, so every listener in the set, including those
                // waiting on an earlier request, gets onFailed now.
                finishResourceCallbacks(manager);
            }
        }
    }

    /**
     * 选取并获取要制作故事相册的照片
     *
     * @param sourceData 要显示的数据
     */
    public static List<ImageInfo> pickPhotosForStory(ArrayList<ImageInfo> sourceData) {
        // Null or empty input returns null, not an empty list.
        if (sourceData != null && sourceData.size() > 0) {
            // PhotoPicker makes the first selection; the rules below cap the result at 30 images.
            List<ImageInfo> pickList = new PhotoPicker().pick(sourceData);
            if (CollectionUtils.isCollectionEmpty(pickList)) {
                // When the picker chooses nothing, the first 30 source images, or all of them when
                // fewer, are appended to the picker's list and returned.
                if (sourceData.size() > 30) {
                    pickList.addAll(sourceData.subList(0, 30));
                } else {
                    pickList.addAll(sourceData);
                }
                return pickList;
            }

            // Up to nine picks are used unchanged.
            if (pickList.size() <= 9) {
                return pickList;
            } else if ((pickList.size() <= 31)) {
                //做筛选处理
                List<ImageInfo> imageInfos = new ArrayList<>();
                // Collects the picks for which ImageListUtils.isExcludedImage returns true; these
                // come first in the result.
                for (ImageInfo imageInfo : pickList) {
                    if (ImageListUtils.isExcludedImage(imageInfo)) {
                        imageInfos.add(imageInfo);
                    }
                }

                // Example: 20 picks with 3 flagged gives remain 6. The 3 are removed from
                // pickList, leaving 17, and 6 distinct random indices among those 17 are appended,
                // for 9 images in all.
                if (imageInfos.size() < 9) {
                    int remain = 9 - imageInfos.size();
                    if (imageInfos.size() > 0) {
                        pickList.removeAll(imageInfos);
                    }
                    int[] randomInt = NumberUtils.randomDistinctInts(0, pickList.size() - 1, remain);
                    for (int index : randomInt) {
                        imageInfos.add(pickList.get(index));
                    }
                    return imageInfos;
                } else {
                    // With nine or more flagged, the first nine of pickList are returned as a
                    // subList view of it, not taken from the flagged list.
                    return pickList.subList(0, 9);
                }
            } else {

                // Keeps 30 percent of the picks, truncated, within 9 to 30: 40 picks give 12, 50
                // give 15, and 200 give 60, which is capped to 30.
                int need = (int) (pickList.size() * 0.3F);
                if (need < 9) {
                    need = 9;
                } else if (need > 30) {
                    need = 30;
                }

                /** 产生指定个数的不重复随机数 */
                int[] randomInt = NumberUtils.randomDistinctInts(0, pickList.size() - 1, need);
                List<ImageInfo> images = new ArrayList<>();
                for (int i : randomInt) {
                    images.add(pickList.get(i));
                }
                return images;
            }
        }
        return null;
    }


    /**
     * 得到要制作故事相册的照片
     *
     * @param sourceData 要显示的数据
     */
    public static List<ImageInfo> getChosenPhotos(ArrayList<ImageInfo> sourceData, int whichEnterType) {
        // A null or empty source returns a new empty list.
        if (sourceData != null && sourceData.size() > 0) {
            // The selection works on a copy, so the caller's list is only read.
            ArrayList<ImageInfo> copy = new ArrayList<>(sourceData);
            List<ImageInfo> photoInfos = null;
            // The last selection for this entry type is a JSON array of image keys in the
            // story_moment_info preferences, under story_choose_photos_ plus whichEnterType. That
            // is how the same photos come back on the next call.
            JSONArray jsonArray = PrefsUtil.getPrefs(AppContextHolder.appContext, "story_moment_info").getJsonArray("story_choose_photos_" + whichEnterType);
            if (jsonArray != null && jsonArray.length() > 0) {
                // Maps each current image by key; with duplicate keys the later image wins.
                Map<String, ImageInfo> map = new HashMap<>();
                for (ImageInfo info : copy) {
                    map.put(info.getKey(), info);
                }
                photoInfos = new ArrayList<>();
                boolean isShouldChangePhotos = false;
                // Rebuilds the stored selection in its stored order. A single stored key missing
                // from the source, such as a deleted photo, makes the whole selection be picked
                // again rather than patched; an unreadable entry is only skipped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        String key = jsonArray.getString(i);
                        if (map.containsKey(key)) {
                            photoInfos.add(map.get(key));
                        } else {
                            isShouldChangePhotos = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The new pick replaces the stored key array, so the next call reuses it.
                if (isShouldChangePhotos) {
                    photoInfos = pickPhotosForStory(copy);
                    String[] arrs = new String[photoInfos.size()];
                    for (int i = 0, length = arrs.length; i < length; i++) {
                        arrs[i] = photoInfos.get(i).getKey();
                    }
                    JSONArray array = new JSONArray();
                    for (String s : arrs) {
                        array.put(s);
                    }
                    PrefsUtil.getPrefs(AppContextHolder.appContext, "story_moment_info").putJsonArray("story_choose_photos_" + whichEnterType, array);
                }
            } else {
                // Nothing stored yet: pick and persist in the same way.
                photoInfos = pickPhotosForStory(copy);
                String[] arrs = new String[photoInfos.size()];
                for (int i = 0, length = arrs.length; i < length; i++) {
                    arrs[i] = photoInfos.get(i).getKey();
                }
                JSONArray array = new JSONArray();
                for (String s : arrs) {
                    array.put(s);
                }
                PrefsUtil.getPrefs(AppContextHolder.appContext, "story_moment_info").putJsonArray("story_choose_photos_" + whichEnterType, array);
            }
            return photoInfos;
        }
        return new ArrayList<>();
    }

    /**
     * 把模板中的默认音乐移动到正确的地址
     */
    public static boolean copyMusicFromPackage(TemplateConfigItem templateConfigItem, MomentMusicInfo musicInfo) {
        // musicInfo.fileUrl is the local destination path, and the copy source is the template's
        // unzipped resource folder. A null track, empty fileUrl or null template returns false.
        boolean result = false;
        if (musicInfo != null && !TextUtils.isEmpty(musicInfo.fileUrl) && templateConfigItem != null) {
            // Already copied earlier: success without copying.
            if (FileUtils.fileExists(musicInfo.fileUrl)) {
                result = true;
            } else {
                // The package's track is looked for first as resource/music.mp3 under localDir,
                // then as resource/ plus musicInfo.name.
                String musicPath = templateConfigItem.localDir + File.separator + "resource" + "/music.mp3";
                if (FileUtils.fileExists(musicPath)) {
                    File file = new File(musicInfo.fileUrl);
                    // Only one missing folder level is made, with mkdir, and an empty destination
                    // file is created before copying.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdir();
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The result is whatever FileUtil.copyFile reports.
                    result = FileUtil.copyFile(musicPath, file.getPath());
                    LogUtil.logDebug("MomentMusic", "copy file result:" + result);
                } else if (!TextUtils.isEmpty(musicInfo.name)) {
                    String resourceMusicPath = templateConfigItem.localDir + File.separator + "resource" + File.separator + musicInfo.name;
                    if (FileUtils.fileExists(resourceMusicPath)) {
                        File file = new File(musicInfo.fileUrl);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdir();
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        result = FileUtil.copyFile(resourceMusicPath, file.getPath());
                        LogUtil.logDebug("MomentMusic", "copy file result:" + result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 准备默认音乐，先尝试主音乐，失败再尝试额外音乐
     *
     * @param templateConfigItem 模板
     * @return 是否可用
     */
    public boolean prepareDefaultMusic(final TemplateConfigItem templateConfigItem) {
        // songMusic is tried first and audioMusic only if it fails. Unlike
        // ensureDefaultMusicOnWorker there is no main-thread check, although an online track waits
        // on a latch for up to eight seconds per attempt.
        boolean result = makeDefaultMusic(templateConfigItem, false);
        if (!result) {
            result = makeDefaultMusic(templateConfigItem, true);
        }
        return result;
    }

    /**
     * 做下载默认音乐的实际操作
     *
     * @param templateConfigItem 模板
     * @param isExtra            是否是额外的
     * @return 是否可用
     */
    private boolean makeDefaultMusic(final TemplateConfigItem templateConfigItem, final boolean isExtra) {
        LogUtil.logDebug("MomentMusic", "makeDefaultMusicInner, isExtra:" + isExtra);
        //判空
        if (templateConfigItem == null) {
            LogUtil.logError("MomentMusic", "templateConfigItem is null!");
            return false;
        }
        // isExtra false uses songMusic, true uses audioMusic.
        final MomentMusicInfo musicInfo;
        if (!isExtra) {
            musicInfo = templateConfigItem.songMusic;
        } else {
            musicInfo = templateConfigItem.audioMusic;
        }
        if (musicInfo == null) {
            LogUtil.logDebug("MomentMusic", "defaultMusic is null!");
            return false;
        }
        // In this log the path label prints fileUrl, the local file, and the url label prints
        // path, the remote address; the rest of the method uses the two fields in the same way.
        StringBuilder builder = new StringBuilder();
        builder.append("musicInfo: [")
                .append("name").append(TextUtils.isEmpty(musicInfo.name) ?
                (TextUtils.isEmpty(musicInfo.name) ? "" : musicInfo.name) : musicInfo.name).append(";")
                .append("TMESongId:").append(TextUtils.isEmpty(musicInfo.musicId) ? "" : musicInfo.musicId).append(";")
                .append("id:").append(musicInfo.musicId).append(";")
                .append("path:").append(TextUtils.isEmpty(musicInfo.fileUrl) ? "" : musicInfo.fileUrl).append(";")
                .append("url:").append(TextUtils.isEmpty(musicInfo.path) ? "" : musicInfo.path).append(";")
                .append("]");
        LogUtil.logDebug("MomentMusic", builder.toString());

        // A track already on disk at fileUrl is ready, whatever its source.
        if (!TextUtils.isEmpty(musicInfo.fileUrl) && FileUtils.fileExists(musicInfo.fileUrl)) {
            LogUtil.logDebug("MomentMusic", "music file exists");
            return true;
        }
        //如果是TME，就返回
        if (musicInfo.isOnline() && !TextUtils.isEmpty(musicInfo.musicId)) {
            LogUtil.logDebug("MomentMusic", "start request TME music");
            final CountDownLatch latch = new CountDownLatch(1);
            final String songId = musicInfo.musicId;
            // result starts false and is set true only after a successful download, so a missing
            // or failed answer leaves it false.
            final AtomicBoolean result = new AtomicBoolean(false);
            MusicDataManager.SongUrlCallback callback = new MusicDataManager.SongUrlCallback(songId) {

                @Override
                public void onUrlReady(MusicDownloadResult musicDownloadResult) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("onCallBackMusicInfo: ");
                    if (musicDownloadResult == null) {
                        builder.append("musicInfo is null");
                    } else {
                        builder.append("musicInfo: [")
                                .append("url:").append(musicDownloadResult.url).append(";")
                                .append("songId:").append(musicDownloadResult.songId)
                                .append("]");
                    }
                    LogUtil.logDebug("MomentMusic", builder.toString());
                    // A null answer, an empty URL or an answer for another song id counts as
                    // failure, so a reply meant for another song can't fill this track.
                    if (musicDownloadResult == null || TextUtils.isEmpty(musicDownloadResult.url) || !TextUtils.equals(songId, musicDownloadResult.songId)) {
                        result.compareAndSet(true, false);
                        latch.countDown();
                    } else {
                        // path takes the remote URL, and the audition begin and end from the
                        // answer become the track's start and end times.
                        musicInfo.path = musicDownloadResult.url;
                        musicInfo.endTime = musicDownloadResult.auditionEnd;
                        musicInfo.startTime = musicDownloadResult.auditionBegin;
                        //构建缓存路径
                        if (TextUtils.isEmpty(musicInfo.fileUrl)) {
                            musicInfo.fileUrl = MusicUtils.getMusicDir(true) + musicInfo.name;
                        }
                        //下载
                        boolean downloadResult = GalleryActionUtils.downloadFile(musicInfo.path,
                                musicInfo.fileUrl) == DownloadResult.OK;

                        LogUtil.logDebug("MomentMusic", "download TME music result:" + downloadResult);
                        if (downloadResult) {
                            File musicFile = new File(musicInfo.fileUrl);
                            if (musicFile.exists()) {
                                // The md5 of the downloaded file is kept on the track.
                                musicInfo.md5 = FileHashUtil.getFileMd5(musicFile);
                            }
                            result.compareAndSet(false, true);
                            latch.countDown();
                        } else {
                            result.compareAndSet(true, false);
                            latch.countDown();
                        }
                    }
                }
            };
            MusicDataManager.getInstance().getMusicUrl(musicInfo.musicId, "", "", callback);
            try {
                // After eight seconds with no countdown, the method returns with result still
                // false; the callback may still run later and change musicInfo.
                boolean await = latch.await(8, TimeUnit.SECONDS);
                if (!await) {
                    result.compareAndSet(true, false);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return result.get();
        }

        // Past the online branch, a destination path is needed to copy or download to.
        if (TextUtils.isEmpty(musicInfo.fileUrl) || FileUtils.fileExists(musicInfo.fileUrl)) {
            return false;
        }
        // A local track comes first from the unzipped template package; if that copy fails and
        // path is set, it is downloaded from path to fileUrl.
        boolean result = copyMusicFromPackage(templateConfigItem, musicInfo);
        //处理失败的情况
        if (!result && !musicInfo.isOnline() && !TextUtils.isEmpty(musicInfo.path)) {
            result = GalleryActionUtils.downloadFile(musicInfo.path,
                    musicInfo.fileUrl) == DownloadResult.OK;
            LogUtil.logDebug("MomentMusic", "download music result:" + result);
        }
        String movePkgDefMusic = "movePkgDefMusic result:" + result;
        return result;
    }

    /**
     * An empty expected md5 accepts any file, even one that can't be hashed. Otherwise a null hash
     * fails, and the comparison ignores case and spaces around the expected value.
     */
    private static boolean matchesMd5(File file, String expectedMd5) {
        if (TextUtils.isEmpty(expectedMd5)) {
            return true;
        }
        String actualMd5 = FileHashUtil.getFileMd5(file);
        return actualMd5 != null && actualMd5.equalsIgnoreCase(expectedMd5.trim());
    }

    /**
     * Makes the same two attempts as prepareDefaultMusic, but throws a RuntimeException on the
     * main thread because makeDefaultMusic can wait on the network.
     */
    private boolean ensureDefaultMusicOnWorker(TemplateConfigItem templateConfigItem) {
        if (AppManager.getInstance().isMainThread()) {
            throw new RuntimeException("can use this function on main thread");
        }
        boolean result = makeDefaultMusic(templateConfigItem, false);
        if (!result) {
            result = makeDefaultMusic(templateConfigItem, true);
        }
        return result;
    }
}
