/*
 * Sends untagged images that pass the filters from the pending list to the classifier, then
 * collects the tagged results that come back over EventBus. startTask filters the list and hands
 * the images to ClassifyManager. Each result event wraps the returned images as items, keeps them
 * in allModels and pushes them to the primary ClsCenter store in batches, at most about once every
 * 10 seconds. The event handled as id 1 flushes what is left, groups every collected item into one
 * folder per tag name for ChargingScanManager stats, reports true to the callback and unregisters.
 */
package com.tencent.gallerymanager.classify.task;

import android.text.TextUtils;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaFileInfo;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaFolder;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaItem;
import com.tencent.gallerymanager.event2.ClassifyEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.feature.chatfile.storage.ClsCenter;
import com.tencent.gallerymanager.feature.chatfile.storage.ClsListener;
import com.tencent.gallerymanager.storage.local.group.WechatMediaDao;
import com.tencent.gallerymanager.classify.model.ChargingScanManager;
import com.tencent.gallerymanager.service.category.TagClassifier;
import com.tencent.gallerymanager.service.classification.obj.ImageBucket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageClassifyTask extends ChargingTask {
    /**
     * Every item received from the classifier during a run, grouped at the end by saveGroups.
     */
    ArrayList<WxMediaItem> allModels = new ArrayList<>();
    // 上次更新库时间
    long lastUpdateTime = 0;
    /**
     * Items waiting for the next updateClassifies call; flushed on a timer in updateClassifyInfo
     * and in full at the final event.
     */
    ArrayList<WxMediaItem> updateBatch = new ArrayList<>();
    private ClsListener<Boolean> callback;
    /**
     * Set only after images were handed to the classifier; events that arrive before that are
     * ignored.
     */
    private boolean classifyStarted = false;

    public ImageClassifyTask(ClsListener<Boolean> callback) {
        // A fresh lock object, so base-class runs of this task share their lock with nothing else.
        super(new Object());
        this.callback = callback;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Empty; this class saves through updateClassifyInfo and saveGroups instead.
     */
    @Override
    protected void saveBatch(List<WxMediaItem> modelList) {

    }

    /**
     * Returning false keeps every item out of a base-class batch.
     */
    @Override
    protected boolean shouldSave(WxMediaItem model) {
        return false;
    }

    /**
     * Rejects videos, screenshots, small images, GIFs, favorites, missing files and any image
     * under 180 px on either side; for example, 200x150 fails on height. The cast requires an
     * ImageInfo, which startTask supplies.
     */
    private boolean isClassifiable(AbsImageInfo imageInfo) {
        if (ImageInfoUtils.isVideo(imageInfo)) {
            return false;
        }

        // 截屏
        if (ImageInfoUtils.isScreenshotByPath(imageInfo)) {
            return false;
        }

        // 小图
        if (ImageInfoUtils.isSmallImage((ImageInfo) imageInfo)) {
            return false;
        }

        if (ImageInfoUtils.isGif(imageInfo)) {
            return false;
        }

        // 收藏
        if (imageInfo.favorite) {
            return false;
        }
        // 图片存在性
        if (!new File(imageInfo.path).exists()) {
            return false;
        }

        if (imageInfo.width < 180 || imageInfo.height < 180) {
            return false;
        }

        return true;
    }

    /**
     * Cheap first check before isClassifiable: rejects null, non-static images and screenshots.
     */
    private boolean isValidImage(AbsImageInfo imageInfo) {
        return imageInfo != null && ImageInfoUtils.isStaticImage(imageInfo) && !ImageInfoUtils.isScreenshotByPath(imageInfo);
    }

    private void updateClassifyInfo(WxMediaItem model) {
        updateBatch.add(model);
        // lastUpdateTime starts at 0, so the first call flushes at once. After that, items
        // accumulate until a call comes more than 10 s after the last flush, and Math.abs makes a
        // clock set backwards trigger a flush too. The batch is copied before it is cleared, so
        // the store gets its own list.
        if (Math.abs(System.currentTimeMillis() - lastUpdateTime) > 10 * 1000) {
            ClsCenter.getInstance().getPrimary().updateClassifies(new ArrayList<>(updateBatch));
            updateBatch.clear();
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    private void saveGroups() {
        if (allModels.size() == 0) {
            return;
        }
        // Loaded once and passed to every folder's stats update.
        HashMap<String, WxMediaFileInfo> filePathMap = WechatMediaDao.getInstance().loadAll();
        HashMap<String, WxMediaFolder> folderList = new HashMap<>();
        for (WxMediaItem item : allModels) {
            if (TextUtils.isEmpty(item.idList)) {
                continue;
            }
            // idList holds comma-separated numeric tag ids, and an item joins one folder per id
            // that has a non-empty tag name. An item can therefore land in several folders, and
            // ids that share a name merge into one folder. For example, "3,x,7" parses 3 and 7 and
            // skips x.
            String[] tags = item.idList.split(",");
            for (String tag : tags) {
                int tagId = 0;
                try {
                    tagId = Integer.parseInt(tag);
                } catch (Exception e) {
                    // A non-numeric id is skipped.
                    continue;
                }
                String name = TagClassifier.getBasicTagName(tagId);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                WxMediaFolder folder = folderList.get(TagClassifier.getBasicTagName(tagId));
                if (folder == null) {
                    folder = new WxMediaFolder();
                    folder.name = TagClassifier.getBasicTagName(tagId);
                    folderList.put(folder.name, folder);
                }
                folder.items.add(item);
            }
        }

        if (folderList.size() == 0) {
            return;
        }

        for (String name : folderList.keySet()) {
            WxMediaFolder folder = folderList.get(name);
            // Stats are updated once per tag folder, with all of that folder's items together.
            ChargingScanManager.updateStats(folder.name, folder.items, filePathMap, true);

        }
    }


    /**
     * Replaces the base start without calling it: modelList is read directly and not cleared, and
     * nothing is submitted to the pool.
     */
    @Override
    public void startTask() {
        // With nothing to classify, the callback gets true at once and the task stops listening.
        if (modelList == null || modelList.isEmpty()) {
            if (callback != null) {
                callback.onResult(true);
            }
            EventBus.getDefault().unregister(this);
            return;
        }
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (WxMediaItem model : modelList) {
            // Sends only items that have no id list yet; null items are skipped.
            if (model != null && model.getIdList() == null) {
                ImageInfo imageInfo = model.toImageInfo();
                if (isValidImage(imageInfo)) {
                    if (isClassifiable(imageInfo)) {
                        images.add(imageInfo);
                    }
                }
            }
        }
        if (images.isEmpty()) {
            if (callback != null) {
                callback.onResult(true);
            }
            EventBus.getDefault().unregister(this);
            return;
        }

        // The task is reused for later scans, and each finished run unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // classifyStarted is set after the hand-off, so result events are accepted only from this
        // point on.
        ClassifyManager.getInstance().addWxImages(images);
        classifyStarted = true;
    }

    /**
     * Only groups items already collected; it does not run the classifier itself.
     */
    public void runClassify() {
        saveGroups();
    }

    /**
     * Each item goes both into the final grouping list and into the timed store batch.
     */
    public void addModel(WxMediaItem model) {
        allModels.add(model);
        updateClassifyInfo(model);
    }

    /**
     * EventBus BACKGROUND mode never delivers this on the main thread, so allModels and
     * updateBatch are changed off the thread that called startTask.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ClassifyEvent event) {
        if (event == null || !classifyStarted) {
            return;
        }
        switch (event.eventId) {
            // Handled as the end of classification. The pending batch is flushed before grouping
            // so the store sees every item; then the callback fires and the task unregisters,
            // which the next startTask undoes.
            case 1:
                if (!updateBatch.isEmpty()) {
                    ClsCenter.getInstance().getPrimary().updateClassifies(new ArrayList<>(updateBatch));
                    updateBatch.clear();
                }
                runClassify();

                if (callback != null) {
                    callback.onResult(true);
                }
                EventBus.getDefault().unregister(this);
                break;
            case 30:
                // Carries classified images; a missing or empty bucket is ignored.
                ImageBucket data = event.result;
                if (data == null) {
                    break;
                }
                if (data.images == null || data.images.isEmpty()) {
                    break;
                }

                for (AbsImageInfo imageInfo : data.images) {
                    // 在此处将数据保存起来
                    WxMediaItem item = new WxMediaItem(imageInfo);
                    addModel(item);
                }
                break;
        }
    }

}
