/*
 * Keeps a single queue of notification tasks and shows one of them at a time as an ongoing custom
 * notification with the fixed id 999999. addTask stores a task whose type is not yet queued and
 * calls showNextTask, which shuffles the queue and picks a task not clicked within the last 24
 * hours. showNotification then chooses RemoteViews layouts by the task's priority, wires click
 * PendingIntents through ShortcutIntentFactory, and posts the result. When such a click opens the
 * app, handleLaunchIntent writes the click time under the same per-type PrefStore key that
 * showNextTask reads, shows the next task, and reports items through ReportFacade by destination
 * and task id. The task list and one reused builder are state shared by every call on the single
 * instance.
 */
package com.tencent.gallerymanager.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.ads.GoldUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.NotificationUtils;
import com.tencent.gallerymanager.util.RomChecker;
import com.tencent.gallerymanager.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows only the single instance returned by getInstance; the constructor is private, so the queue
 * and builder are never duplicated.
 */
public class ShortcutNotifier {

    /**
     * Taken from AppContextHolder.appContext rather than from any caller, so every method uses the
     * same context whichever thread or screen triggers it.
     */
    private Context context;
    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees its finished fields.
     */
    private static volatile ShortcutNotifier sInstance;
    /**
     * Computed once when the class loads: 50 dp turned into pixels, e.g. 150 px on a density-3
     * screen; every thumbnail is decoded and cropped to this square.
     */
    private static int thumbSize = GalleryActionUtils.dpToPxNoActivity(50.0F);
    /**
     * A copy-on-write list lets showNextTask iterate while addTask appends, because each loop
     * walks a snapshot. Tasks are only ever added here, never removed, so a task stays eligible
     * for later rounds.
     */
    private CopyOnWriteArrayList<CleanNotiTask> tasks;
    /**
     * One builder is reused for every post: each show sets its views and icon again, and any field
     * a later show does not set keeps the value from an earlier show.
     */
    private NotificationCompat.Builder builder;

