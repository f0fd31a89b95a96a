/*
 * Scans the gallery for cleanable images and, when the available external size read at
 * construction is under 50 GiB, queues one randomly chosen cleanup reminder with ShortcutNotifier.
 * start() builds a fresh instance whose startAnalysis() registers a CleanupObserver with
 * PhotoCleanupManager for analyzer types 2, 3, 4, 6 and 7, then calls refresh(). Size callbacks
 * fill sizeByType. onDataChanged then hands off to a thread-pool worker that reads those sizes,
 * asks the manager for groups or image lists, builds CleanNotiTask candidates and passes exactly
 * one of them on.
 */
package com.tencent.gallerymanager.notification;

import android.content.Context;
import android.util.SparseArray;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.cleanup.core.CleanupObserver;
import com.tencent.gallerymanager.ui.main.cleanup.core.PhotoCleanupManager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;

public class CleanShortcutPusher {

    private static final String TAG = "b";


    /**
     * Assigned in startAnalysis(); the worker in onDataChanged reads groups and image lists back
     * from it.
     */
    public PhotoCleanupManager cleanupAnalyzer;
    /**
     * Latest byte size per analyzer type, written by onSizeUpdated and read on the worker thread
     * inside onDataChanged.
     */
    private SparseArray<Long> sizeByType = new SparseArray<>();
    private Context context = AppContextHolder.appContext;
    /**
     * Read once when the instance is built; every later check in the worker compares against this
     * snapshot.
     */
    private long totalStorage = StorageUtil.getExternalAvailableSize();


