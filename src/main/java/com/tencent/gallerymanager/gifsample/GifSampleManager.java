/*
 * Controls the download of the GIF sample image. pullSampleImage, also reached through
 * refreshGifSample, first asks isSampleReady. If allowed, it queues the CloudConfigReader URL with
 * type 2 to GalroDorPullImageWorker, writing to a fixed file under the download directory.
 * isSampleReady needs the current time within a CloudConfigReader deadline, encoding support from
 * EncodeRequest and a non-empty URL. It then allows the download when a PrefStore notified flag is
 * set or when no sample file exists.
 */
package com.tencent.gallerymanager.gifsample;

import android.text.TextUtils;

import app.storage.FileUtil;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.GalroDorPullImageWorker;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.StoragePaths;

import java.io.File;

import lib.foundation.device.support.version.EncodeRequest;

public class GifSampleManager {

    /**
     * 根据云控刷新gif动图案例.
     **/
    public static void refreshGifSample() {
        // 拉取最新的gif动图案例图片
        pullSampleImage();

    }

    /**
     * 获取gif图片地址.
     *
     * @return String
     **/
    private static String getSampleUrl() {
        return CloudConfigReader.getMsgSurveyUrl();
    }

    /**
     * 是否有案例资源.
     *
     * @return boolean
     **/
    private static boolean hasSampleFile() {
        String imgPath = getSampleDir();
        if (!TextUtils.isEmpty(imgPath)) {
            // An empty path, meaning no download directory, counts as no file.
            return FileUtil.fileExists(imgPath);
        }
        return false;
    }




    /**
     * 拉取gif动图案例图片
     **/
    public static void pullSampleImage() {

        if (!isSampleReady()) {
            return;
        }
        String url = getSampleUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The target is the same path hasSampleFile checks, so once the file exists, later pulls
        // stop unless the notified flag is set.
        GalroDorPullImageWorker.enqueue(getSampleType(), url, getSampleDir());
    }

    private static int getSampleType() {
        return 2;
    }

    /**
     * 重置gif动图案例提示标记.
     **/
    public static void resetSampleHint() {
        PrefStore.getInstance().putBoolean("C_M_G_S_H_P_2", false);
    }

    /**
     * true是否已经提示opreate.
     *
     * @return boolean
     **/
    private static boolean isSampleOperateNotified() {
        return PrefStore.getInstance().getBoolean("C_P_I_G_S_O_N_U_2", false);
    }

    public static void setSampleOperateNotified(boolean notified){
        PrefStore.getInstance().putBoolean("C_P_I_G_S_O_N_U_2", notified);
    }




    /**
     * 是否可以准备案例gif
     *
     * @return boolean
     **/
    public static boolean isSampleReady() {
        // 在有效期内
        if (System.currentTimeMillis() / 1000 > CloudConfigReader.getMsgSubSurveyTotal()) {
            // Reached when the current time in seconds is past the deadline; the deadline second
            // itself still counts as valid. With a deadline of 1000, a time of 1000 passes and
            // 1001 fails.
            return false;
        }
        if (!EncodeRequest.isEncodeSupported()) {
            return false;
        }
// 首先判断图标url不为空
        if (TextUtils.isEmpty(getSampleUrl())) {
            return false;
        }
        // The flag set by GifSampleHandler forces a download even when a file already exists.
        if (isSampleOperateNotified()) {
            return true;
        }
        if (hasSampleFile()){
            // Without the flag, an existing file means there is nothing more to fetch.
            return false;
        }
        return true;
    }

    /**
     * 获取gif案例资源目录
     *
     * @return String
     **/
    public static String getSampleDir() {
        String imgDir = StoragePaths.getDownloadDir();
        // Stays empty when the download directory is unknown.
        String imgPath = "";
        if (!TextUtils.isEmpty(imgDir)) {
            imgPath = imgDir + File.separator + "gif_sample_gif_operate";
        }
        return imgPath;

    }
}
