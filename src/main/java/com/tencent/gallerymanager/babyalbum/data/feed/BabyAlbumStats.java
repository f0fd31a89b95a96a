/*
 * Reports baby-album statistics at most once every eight hours, using a timestamp stored under
 * "B_A_L_R_T". Each run reports the number of baby accounts. When both stored flags "B_A_F_C_C_"
 * and "T_I_F_C_F" are true, it also reports the face-photo count.
 */
package com.tencent.gallerymanager.babyalbum.data.feed;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.prefs.PrefStore;

/**
 * 统计宝宝相册数目和人脸照片数目并上报
 */
public class BabyAlbumStats {
    public static void reportStats() {
        //8小时上报一次
        long lastTime = PrefStore.getInstance().getLong("B_A_L_R_T", 0);
        // 8 * 60 * 60 * 1000 = 28,800,000 ms; with the default 0 for a missing timestamp, the
        // first call ever always reports.
        if (System.currentTimeMillis() - lastTime >= 8 * 60 * 60 * 1000) {
            // The timestamp is saved before any counting, so a run that stops part way still
            // counts as the last report.
            PrefStore.getInstance().putLong("B_A_L_R_T", System.currentTimeMillis());
            int babyCount = BabyAlbumManager.getInstance().getAccountCount();
            if (babyCount > 0) {
                ReportFacade.addItem(84363);
                // Only 1, 2 or 3 accounts get a per-count item; four or more get only the general
                // item above.
                switch (babyCount) {
                    case 1:
                        ReportFacade.addItem(84360);
                        break;
                    case 2:
                        ReportFacade.addItem(84361);
                        break;
                    case 3:
                        ReportFacade.addItem(84362);
                        break;
                    default:
                        break;
                }
            }

            boolean isComplete = PrefStore.getInstance().getBoolean("B_A_F_C_C_", false);
            boolean isFinish = PrefStore.getInstance().getBoolean("T_I_F_C_F", false);

            String log = "isComplete=" + isComplete + " isFinish=" + isFinish;
            // Face statistics are reported only when both stored flags are true.
            if (isComplete && isFinish) {
                ReportFacade.addItem(84487);
                if (babyCount > 0) {
                    ReportFacade.addItem(84489);
                }
                //获取原始图的数目
                int photoSize = BabyAlbumManager.getInstance().countFaces();
                if (photoSize > 0) {
                    ReportFacade.addItem(84488);
                    // The value is "photoCount;hasBaby", so 12 faces with at least one baby
                    // account gives "12;1".
                    ReportFacade.addParamValues(84490, photoSize + ";" + (babyCount > 0 ? 1 : 0));
                }
                log = "photoSize=" + photoSize + " baby size=" + babyCount;
            } else {
                log = "isComplete=" + isComplete + " isFinish=" + isFinish;
            }
        }

    }
}
