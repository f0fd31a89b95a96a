/*
 * Picks one image to share and sends images to other apps through Android ACTION_SEND intents.
 * pickSharePath keeps its pick in PrefStore for the rest of the day; otherwise it tries a chain of
 * image sources and then chooses a random static image. shareToChannel maps a channel name to a
 * report plus one target: an explicit app activity, the weibo helper in util.share, or the system
 * chooser. shareImage and shareToApp both stop with a toast when the network is unavailable.
 */
package com.tencent.gallerymanager.ui.main.moment.f0.d;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.PackageUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ShareHelper {
    public static String pickSharePath(int classId){
        // D_S_I_T_P_T holds the time the path was stored, and D_S_I_T_P holds the path itself. A
        // stored, non-empty path is reused while isSameDay matches the current time.
        final long lastTime = PrefStore.getInstance().getLong("D_S_I_T_P_T", 0l);
        if(TimelineDateUtil.isSameDay(System.currentTimeMillis(), lastTime)){
            String sharePath = PrefStore.getInstance().getString("D_S_I_T_P", "");
            if(!TextUtils.isEmpty(sharePath)){
                return sharePath;
            }
        }

        ArrayList<AbsImageInfo> list;
        // Falls back in order through classId, then classes 1002, 1004 and 1001, and takes the
        // first non-empty list.
        list = ClassifyManager.getInstance().getClassifiedImages(classId);
        if(CollectionUtils.isCollectionEmpty(list)){
            list = ClassifyManager.getInstance().getClassifiedImages(1002);
        }
        if(CollectionUtils.isCollectionEmpty(list)){
            list = ClassifyManager.getInstance().getClassifiedImages(1004);
        }
        if(CollectionUtils.isCollectionEmpty(list)){
            list = ClassifyManager.getInstance().getClassifiedImages(1001);
        }
        if(CollectionUtils.isCollectionEmpty(list)){
            // From local images, and then from timeline images, only the first entry is kept, so
            // the random pick below has a single candidate in those cases.
            list = new ArrayList<AbsImageInfo>(ImageManager.getInstance().getLocalImages("xx_media_type_choice"));
            if(!CollectionUtils.isCollectionEmpty(list)){
                ArrayList<AbsImageInfo> list2 = new ArrayList<>();
                list2.add(list.get(0));
                list = list2;
            }
        }
        if(CollectionUtils.isCollectionEmpty(list)){
            list = new ArrayList<AbsImageInfo>(ImageManager.getInstance().getTimelineImages());
            if(!CollectionUtils.isCollectionEmpty(list)){
                ArrayList<AbsImageInfo> list2 = new ArrayList<>();
                list2.add(list.get(0));
                list = list2;
            }
        }
        if(CollectionUtils.isCollectionEmpty(list)){
            return null;
        }

        // Shuffling before taking the first static image makes the pick random within the list. If
        // no entry is static, null is returned and nothing is stored.
        Collections.shuffle(list);
        AbsImageInfo absImageInfo = null;
        for(AbsImageInfo imageInfo : list){
            if(ImageInfoUtils.isStaticImage(imageInfo)){
                absImageInfo = imageInfo;
                break;
            }
        }
        if(absImageInfo != null){
            String sharePath = absImageInfo.getDisplayPath();
            // The path and the time are stored together, so later calls on the same day return
            // this path.
            PrefStore.getInstance().putStringValue("D_S_I_T_P",sharePath);
            PrefStore.getInstance().putLongValue("D_S_I_T_P_T",System.currentTimeMillis());
            return sharePath;
        }else{
            return null;
        }
    }

    public static void shareImage(Activity activity, String path) {
        if(!NetworkUtils.isNetworkAvailable(activity)){
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(Intent.createChooser(intent, GalleryActionUtils.getStringRes(R.string.simpleShareTo)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareToApp(Activity activity, String packageName, String className, String path) {
        if(!NetworkUtils.isNetworkAvailable(activity)){
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        // When the target app is missing, the toast appends a name for the three package names
        // checked here; any other package gets an empty suffix.
        if(!PackageUtils.isPackageInstalled(activity, packageName)){
            String app = "";
            if ("com.tencent.mm".equals(packageName)) {
                app = GalleryActionUtils.getStringRes(R.string.dialog_login_tips_wx);
            } else if ("com.tencent.mobileqq".equals(packageName)) {
                app = GalleryActionUtils.getStringRes(R.string.dialog_login_tips_qq);
            } else if ("com.sina.weibo".equals(packageName)) {
                app = "微博";
            }
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.post_card_share_exception) + app, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // setComponent sends the intent straight to the given activity with no chooser; if that
        // activity cannot be started, the catch below only prints the exception.
        intent.setComponent(new ComponentName(packageName, className));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareToChannel(Activity activity,String imgPath,String channel){
        // A null path, which pickSharePath can return, shows the image-error toast. channel must
        // be non-null, because a switch on a null String throws NullPointerException.
        if(imgPath == null){
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.post_card_share_iamge_error), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // Each of the five known channels adds report item 82586 before sharing; an unmatched
        // channel does nothing and reports nothing.
        switch (channel){
            case "wechat_timeline":
                ReportFacade.addItem(82586);
                shareToApp(activity, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI",
                        imgPath);
                break;
            case "wechat_chat":
                ReportFacade.addItem(82586);
                shareToApp(activity, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI",
                        imgPath);
                break;
            case "weibo":
                ReportFacade.addItem(82586);
                // Fully qualified because this class has the same simple name.
                com.tencent.gallerymanager.util.share.ShareHelper.shareToWeibo(activity, imgPath, "");
                break;
            case "qq":
                ReportFacade.addItem(82586);
                shareToApp(activity, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity",
                        imgPath);

                break;
            case "other":
                ReportFacade.addItem(82586);
                shareImage(activity, imgPath);
                break;
        }
    }
}