    private ShortcutNotifier() {
        context = AppContextHolder.appContext;
        if (tasks == null) {
            tasks = new CopyOnWriteArrayList<>();
        }

        if (builder == null) {
            builder = NotificationUtils.createNotificationBuilder(context);
        }
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from
     * building two instances.
     */
    public static ShortcutNotifier getInstance() {
        if (sInstance == null) {
            synchronized (ShortcutNotifier.class) {
                if (sInstance == null) {
                    sInstance = new ShortcutNotifier();
                }
            }
        }
        return sInstance;
    }


    /**
     * Duplicates are judged by type alone, so a second task of the same type is refused even if
     * its images or text differ.
     */
    private boolean containsTask(CleanNotiTask task) {
        for (CleanNotiTask existedTask : tasks) {
            if (existedTask.type.equals(task.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the posted notification with the shared id 999999; the queued tasks remain, so
     * a later addTask or click can post again.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(999999);
    }

    /**
     * Picks one eligible task at random and shows it; does nothing when the queue is empty or
     * every task is filtered out.
     */
    public void showNextTask() {

        if (CollectionUtils.isCollectionEmpty(tasks)) {
            return;
        }

        CleanNotiTask nextTask = null;
        // Shuffling first makes the choice random among the eligible tasks instead of always
        // favouring the earliest added.
        Collections.shuffle(tasks);
        for (CleanNotiTask task : tasks) {
            if (task == null) {
                continue;
            }

            //id为18的任务要单独处理
            if (task.type != 18) {

                // Types of zero or below are never shown through this path.
                if (task.type <= 0) {
                    continue;
                }

                //正常任务二十四小时内不重复
                long curTime = System.currentTimeMillis();
                // The same key format is written by handleLaunchIntent, which is the only place in
                // this class that stores the timestamp, so the 24-hour window counts from the last
                // click on that task type.
                String key = "L_S_C_D_S_T_" + task.type;
                long lastTimeShowThisTask = PrefStore.getInstance().getLong(key, 0);
                // 0 means no click has ever been recorded, so the task is eligible. Example: a
                // click recorded at T blocks the type until T + 86,400,000 ms; at T + 23 h the
                // difference is 82,800,000, which is smaller, so the task is skipped.
                if (((curTime - lastTimeShowThisTask) < (24 * 60 * 60 * 1000L)) && lastTimeShowThisTask != 0) {
                    continue;
                }
            }

            // Type 18 skips the time filter entirely, so it is eligible in every round.
            nextTask = task;
            break;
        }

        if (null != nextTask) {
            String logStr = "task id is:" + nextTask.type;
            // Exceptions thrown while building or posting are caught here, so addTask and
            // handleLaunchIntent return normally even if nothing is posted.
            try {
                showNotification(nextTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * synchronized makes the duplicate check and the append one step against other addTask calls.
     * Each add re-runs selection over the whole queue, so the posted notification may switch to a
     * different, randomly chosen task.
     */
    public synchronized void addTask(CleanNotiTask task) {
        if (task == null || containsTask(task)) {
            return;
        }

        tasks.add(task);
        showNextTask();
    }

    /**
     * Maps a task type to one report item; 13 to 15 share a single item, while type 4 and unknown
     * types report nothing. showNotification calls this once the views are prepared.
     */
    public static void reportTaskStat(CleanNotiTask task) {

        if (task == null) {
            return;
        }

        switch (task.type) {
            case 1:
                ReportFacade.addItem(83431);
                break;
            case 2:
                ReportFacade.addItem(83433);
                break;
            case 3:
                ReportFacade.addItem(83435);
                break;
            case 5:
                ReportFacade.addItem(83457);
                break;
            case 6:
                ReportFacade.addItem(83439);
                break;
            case 7:
                ReportFacade.addItem(83441);
                break;
            case 8:
                ReportFacade.addItem(83443);
                break;
            case 9:
                ReportFacade.addItem(83445);
                break;
            case 10:
                ReportFacade.addItem(83447);
                break;
            case 11:
                ReportFacade.addItem(83449);
                break;
            case 12:
                ReportFacade.addItem(83437);
                break;
            case 13:
            case 14:
            case 15:
                ReportFacade.addItem(83455);
                break;
            case 16:
                ReportFacade.addItem(83459);
                break;

            case 17:
                ReportFacade.addItem(83451);
                break;
            case 18:
                ReportFacade.addItem(83453);
                break;
            default:
                break;
        }

    }

    public static void handleLaunchIntent(Intent intent) {

        // -10000 is the default when the extra is absent, which marks an intent that did not come
        // from these notifications.
        int taskId = intent.getIntExtra("taskId", -10000);

        String destActivity = intent.getStringExtra("destActivity");

        String logStr = "taskId:" + taskId;

        if (taskId == -10000) {
            return;
        }

        // The fixed shortcut buttons use negative ids (-11111 to -11115) and type 18 is exempt
        // from the time filter, so neither writes a timestamp.
        if (taskId > 0 && taskId != 18) {
            String key = "L_S_C_D_S_T_"
                    + taskId;
            long curTime = System.currentTimeMillis();
            // Stores the click time that showNextTask compares against, blocking this type for the
            // next 24 hours.
            PrefStore.getInstance().putLongValue(key, curTime);
        }

        //显示下一条notification
        getInstance().showNextTask();
        //打开任意 activity
        ReportFacade.addItem(83419);
        // 界面跳转之后：
        // 具体的赛选分析 各个子的引导点击
        String dest = destActivity == null ? "" : destActivity;
        // A missing destActivity extra becomes the empty string, which falls through to default
        // and reports nothing beyond the generic item.
        switch (dest) {
            case "StoryDetailActivity":
                if (taskId == 6) {
                    ReportFacade.addItem(83440);
                } else if (taskId == 7) {
                    ReportFacade.addItem(83442);
                } else if (taskId == 8) {
                    ReportFacade.addItem(83444);
                } else if (taskId == 10) {
                    ReportFacade.addItem(83448);
                } else if (taskId == 11) {
                    ReportFacade.addItem(83450);
                } else if (taskId == 9) {
                    ReportFacade.addItem(83446);
                }
                break;
            case "CloudSpaceMainActivity":
                // Only the fixed cloud shortcut button, id -11114, reports here.
                if (taskId == -11114) {
                    ReportFacade.addItem(83426);
                }
                break;
            // Any id other than the fixed button -11112, e.g. a type-5 task whose dynamic area
            // points here, is counted as the cache-cleaning task jump.
            case "AlbumCacheCleanActivity":
                if (taskId == -11112) {
                    ReportFacade.addItem(83422);
                } else {
                    // 清理缓存瘦身任务跳转
                    ReportFacade.addItem(83458);
                }
                break;
            case "FrameActivity":
                if (taskId == 16) {
                    ReportFacade.addItem(83460);
                } else if (taskId == -11111) {
                    ReportFacade.addItem(83425);
                }
                break;
            case "MoreActivity":
                // One click on the fixed button -11113 reports two items in a row.
                if (taskId == -11113) {
                    // 点击领取奖励
                    ReportFacade.addItem(83424);
                    // 到奖励
                    ReportFacade.addItem(83423);
                }
                break;
            case "AlbumSlimmingActivity":
                // Type 4 reports the same item as type 2.
                if (taskId == 1) {
                    ReportFacade.addItem(83432);
                } else if (taskId == 2) {
                    ReportFacade.addItem(83434);
                } else if (taskId == 3) {
                    ReportFacade.addItem(83436);
                } else if (taskId == 4) {
                    ReportFacade.addItem(83434);
                }
                break;
            case "SelectCloudPhotoActivity":
                // The else branch covers the other task types that open this screen, such as 13 to
                // 15.
                if (taskId == 12) {
                    ReportFacade.addItem(83438);
                } else if (taskId == 18) {
                    ReportFacade.addItem(83454);
                } else {
                    ReportFacade.addItem(83456);
                }
                break;
            case "BigPhotoActivity":
                // Reports the same item that reportTaskStat uses for showing type 17, so the show
                // and the click cannot be told apart by this item.
                if (taskId == 17) {
                    ReportFacade.addItem(83451);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds and posts the notification for one task, returning silently when the user has
     * switched notifications off, no timeline images exist, or the task lacks the images or data
     * its style needs.
     */
    public void showNotification(CleanNotiTask cleanNotiTask) {

        if (cleanNotiTask == null || this.context == null || builder == null) {
            return;
        }

        // An absent preference counts as enabled, so notifications show until this flag is
        // explicitly stored as false.
        if (PrefStore.getInstance().getBoolean("IS_SHORT_CUT_OPEN", true) == false) {
            return;
        }

        //不能获取到相册就不显示
        if (CollectionUtils.isCollectionEmpty(ImageManager.getInstance().getTimelineImages())) {
            return;
        }

        //准备通知栏
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews smallView = null;

        RemoteViews foldView = null;

        // Priority picks the style: 0 uses layout 1 and 1 uses layout 2 as the expanded view, each
        // paired with the fold layout; 2 uses only the fold layout and leaves smallView null.
        if (cleanNotiTask.priority == 0) {
            smallView = new RemoteViews(this.context.getPackageName(), R.layout.noti_shortcut_layout_1);
            foldView = new RemoteViews(this.context.getPackageName(), R.layout.noti_shortcut_layout_fold);
        } else if (cleanNotiTask.priority == 1) {
            smallView = new RemoteViews(this.context.getPackageName(), R.layout.noti_shortcut_layout_2);
            foldView = new RemoteViews(this.context.getPackageName(), R.layout.noti_shortcut_layout_fold);
        } else if (cleanNotiTask.priority == 2) {
            smallView = null;
            foldView = new RemoteViews(this.context.getPackageName(), R.layout.noti_shortcut_layout_fold);
        }

        // The task's own images supply the thumbnails; the timeline check above only decides
        // whether to show at all.
        ArrayList<? extends AbsImageInfo> thumbImageList = cleanNotiTask.images;

        if (cleanNotiTask.priority == 0) {
            // Style one needs at least four images, and only the first four are drawn. Four
            // thumbnails of thumbSize each are merged left to right into one strip, e.g. 150 px
            // thumbs give a 600 px wide bitmap.
            if (!CollectionUtils.isCollectionNotEmpty(thumbImageList) || thumbImageList.size() < 4) {
                return;
            }

            // Only Error, such as running out of memory while decoding, is caught here and drops
            // the notification; exceptions propagate to the catch in showNextTask.
            try {
                Bitmap notiBitmap = ImageUtils.mergeSideBySide(
                        ImageUtils.mergeSideBySide(
                                ImageUtils.mergeSideBySide(
                                        ImageUtils.centerCrop(ImageUtils.decodeFileScaledToFit(thumbImageList.get(0).path, thumbImageList.get(0).orientation, thumbSize, thumbSize, true), thumbSize, thumbSize, true),
                                        ImageUtils.centerCrop(ImageUtils.decodeFileScaledToFit(thumbImageList.get(1).path, thumbImageList.get(1).orientation, thumbSize, thumbSize, true), thumbSize, thumbSize, true)
                                        , false),
                                ImageUtils.centerCrop(ImageUtils.decodeFileScaledToFit(thumbImageList.get(2).path, thumbImageList.get(2).orientation, thumbSize, thumbSize, true), thumbSize, thumbSize, true),
                                false
                        ),
                        ImageUtils.centerCrop(ImageUtils.decodeFileScaledToFit(thumbImageList.get(3).path, thumbImageList.get(3).orientation, thumbSize, thumbSize, true), thumbSize, thumbSize, true),
                        false
                );

                // Text and image are set after the merge, so a failed decode leaves no partly
                // filled view.
                smallView.setTextViewText(R.id.tv_style_one_text, cleanNotiTask.title);
                smallView.setImageViewBitmap(R.id.iv_style_one_image_one, notiBitmap);
            } catch (Error e) {
                return;
            }
            // The five fixed buttons carry negative task ids, so handleLaunchIntent reports their
            // clicks without touching any 24-hour timestamp.
            smallView.setOnClickPendingIntent(R.id.rl_style_one_box_3, ShortcutIntentFactory.createPendingIntent(this.context, "FrameActivity", -11111, null));
            smallView.setOnClickPendingIntent(R.id.rl_style_one_box_1, ShortcutIntentFactory.createPendingIntent(this.context, "AlbumCacheCleanActivity", -11112, null));
            smallView.setOnClickPendingIntent(R.id.rl_style_one_box_2, ShortcutIntentFactory.createPendingIntent(this.context, "MoreActivity", -11113, null));
            smallView.setOnClickPendingIntent(R.id.rl_style_one_box_4, ShortcutIntentFactory.createPendingIntent(this.context, "CloudSpaceMainActivity", -11114, null));
            smallView.setOnClickPendingIntent(R.id.btn_style_one_go_set, ShortcutIntentFactory.createPendingIntent(this.context, "MoreSettingActivity", -11115, null));
            smallView.setTextViewText(R.id.tv_style_one_go, cleanNotiTask.buttonText);
        } else if (cleanNotiTask.priority == 1) {
            if (!CollectionUtils.isCollectionNotEmpty(thumbImageList) || thumbImageList.size() <= 0) {
                //没有背景缩略图，拿我们自己切图
                if (cleanNotiTask.type == 5) {
                    // A type-5 task without images still shows, using the bundled launcher icon in
                    // place of a photo.
                    smallView.setTextViewText(R.id.tv_style_two_main_title, cleanNotiTask.title);
                    smallView.setTextViewText(R.id.tv_style_two_sub_title, cleanNotiTask.summary);
                    smallView.setImageViewResource(R.id.iv_style_two_image_one, R.mipmap.ic_clean_launcher);

                    smallView.setOnClickPendingIntent(R.id.rl_style_two_box_3, ShortcutIntentFactory.createPendingIntent(this.context, "FrameActivity", -11111, null));
                    smallView.setOnClickPendingIntent(R.id.rl_style_two_box_1, ShortcutIntentFactory.createPendingIntent(this.context, "AlbumCacheCleanActivity", -11112, null));
                    smallView.setOnClickPendingIntent(R.id.rl_style_two_box_2, ShortcutIntentFactory.createPendingIntent(this.context, "MoreActivity", -11113, null));
                    smallView.setOnClickPendingIntent(R.id.rl_style_two_box_4, ShortcutIntentFactory.createPendingIntent(this.context, "CloudSpaceMainActivity", -11114, null));
                    smallView.setOnClickPendingIntent(R.id.btn_style_two_go_set, ShortcutIntentFactory.createPendingIntent(this.context, "MoreSettingActivity", -11115, null));
                    smallView.setTextViewText(R.id.tv_style_two_go, cleanNotiTask.buttonText);
                } else {
                    //没有图并且notification id 不属于清理缓存的类型，直接过
                    return;
                }


            } else {
                Bitmap mergeBitmap;
                // Only the first image is used in this style: decoded to fit within thumbSize
                // square, then cropped to exactly thumbSize by thumbSize.
                mergeBitmap = ImageUtils.decodeFileScaledToFit(thumbImageList.get(0).path, thumbImageList.get(0).orientation, thumbSize, thumbSize, true);
                mergeBitmap = ImageUtils.centerCrop(mergeBitmap, thumbSize, thumbSize, true);
                smallView.setImageViewBitmap(R.id.iv_style_two_image_one, mergeBitmap);
                //添加文案
                smallView.setTextViewText(R.id.tv_style_two_main_title, cleanNotiTask.title);
                smallView.setTextViewText(R.id.tv_style_two_sub_title, cleanNotiTask.summary);

                smallView.setOnClickPendingIntent(R.id.rl_style_two_box_3, ShortcutIntentFactory.createPendingIntent(this.context, "FrameActivity", -11111, null));
                smallView.setOnClickPendingIntent(R.id.rl_style_two_box_1, ShortcutIntentFactory.createPendingIntent(this.context, "AlbumCacheCleanActivity", -11112, null));
                smallView.setOnClickPendingIntent(R.id.rl_style_two_box_2, ShortcutIntentFactory.createPendingIntent(this.context, "MoreActivity", -11113, null));
                smallView.setOnClickPendingIntent(R.id.rl_style_two_box_4, ShortcutIntentFactory.createPendingIntent(this.context, "CloudSpaceMainActivity", -11114, null));
                smallView.setOnClickPendingIntent(R.id.btn_style_two_go_set, ShortcutIntentFactory.createPendingIntent(this.context, "MoreSettingActivity", -11115, null));
                smallView.setTextViewText(R.id.tv_style_two_go, cleanNotiTask.buttonText);

            }
        }

        //转化用的折叠类型通知
        foldView.setOnClickPendingIntent(R.id.rl_style_fold_box_3, ShortcutIntentFactory.createPendingIntent(this.context, "FrameActivity", -11111, null));
        // The fold layout gets the same five fixed buttons for every priority, since it is the
        // collapsed view in all three styles.
        foldView.setOnClickPendingIntent(R.id.rl_style_fold_box_1, ShortcutIntentFactory.createPendingIntent(this.context, "AlbumCacheCleanActivity", -11112, null));
        foldView.setOnClickPendingIntent(R.id.rl_style_fold_box_2, ShortcutIntentFactory.createPendingIntent(this.context, "MoreActivity", -11113, null));
        foldView.setOnClickPendingIntent(R.id.rl_style_fold_box_4, ShortcutIntentFactory.createPendingIntent(this.context, "CloudSpaceMainActivity", -11114, null));
        foldView.setOnClickPendingIntent(R.id.btn_style_fold_go_set, ShortcutIntentFactory.createPendingIntent(this.context, "MoreSettingActivity", -11115, null));

        String signStr;
        // A zero reward selects the jifen_more_sign_already_today string; any other value selects
        // jifen_more_sign_get_glod_num.
        if (GoldUtils.getSignReward() == 0) {
            signStr = GalleryActionUtils.getStringRes(R.string.jifen_more_sign_already_today);
        } else {
            signStr = GalleryActionUtils.getStringRes(R.string.jifen_more_sign_get_glod_num);
        }

        // The sign text goes into each view that exists for the priority; style 2 has only the
        // fold view.
        if (cleanNotiTask.priority == 0) {
            smallView.setTextViewText(R.id.text_style_one_sign, signStr);
            foldView.setTextViewText(R.id.text_style_fold_sign, signStr);
        } else if (cleanNotiTask.priority == 1) {
            smallView.setTextViewText(R.id.text_style_two_sign, signStr);
            foldView.setTextViewText(R.id.text_style_fold_sign, signStr);
        } else {
            foldView.setTextViewText(R.id.text_style_fold_sign, signStr);
        }

        //统计数据
        reportTaskStat(cleanNotiTask);

        // Sets where the dynamic area of the expanded view leads; each task type passes its own
        // type as the task id, so handleLaunchIntent can report the click and set the timestamp.
        // Priority 2 has no dynamic area, so nothing is wired for it.
        switch (cleanNotiTask.type) {
            //按任务类型设置动态区域的跳转
            case 1:
            case 2:
            case 3:
            case 4:
                if (cleanNotiTask.priority == 0) {
                    smallView.setOnClickPendingIntent(R.id.ll_style_one_dynamic_action, ShortcutIntentFactory.createPendingIntent(this.context, "AlbumSlimmingActivity", cleanNotiTask.type, null));
                } else if (cleanNotiTask.priority == 1) {
                    smallView.setOnClickPendingIntent(R.id.ll_style_two_dynamic_action, ShortcutIntentFactory.createPendingIntent(this.context, "AlbumSlimmingActivity", cleanNotiTask.type, null));
                }
                break;
            case 5:
                if (cleanNotiTask.priority == 0) {
                    smallView.setOnClickPendingIntent(R.id.ll_style_one_dynamic_action, ShortcutIntentFactory.createPendingIntent(this.context, "AlbumCacheCleanActivity", cleanNotiTask.type, null));
                } else if (cleanNotiTask.priority == 1) {
                    smallView.setOnClickPendingIntent(R.id.ll_style_two_dynamic_action, ShortcutIntentFactory.createPendingIntent(this.context, "AlbumCacheCleanActivity", cleanNotiTask.type, null));
                }
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 18:
                if (cleanNotiTask.priority == 0) {
                    smallView.setOnClickPendingIntent(R.id.ll_style_one_dynamic_action, ShortcutIntentFactory.createPendingIntent(this.context, "SelectCloudPhotoActivity", cleanNotiTask.type, null));
                } else if (cleanNotiTask.priority == 1) {
                    smallView.setOnClickPendingIntent(R.id.ll_style_two_dynamic_action, ShortcutIntentFactory.createPendingIntent(this.context, "SelectCloudPhotoActivity", cleanNotiTask.type, null));
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // Story tasks need both a position and a non-empty extra; without either, the
                // whole notification is abandoned here.
                if (cleanNotiTask.position == -1 || TextUtils.isEmpty(cleanNotiTask.extra)) {
                    return;
                }

                String targetUrlId = "id" + cleanNotiTask.position + cleanNotiTask.extra;
                // position fills the integer id slot (%1$d) and extra the month slot of the deep
                // link's JSON path, e.g. position 3 and extra 202401 give id 3 with month
                // "202401".
                String storyDeeplink = String.format("gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"storydetail\",\"p\":{\"jumpmain\":0,\"id\":%1$d,\"month\":\"%2$s\"}}]}", cleanNotiTask.position, cleanNotiTask.extra);
                // The taskId and destActivity extras are what handleLaunchIntent reads when this
                // deep link opens the app.
                Intent storyIntent = new Intent();
                storyIntent.setAction(Intent.ACTION_VIEW);
                storyIntent.putExtra("taskId", cleanNotiTask.type);
                storyIntent.putExtra("destActivity", "StoryDetailActivity");
                storyIntent.setData(Uri.parse(storyDeeplink));
                // With FLAG_CANCEL_CURRENT an earlier matching
                // PendingIntent is cancelled and replaced by this one.
                PendingIntent pintent = PendingIntent.getActivity(this.context, 0, storyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                if (cleanNotiTask.priority == 0) {
                    smallView.setOnClickPendingIntent(R.id.ll_style_one_dynamic_action, pintent);
                } else if (cleanNotiTask.priority == 1) {
                    smallView.setOnClickPendingIntent(R.id.ll_style_two_dynamic_action, pintent);
                }
                break;
            case 17:
                if (cleanNotiTask.priority == 0) {
                    // Only type 17 passes the task's images to the factory, so the opened screen
                    // can receive them.
                    smallView.setOnClickPendingIntent(R.id.ll_style_one_dynamic_action, ShortcutIntentFactory.createPendingIntent(this.context, "BigPhotoActivity", cleanNotiTask.type, cleanNotiTask.images));
                } else if (cleanNotiTask.priority == 1) {
                    smallView.setOnClickPendingIntent(R.id.ll_style_two_dynamic_action, ShortcutIntentFactory.createPendingIntent(this.context, "BigPhotoActivity", cleanNotiTask.type, cleanNotiTask.images));
                }
                break;
            case 16:
                if (cleanNotiTask.priority == 0) {
                    smallView.setOnClickPendingIntent(R.id.ll_style_one_dynamic_action, ShortcutIntentFactory.createPendingIntent(this.context, "FrameActivity", cleanNotiTask.type, null));
                } else if (cleanNotiTask.priority == 1) {
                    smallView.setOnClickPendingIntent(R.id.ll_style_two_dynamic_action, ShortcutIntentFactory.createPendingIntent(this.context, "FrameActivity", cleanNotiTask.type, null));
                }
                break;
            default:
                break;
        }

        //文字颜色适配
        int textViews1[] = {R.id.text_style_one_backup,
                R.id.text_style_one_clean,
                R.id.text_style_one_gallery,
                R.id.text_style_one_sign
        };


        int mbtns1[] = {R.id.btn_style_one_go_clean,
                R.id.btn_style_one_go_jifen,
                R.id.btn_style_one_go_cloud,
                R.id.btn_style_one_go_main,
        };

        int textViews2[] = {R.id.text_style_two_backup,
                R.id.text_style_two_clean,
                R.id.text_style_two_gallery,
                R.id.text_style_two_sign
        };

        int mbtns2[] = {R.id.btn_style_two_go_clean,
                R.id.btn_style_two_go_jifen,
                R.id.btn_style_two_go_cloud,
                R.id.btn_style_two_go_main,
        };

        int textViews3[] = {R.id.text_style_fold_backup,
                R.id.text_style_fold_clean,
                R.id.text_style_fold_gallery,
                R.id.text_style_fold_sign
        };

        int mbtns3[] = {R.id.btn_style_fold_go_clean,
                R.id.btn_style_fold_go_jifen,
                R.id.btn_style_fold_go_cloud,
                R.id.btn_style_fold_go_main,
        };

        // drawableIds is index-aligned with each button array: in the loop below, index i gets
        // text view i recoloured and button i given drawable i.
        int drawableIds[] = {R.mipmap.icon_noti_clean_w,
                R.mipmap.icon_noti_sign_w,
                R.mipmap.icon_noti_cloud_w,
                R.mipmap.icon_noti_gallery_w
        };

        // From API 24 the fold view is the collapsed content and smallView the expanded content;
        // style 2 sets only the collapsed view.
        if (UiUtils.isSdkAbove(24)) {
            if (cleanNotiTask.priority == 2) {
                builder.setCustomContentView(foldView);
            } else {
                builder.setCustomBigContentView(smallView);
                builder.setCustomContentView(foldView);
            }
        } else {

            try {
                // Text turns white and buttons switch to the white icons only on the listed ROMs,
                // and only when NotificationUtils.isNotificationColorLight returns true; any
                // exception in this check or the recolouring is printed and the original colours
                // stay.
                boolean isNeedBlack = (RomChecker.isOppo2() || RomChecker.isMeizu() || RomChecker.isVivo()) && NotificationUtils.isNotificationColorLight(context);
                if (isNeedBlack) {
                    // i runs from 0 to 3, matching the four entries in every array above.
                    for (int i = 0; i <= 3; i++) {
                        if (cleanNotiTask.priority == 0) {
                            smallView.setInt(textViews1[i], "setTextColor", Color.WHITE);
                            smallView.setInt(mbtns1[i], "setImageResource", drawableIds[i]);
                        } else if (cleanNotiTask.priority == 1) {
                            smallView.setInt(textViews2[i], "setTextColor", Color.WHITE);
                            smallView.setInt(mbtns2[i], "setImageResource", drawableIds[i]);
                        } else if (cleanNotiTask.priority == 2) {
                            foldView.setInt(textViews3[i], "setTextColor", Color.WHITE);
                            foldView.setInt(mbtns3[i], "setImageResource", drawableIds[i]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Below API 24 only one custom view can be set, so styles 0 and 1 show their expanded
            // layout and style 2 the fold layout.
            if (cleanNotiTask.priority == 2) {
                builder.setContent(foldView);
            } else {
                builder.setContent(smallView);
            }
        }

        // setOngoing keeps the notification from being swiped away; cancelNotification removes it.
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .build();

        if (notificationManager != null) {
            try {
                // The report item is added before notify, and any exception from notify is
                // ignored, so a failed post is still counted.
                ReportFacade.addItem(83418);
                // Posting under the fixed id replaces any earlier notification from this class, so
                // at most one is visible at a time.
                notificationManager.notify(999999, builder.build());
            } catch (Exception e) {


            }
        }
    }

}