    /**
     * The manager is stored in the field before refresh() runs, so the worker started from
     * onDataChanged can read groups and images from it.
     */
    private void startAnalysis() {
        // Analyzer types handed to the manager; only 2, 4, 6 and 7 feed a candidate below.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(2);
        list.add(3);
        list.add(4);
        list.add(6);
        list.add(7);

        cleanupAnalyzer = new PhotoCleanupManager(new CleanupObserver() {
            @Override
            public void onSizeUpdated(int type, long size) {
                switch (type) {
                    case 2:
                        sizeByType.put(2, size);
                        break;
                    // Size reports for type 3 are dropped; no candidate reads type 3.
                    case 3:
                        break;
                    case 4:
                        sizeByType.put(4, size);
                        break;
                    case 6:
                        sizeByType.put(6, size);
                        break;
                    case 7:
                        sizeByType.put(7, size);
                        break;
                }

            }

            @Override
            public void onCountUpdated(int type, long count) {

            }

            @Override
            public void onSelectionChanged(int type, boolean haveSelected) {

            }

            @Override
            public void onDataChanged() {
                if (sizeByType == null || sizeByType.size() < 0) return;

                // Candidate building runs on the common pool under the name noti_push_check_clean,
                // not inside the callback.
                ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        ArrayList<CleanNotiTask> taskList = new ArrayList<>(10);
                        // 50 GiB is 53,687,091,200 bytes; the long casts keep the product from
                        // overflowing int, since 50 * 1024^3 exceeds Integer.MAX_VALUE. With a
                        // snapshot at or above this, taskList stays empty and the worker returns
                        // at the empty check.
                        if (totalStorage < (long) 50 * (long) 1024 * (long) 1024 * (long) 1024) {

                            long similarSize = sizeByType.get(4);
                            // 20 MiB is 20,971,520 bytes of similar images, needed before their
                            // groups are fetched.
                            if (similarSize > (long) 20 * 1024 * 1024) {
                                ArrayList<ArrayList<ImageInfo>> similarGroups = cleanupAnalyzer.getGroups(4);
                                if (similarGroups != null && similarGroups.size() > 0) {
                                    for (ArrayList<ImageInfo> ungroup : similarGroups) {
                                        ungroup.size();
                                    }

                                    // every image of a group except the last one
                                    ArrayList<ImageInfo> similayPaths = new ArrayList<>();
                                    // For groups of sizes 3, 1 and 2 the list gets 2 + 0 + 1 = 3
                                    // images. For an empty group the bound size() - 1 is -1, so it
                                    // adds nothing.
                                    for (ArrayList<ImageInfo> group : similarGroups) {
                                        for (int i = 0; i < group.size() - 1; i++) {
                                            similayPaths.add(group.get(i));
                                        }

                                    }
                                    // The title carries the group count and the summary carries
                                    // the formatted byte size. This is the only candidate with
                                    // priority 1, and it is built as task type 1.
                                    String title = String.format(context.getString(R.string.short_cut_clean_similar), similarGroups.size());
                                    String summary = String.format(context.getString(R.string
                                            .short_cut_clean_free_memory), FileSizeUtil.format(sizeByType.get(4)));
                                    taskList.add(new CleanNotiTask(similayPaths, 1, 1,title
                                            , summary, context.getString(R.string.short_cut_noti_clean_right),-1, ""));
                                }
                            }

                            long screenShootSize = sizeByType.get(2);
                            if (screenShootSize > (long) 20 * 1024 * 1024) {
                                ArrayList<ImageInfo> screenImages = cleanupAnalyzer.getImages(2);
                                // Requiring more than 5 screenshots keeps subList(0, 5) in range.
                                // Copying into a new ArrayList keeps the task from holding a view
                                // of the manager's list.
                                if (!CollectionUtils.isCollectionEmpty(screenImages) && screenImages.size() > 5) {

                                    String summary = String.format(context.getString(R.string
                                            .short_cut_clean_screen_shoot_tips), screenImages.size());
                                    // The count text is passed in the title slot and the summary
                                    // stays null.
                                    taskList.add(new CleanNotiTask(new ArrayList<>(screenImages.subList(0, 5))
                                            , 2, 0
                                            , summary, null, context.getString(R.string.short_cut_noti_clean_right),-1,""));

                                }
                            }

                            long wechatSize = sizeByType.get(6);
                            // The threshold here is 50 MiB (52,428,800 bytes), above the 20 MiB
                            // used for the other types. Analyzer type 6 becomes task type 3, and
                            // its formatted size goes into the title.
                            if (wechatSize > (long) 50 * 1024 * 1024) {
                                String title = String.format(context.getString(R.string
                                        .short_cut_clean_wechat_media_tips), FileSizeUtil.format(sizeByType.get(6)));
                                ArrayList<ImageInfo> weChatImageInfos = cleanupAnalyzer.getImages(6);
                                ArrayList<ImageInfo> showList = new ArrayList<>();
                                if (!CollectionUtils.isCollectionEmpty(weChatImageInfos)) {
                                    // i counts images already added and is checked before
                                    // incrementing, so at most 6 non-video images are taken.
                                    // Example: with videos at positions 0 and 1 of 10 items, items
                                    // 2 to 7 are kept.
                                    int i = 0;
                                    for (AbsImageInfo imageInfo : weChatImageInfos) {
                                        if(!ImageInfoUtils.isVideo(imageInfo)){
                                            if (i == 6) {
                                                break;
                                            }
                                            i++;
                                            showList.add((ImageInfo) imageInfo);
                                        }
                                    }
                                }
                                // Unlike the other candidates, this one is added even when
                                // showList is empty.
                                taskList.add(new CleanNotiTask(showList, 3, 0, title, null, context.getString(R.string.short_cut_noti_clean_right)
                                        ,-1,""));
                            }

                            long bluSize = sizeByType.get(7);
                            // Analyzer type 7 becomes task type 4, with the same more-than-5 rule
                            // and first-5 preview as screenshots.
                            if (bluSize > (long) 20 * 1024 * 1024) {
                                ArrayList<ImageInfo> bluImages = cleanupAnalyzer.getImages(7);
                                if (!CollectionUtils.isCollectionEmpty(bluImages) && bluImages.size() > 5) {

                                    String summary = String.format(context.getString(R.string
                                            .short_cut_default_clean_blur_tips), bluImages.size());
                                    taskList.add(new CleanNotiTask(new ArrayList<>(bluImages.subList(0, 5))
                                            , 4, 0
                                            , summary, null, context.getString(R.string.short_cut_noti_clean_right),-1,""));

                                }
                            }

                        }
                        if (CollectionUtils.isCollectionEmpty(taskList)) {
                            return;
                        }
                        String sizeMsg = "taskArrayList size:" + taskList.size();
                        // Shuffling and then taking index 0 picks one candidate at random, so each
                        // data change queues at most one reminder.
                        Collections.shuffle(taskList);
                        CleanNotiTask task = taskList.get(0);
                        if (task != null) {
                            ShortcutNotifier.getInstance().addTask(task);
                        }
                        String timeMsg = " push clean image time = " + (System.currentTimeMillis() - start);

                    }
                }, "noti_push_check_clean");
            }

            @Override
            public void onItemRemoved(int type, long count) {

            }
        }, list);

        // Starts the manager's scan; the observer above receives its size and data callbacks.
        cleanupAnalyzer.refresh();
    }


    // ------------------------------static area------------------------------


    public static void start() {
        // Each call builds a new pusher, so every run gets its own size map, storage snapshot and
        // manager.
        new CleanShortcutPusher().startAnalysis();
    }
}
