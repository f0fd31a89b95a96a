/*
 * Decides whether photo reminders may be shown and builds the notification task for one.
 * shouldPush gates both public entry points. It reads two PrefStore values, the last show time and
 * the show count, which only showLatelyAddedDialog writes. getPushImages schedules
 * pushShotReminder on a pool thread and returns the recent-image list. pushShotReminder counts
 * today's and this week's photos and builds candidate CleanNotiTasks. It hands one of them to
 * ShortcutNotifier, or falls back to pushShotCountNotice.
 */
package com.tencent.gallerymanager.coupon;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.notification.CleanNotiTask;
import com.tencent.gallerymanager.notification.ShortcutNotifier;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.service.category.TagThresholds;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.classification.ClassifyDetailCommonActivity;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShotPushManager {
    /**
     * shouldPush declines whenever this returns true.
     */
    private static boolean isMember() {
        return VersionStateHelper.isNewInstall();
    }

    /**
     * The window is 24 hours from the stored time. If the key was never written it reads 0, so the
     * difference is huge and the result is false. Example: a last show 10 hours ago gives
     * 36,000,000 ms, which is under 86,400,000, so this returns true.
     */
    private boolean isPushedRecently() {
        long lastTime = PrefStore.getInstance().getLong("L_A_T_L_S_T", 0L);
        long now = System.currentTimeMillis();
        long limit = 24 * 60 * 60 * 1000L;
        return (now - lastTime < limit);
    }

    private boolean shouldPush() {
        if (isMember()) {
            return false;
        }
        if (isPushedRecently()) {
            return false;
        }
        if (isPushLimitReached()) {
            return false;
        }
        return true;
    }

    /**
     * Two shows in total block all further pushes. The counter is raised in showLatelyAddedDialog.
     */
    private boolean isPushLimitReached() {
        int pushCount = PrefStore.getInstance().getInt("L_A_T_C_S_C", 0);
        return pushCount >= 2;
    }

    private void pushShotReminder() {
        long pushStartTime = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // Goes back seven days and truncates to local midnight. At 15:00 on a Friday, the window
        // starts at 00:00 on the previous Friday, so it covers almost eight calendar days.
        calendar.setTimeInMillis(now - 7 * 24 * 60 * 60 * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final long startLimitTime = calendar.getTimeInMillis();

        final ArrayList<ImageInfo> imageInfoArrayList = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_photo");
        int todayCount = 0;
        int weekCount = 0;
        int totalCount = 0;
        final ArrayList<ImageInfo> sameImageInfoList = new ArrayList<>();
        for (ImageInfo imageInfo : imageInfoArrayList) {
            // Null entries and videos count toward nothing. They still count in
            // imageInfoArrayList.size(), which is used by the checks below.
            if(imageInfo == null || ImageInfoUtils.isVideo(imageInfo)) {
                continue;
            }
            // Collects prior-year same-day photos that have tag data, for the memory reminder.
            if (ImageInfoUtils.isOnThisDayOfPriorYear(imageInfo)) {
                if (imageInfo.tagIds != null) {
                    sameImageInfoList.add(imageInfo);
                }
            }

            // The today count uses the taken date, but the week count uses modifyTime. A photo
            // that meets both tests adds 2 to totalCount.
            long modifiedTime = ImageInfoUtils.getTakenDate(imageInfo);
            if (TimelineDateUtil.isSameDay(modifiedTime, System.currentTimeMillis())) {
                todayCount ++;
                totalCount ++;
            }
            modifiedTime = imageInfo.modifyTime;
            if (modifiedTime <= now && modifiedTime >= startLimitTime) {
                weekCount ++;
                totalCount ++;
            }
        }

        final ArrayList<CleanNotiTask> tasks = new ArrayList<>(10);
        // 今天有拍摄的照片，且照片总数大于5张
        if (todayCount > 0
                && !CollectionUtils.isCollectionEmpty(imageInfoArrayList)
                && imageInfoArrayList.size() > 5) {
            // The thumbnails are the first five entries in whatever order getLocalImages returned.
            // They are not necessarily today's photos.
            ArrayList<ImageInfo> latelyImages = new ArrayList<>(imageInfoArrayList.subList(0, 5));
            String shotTitle = String.format(GalleryActionUtils.getStringRes(R.string.photo_short_had_shot_num_the_day), todayCount);
            CleanNotiTask info = new CleanNotiTask(latelyImages,
                    12,
                    0,
                    shotTitle,
                    "",
                    GalleryActionUtils.getStringRes(R.string.short_cut_backup_right_now),
                    -1, "");
            tasks.add(info);
        }
        // 本周有拍摄的照片，且照片总数大于5张
        if (weekCount > 0
                && !CollectionUtils.isCollectionEmpty(imageInfoArrayList)
                && imageInfoArrayList.size() > 5) {
            ArrayList<ImageInfo> latelyImages = new ArrayList<>(imageInfoArrayList.subList(0, 5));
            String shotTitle = String.format(GalleryActionUtils.getStringRes(R.string.photo_short_had_shot_num_the_week), weekCount);
            CleanNotiTask info = new CleanNotiTask(latelyImages,
                    18,
                    0,
                    shotTitle,
                    "",
                    GalleryActionUtils.getStringRes(R.string.short_cut_backup_right_now),
                    -1, "");
            tasks.add(info);
        }

        if (totalCount > 0
                && !CollectionUtils.isCollectionEmpty(imageInfoArrayList)
                && imageInfoArrayList.size() > 5) {
            ArrayList<ImageInfo> latelyImages = new ArrayList<>(imageInfoArrayList.subList(0, 5));
            // This title shows the size of the full list, not totalCount.
            String shotTitle = String.format(GalleryActionUtils.getStringRes(R.string.photo_short_had_shot_not_backup), imageInfoArrayList.size());
            CleanNotiTask info = new CleanNotiTask(latelyImages,
                    13,
                    0,
                    shotTitle,
                    "",
                    GalleryActionUtils.getStringRes(R.string.short_cut_backup_right_now),
                    -1, "");
            tasks.add(info);
        }
        // 往年同一天且带标签的照片
        if (!CollectionUtils.isCollectionEmpty(sameImageInfoList)) {
            // Only the first matching photo is used. Its year fills the title.
            ImageInfo optimalImage = sameImageInfoList.get(0);
            ArrayList<ImageInfo> latelyImages = new ArrayList<>();
            latelyImages.add(optimalImage);
            int tagTimePeriod = ImageInfoUtils.getYear(optimalImage);

            String shotTitle = String.format(GalleryActionUtils.getStringRes(R.string.photo_short_cut_precious_title), tagTimePeriod);
            String shotWord = GalleryActionUtils.getStringRes(R.string.photo_short_cut_precious);

            CleanNotiTask info = new CleanNotiTask(latelyImages,
                    17,
                    1,
                    shotTitle,
                    shotWord,
                    GalleryActionUtils.getStringRes(R.string.shot_cut_see_memory),
                    -1, "");
            tasks.add(info);
        }

        // Logged-out users never get the candidate tasks, only the count notice.
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            pushShotCountNotice();
        } else {
            if (!CollectionUtils.isCollectionEmpty(tasks)) {
                String countInfo = "task size:" + tasks.size();
                // Shuffling makes the chosen reminder random among those that qualified.
                Collections.shuffle(tasks);
                CleanNotiTask task = tasks.get(0);
                if (task != null) {
                    ShortcutNotifier.getInstance().addTask(task);
                }
            } else {
                pushShotCountNotice();
            }
        }
        long pushEndTime = System.currentTimeMillis();
        String timeInfo = " push lately image time = " + (pushEndTime - pushStartTime);
    }

    /**
     * Returns null unless there are more than nine timeline items and at least one modified within
     * the window. If more than nine fall in the window, they are returned newest first. Otherwise
     * the full list is date-sorted, and the window items among its first nine are counted. The
     * window list is returned only if that count is smaller than its size. Example: 4 window
     * items, of which 3 appear in the first nine, gives 3 < 4, so the 4 are returned.
     */
    private ArrayList<ImageInfo> getRecentImages() {
        final ArrayList<ImageInfo> latelyImageInfos = new ArrayList<>();
        int latelyNum = 0;
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now - 7 * 24 * 60 * 60 * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final long startLimitTime = calendar.getTimeInMillis();

        final ArrayList<ImageInfo> imageInfoArrayList = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");
        // Requiring more than nine items also keeps the nine-index loop below within bounds.
        if (imageInfoArrayList == null || imageInfoArrayList.size() <= 9) {
            return null;
        }
        for (Object object : imageInfoArrayList) {
            ImageInfo info = (ImageInfo) object;
            if (info != null) {
                long modifiedTime = info.modifyTime;
                if (modifiedTime <= now && modifiedTime >= startLimitTime) {
                    latelyImageInfos.add(info);
                }
            }
        }
        if (latelyImageInfos.size() <= 0) {
            return null;
        }
        if (latelyImageInfos.size() > 9) {
            Collections.sort(latelyImageInfos, byTimeDesc);
            return latelyImageInfos;
        } else {
            Collections.sort(imageInfoArrayList, new ImageManager.AbsImageInfoDateComparator());
            latelyNum = 0;
            for (int index = 0; index < 9; index++) {
                ImageInfo info = (ImageInfo) imageInfoArrayList.get(index);
                if (info != null) {
                    long modifiedTime = info.modifyTime;
                    if (modifiedTime <= now && modifiedTime >= startLimitTime) {
                        latelyNum++;
                    }
                }
            }
            if (latelyNum < latelyImageInfos.size()) {
                Collections.sort(latelyImageInfos, byTimeDesc);
                return latelyImageInfos;
            }
        }
        return null;
    }

    private void scheduleLoadShotPush() {
        // Runs asynchronously, so getPushImages returns before any notification is built.
        ThreadPoolManager.getInstance().submitCommon(() -> pushShotReminder(), "noti_push_load_shot");
    }

    private void pushShotCountNotice() {
        ArrayList<ImageInfo> imageInfoArrayList = ImageManager.getInstance().getTimelineImages();
        if (CollectionUtils.isCollectionEmpty(imageInfoArrayList)) {
            return;
        }

        // Six or more timeline images are needed. The task carries no thumbnails.
        if (imageInfoArrayList.size() > 5) {
            String shotTitle = String.format(GalleryActionUtils.getStringRes(R.string.photo_short_had_shot_num), imageInfoArrayList.size());
            CleanNotiTask info = new CleanNotiTask(
                    null,
                    18,
                    2,
                    shotTitle,
                    null,
                    GalleryActionUtils.getStringRes(R.string.shot_cut_see_memory),
                    -1, "");
            ShortcutNotifier.getInstance().addTask(info);
        }
    }

    private void showLatelyAddedDialog(final BaseFragmentActivity context, List<ImageInfo> resultList) {
        if (context == null) {
            return;
        }
        // A finishing or dead activity gets no toast and no count update.
        if (context.isFinishing() || !context.isActivityAlive()) {
            return;
        }
        if (resultList == null || resultList.isEmpty()) {
            return;
        }


        String tip = String.format(context.getString(R.string.lately_added_x_photo), resultList.size());

        BottomEditorBar.ToastAnimator.showLatelyAddedToast(context, tip, "", -1, resultList.get(0), true,
                v -> {
                    ReportFacade.addItem(82397);
                    ClassifyDetailCommonActivity.start(context, 13, 11, TagThresholds.latelyAddedTitle, null);
                });

        ReportFacade.addItem(82396);
        //本次显示时机统计
        PrefStore.getInstance().putLong("L_A_T_L_S_T", System.currentTimeMillis());
        //已显示总次数统计
        int pushCount = PrefStore.getInstance().getInt("L_A_T_C_S_C", 0);
        // These two writes feed isPushedRecently and isPushLimitReached. After the second show,
        // both entry points stop.
        PrefStore.getInstance().putInt("L_A_T_C_S_C", ++pushCount);
    }

    /**
     * Sorts newest modifyTime first. It compares the sign of the long difference rather than
     * casting it to int, so large gaps keep the right order. Null images count as time 0 and sort
     * last.
     */
    private Comparator<ImageInfo> byTimeDesc = new Comparator<ImageInfo>() {
        @Override
        public int compare(ImageInfo o1, ImageInfo o2) {
            long diff = getImageTime(o1) - getImageTime(o2);
            if (diff < 0) {
                return 1;
            } else if (diff > 0) {
                return -1;
            }
            return 0;
        }
    };

    private long getImageTime(ImageInfo image) {
        if (image == null) {
            return 0;
        }
        return image.modifyTime;
    }

    /**
     * 获取推送的图片列表
     */
    public ArrayList<ImageInfo> getPushImages() {
        // The reminder is scheduled only once shouldPush() has passed, like the returned images.
        if (!shouldPush()) {
            return null;
        }
        // The returned list is computed separately from the scheduled reminder. A null return does
        // not mean nothing was scheduled.
        scheduleLoadShotPush();
        return getRecentImages();
    }

    /**
     * try send lately added notify
     */
    public void notifyLatelyAdded(final BaseFragmentActivity activity, List<ImageInfo> resultList) {
        // This gate reads the same preferences the show below updates. A successful show therefore
        // starts the 24-hour wait and adds one to the count.
        if (!shouldPush()) {
            return;
        }
        showLatelyAddedDialog(activity, resultList);
    }
}
