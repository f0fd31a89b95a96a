/*
 * Handles a WeChat story jump. It splits the "urls" param on semicolons into paths and builds an
 * ImageInfo with loaded metadata for each. After 500 ms it opens either a story moment screen from
 * those images or the cloud tab of the WeChat media view. The moment screen is chosen only when
 * there are images and StoryBuilder reports no stories; every other case opens the cloud tab. The
 * isnew flag then selects the report items.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.os.Handler;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.wechatmedia.ui.view.WeChatMediaViewActivity;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.classify.task.StoryBuilder;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class WeChatStoryJumper extends JumpHandler {

    private final void openWeChatStory(Activity activity, JumpParams jumpParams) {
        String comeFrom = jumpParams != null ? jumpParams.comeFrom : null;
        String comefromLog = "comefrom:" + comeFrom;
        Integer isnew = jumpParams != null ? jumpParams.getInt("isnew", 0) : null;
        String pathStr = jumpParams != null ? jumpParams.getString("path", "") : null;
        String path = "path:" + pathStr;

        String urls = jumpParams != null ? jumpParams.getString("urls", "") : null;
        String urlsLog = "urls:" + urls;
        // An empty or missing urls value gives an empty list, as does a null jumpParams, so
        // pathList is never null when it is read below.
        List<String> pathList = null;
        if ((urls == null || urls.length() == 0)) {
            pathList = new ArrayList<>();
        } else if (urls != null) {
            // Kotlin's split with limit 0 keeps empty pieces, so "a;;b" or a trailing ";" yields
            // empty paths that still become ImageInfo items.
            pathList = StringsKt.split(urls, new String[]{";"}, false, 0);
        }
        final ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        if (!pathList.isEmpty()) {
            String msg = "WechatStoryJumper size :" + pathList.size();
            // Each path is used as given, with no check that the file exists, unlike MomentJumper.
            for (String item : pathList) {
                String itemLog = "path= " + item;
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.path = item;
                imageInfo.extra = 1;
                ImageInfoUtils.loadMetadata(imageInfo, true);
                imageInfos.add(imageInfo);
            }
        }
        if (Intrinsics.areEqual(comeFrom, "")) {
            ReportFacade.addItem(83748);
        } else if (Intrinsics.areEqual(comeFrom, "")) {
            ReportFacade.addItem(83746);
        } //其他情况没有

        // Bound to the calling thread's Looper; every branch below launches after the same 500 ms
        // delay.
        Handler handler = new Handler();
        if (!imageInfos.isEmpty()) {
            // When stories already exist, the cloud tab opens instead, 83747 is reported, and the
            // built images go unused.
            if (StoryBuilder.getStoryCount() > 0) {
                ReportFacade.addItem(83747);
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        WeChatMediaViewActivity.launchCloudTab(activity, comeFrom);
                    }
                }, 500L);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        StoryMomentActivity.startWithImages(activity, imageInfos, 6);
                    }
                }, 500L);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    WeChatMediaViewActivity.launchCloudTab(activity, comeFrom);
                }
            }, 500L);
        }

        // A null or non-zero isnew reports 83838 and 83836; only 0 reports 83837 and 83835.
        if (isnew == null || isnew != 0) {
            ReportFacade.addItem(83838);
            ReportFacade.addItem(83836);
        } else {
            ReportFacade.addItem(83837);
            ReportFacade.addItem(83835);
        }
    }

    @Override
    protected void handle(Activity activity, JumpParams jumpParams) {
        jumpToMain(activity, jumpParams);
        openWeChatStory(activity, jumpParams);
    }

    @Override
    public String getName() {
        return "wechatstory";
    }
}
