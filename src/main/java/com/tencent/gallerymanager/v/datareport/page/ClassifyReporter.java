/*
 * Records classification changes for images as FileMeta rows in FileMetaDatabase and later uploads
 * them in one batch. saveClassifyAccurate2 runs on the shared pool; it maps each image to a cloud
 * display name and inserts a row holding the tag ids, the class index, the category name and a
 * timestamp in seconds. uploadClassifyReport, also on the pool, reads all rows, converts them to
 * ClassifyReportItem entries and sends them with device info through ClassifyReportRequest. It
 * clears the table only on a zero return code. REPORT_LOCK orders each insert against the whole
 * read-send-clear sequence, so a row cannot be added between the read and the clear.
 */
package com.tencent.gallerymanager.v.datareport.page;

import BELVELIA.ClassifyReportItem;
import BELVELIA.ClassifyReportReq;
import BELVELIA.ClassifyReportResp;

import android.text.TextUtils;

import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.backup.request.ClassifyReportRequest;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.database.FileMetaDatabase;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.FileMeta;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.service.category.ClassifySummaryBuilder;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;

public class ClassifyReporter {
    /**
     * Held across the whole query, send and clear in uploadClassifyReport, and around each single
     * insert in saveClassifyAccurate2.
     */
    private static final Object REPORT_LOCK = new Object();
    public static void uploadClassifyReport() {
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> {
            try {
                synchronized (REPORT_LOCK) {
                ArrayList<FileMeta> rows = FileMetaDatabase.getInstance(AppContextHolder.appContext).queryAll();
                if (rows != null && rows.size() > 0) {
                    ArrayList<ClassifyReportItem> list = new ArrayList<>(rows.size());
                    for (FileMeta row : rows) {
                        if (row == null) continue;
                        ClassifyReportItem item = new ClassifyReportItem();
                        // The fields mirror saveClassifyAccurate2: name carries the display name,
                        // extra the tag id list, filePath the automatic class index and md5 the
                        // user-set class index.
                        item.sha = row.name != null ? row.name : "";
                        item.defaultLabel = row.extra != null ? row.extra : "";
                        // A class field stays unset when the row has no value, so a row saved as
                        // user-set carries only usrClassifyName.
                        if (!TextUtils.isEmpty(row.filePath)) {
                            item.ytClassifyName = row.filePath;
                        }
                        if (!TextUtils.isEmpty(row.md5)) {
                            item.usrClassifyName = row.md5;
                        }
                        list.add(item);
                    }

                    ClassifyReportRequest request = new ClassifyReportRequest();
                    ClassifyReportReq req = new ClassifyReportReq();
                    req.reportList = list;
                    // Device info is built from the current account id.
                    req.mobileInfo = DeviceInfoUtil.toPMobileInfo(MobileInfoFactory.buildAccountMobileInfo(AccountProvider.getAccountId()));
                    ClassifyReportResp resp = request.reportClassify(req);
                    // On a null response or a nonzero retcode the rows stay in the table and are
                    // sent again on the next call.
                    if (resp != null && resp.retcode == 0) {
                        FileMetaDatabase.getInstance(AppContextHolder.appContext).clearAll();
                    }
                }
                }
            } catch(Exception e) {
                // Any exception, including one from the request, is printed and the stored rows
                // are kept.
                e.printStackTrace();
            }
        });
    }

    public interface ClassifyCallback {
        void onComplete();
    }

    public static void saveClassifyAccurate2(final ArrayList<AbsImageInfo> list, final int classIndex, final boolean isUserSet, final ClassifyCallback callback) {
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> {
            long begin = System.currentTimeMillis();
            // A null or empty list, or a negative classIndex, skips all saving, but the callback
            // still runs.
            if (list != null && list.size() > 0 && classIndex >= 0) {
                for (AbsImageInfo imageInfo : list) {
                    if (imageInfo == null) continue;
                    FileMeta fileMeta = new FileMeta();
                    CloudImageInfo cloudImageInfo = null;
                    // Cloud images are used directly. Local images are matched to the first cloud
                    // image loaded for their display name; images with no match get no name and
                    // are skipped below.
                    if (imageInfo.isCloud()) {
                        cloudImageInfo = (CloudImageInfo) imageInfo;
                    } else if (imageInfo.isLocal()) {
                        ArrayList<CloudImageInfo> cloudList =
                                CloudImageManager.getInstance()
                                        .loadImagesFor(imageInfo.displayName);
                        if (cloudList != null && cloudList.size() > 0) {
                            cloudImageInfo = cloudList.get(0);
                        }
                    }

                    if (cloudImageInfo != null) {
                        fileMeta.name = cloudImageInfo.displayName;
                    }
                    // Rows without a cloud display name are not stored, since that name becomes
                    // the sha field of the upload.
                    if (TextUtils.isEmpty(fileMeta.name)) continue;

                    // 标签 id 以逗号拼接
                    String extraId = "";
                    // Example: tag ids [3, 17, 42] produce "3,17,42"; null tag ids leave an empty
                    // string.
                    if (imageInfo.tagIds != null) {
                        for (int i = 0; i < imageInfo.tagIds.size(); i++) {
                            extraId = extraId + imageInfo.tagIds.get(i).intValue();
                            if (i != imageInfo.tagIds.size() - 1) {
                                extraId = extraId + ",";
                            }
                        }
                    }
                    fileMeta.extra = extraId;

                    ClassifySummary summary = ClassifySummaryBuilder.getInstance().getSummary(classIndex);
                    String catName = summary != null ? summary.name : null;
                    // User-set moves store the index in md5 and the category name in thumbnail;
                    // automatic moves use filePath and mimeType. The upload reads md5 and filePath
                    // to tell the two apart, and reportClassifyMove receives 1 or 0 to match.
                    if (isUserSet) {
                        fileMeta.md5 = String.valueOf(classIndex);
                        fileMeta.thumbnail = catName;
                        BeaconReporter.reportClassifyMove(1, classIndex, fileMeta.name);
                    } else {
                        fileMeta.filePath = String.valueOf(classIndex);
                        fileMeta.mimeType = catName;
                        BeaconReporter.reportClassifyMove(0, classIndex, fileMeta.name);
                    }
                    // Holds epoch seconds, cast to int.
                    fileMeta.size = (int)(System.currentTimeMillis() / 1000L);
                    // Locks each insert on its own, not the whole loop, so an upload can run
                    // between two inserts.
                    synchronized (REPORT_LOCK) {
                        FileMetaDatabase.getInstance(AppContextHolder.appContext).insert(fileMeta);
                    }
                }
            }
            // Runs on the pool thread, after all inserts.
            if (callback != null) {
                callback.onComplete();
            }
            final StringBuilder stringBuilder = new StringBuilder("saveClassifyAccurate()");
            long end = System.currentTimeMillis();
            stringBuilder.append(" time=").append(end - begin);
        });
    }
}
