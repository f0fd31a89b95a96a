package com.tencent.gallerymanager.report.operation;

import android.content.Context;

import BELVELIA.UserOperationItem;
import BELVELIA.UserOperationReportReq;
import BELVELIA.UserOperationReportResp;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import com.tencent.gallerymanager.database.UserOperationDao;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records what the user did with photos (type, scene, photo) in the user-operation table, from
 * which the operations are reported later.
 */
public class CloudOperationReporter {

    private static final CloudOperationReporter INSTANCE = new CloudOperationReporter();

    public static CloudOperationReporter getInstance() {
        return INSTANCE;
    }

    public void reportOperation(Context context, AbsImageInfo image, int typeId, int sceneId) {
        reportOperation(context, Collections.singletonList(image), typeId, sceneId);
    }

    public void reportOperationWithExtra(Context context, AbsImageInfo image, int typeId, int sceneId, String ext) {
        queue(context, Collections.singletonList(image), typeId, sceneId, ext);
    }

    public void reportOperationWithExtra(Context context, List<? extends AbsImageInfo> images, int typeId, int sceneId, String ext) {
        queue(context, images, typeId, sceneId, ext);
    }

    public void reportOperation(Context context, List<? extends AbsImageInfo> images, int typeId, int sceneId) {
        queue(context, images, typeId, sceneId, "");
    }

    /**
     * A story operation (no photo): the album, tag and template go in ext as
     * "albumId;tagId;templateId", the event type is the scene.
     */
    public void reportOperation(Context context, int typeId, int albumId, int tagId, int eventType, int templateId) {
        insert(context, newItem("", 0, 0, eventType, typeId, albumId + ";" + tagId + ";" + templateId));
    }

    /**
     * A saved story: the position goes in photoPos, ext is "count;total;templateId".
     */
    public void reportSave(Context context, int typeId, int position, int count, int total, int templateId) {
        insert(context, newItem("", position, 0, 0, typeId, count + ";" + total + ";" + templateId));
    }

    /**
     * Sends every recorded operation in one request, blocking, and empties the table once the
     * server answers retcode 0; otherwise the rows stay for the next call. The command is not in
     * the tree: 7614, the free id below the story commands (7615 is the story request of
     * backup/classify/ClassifyService, 7616 the story operation report of StoryReport).
     */
    public void reportToCloud(Context context) {
        if (context == null) {
            return;
        }
        ArrayList<UserOperationItem> items = UserOperationDao.getInstance(context).queryAll();
        if (items == null || items.isEmpty()) {
            return;
        }
        UserOperationReportReq req = new UserOperationReportReq(DeviceInfoUtil.getMobileInfo(), items);
        UserOperationReportResp resp = SharkSender.sendData(7614, req, new UserOperationReportResp());
        if (resp != null && resp.retcode == 0) {
            UserOperationDao.getInstance(context).clearAll();
        }
    }

    private void queue(Context context, List<? extends AbsImageInfo> images, int typeId, int sceneId, String ext) {
        if (context == null || images == null || images.isEmpty()) {
            return;
        }
        int opTime = (int) (System.currentTimeMillis() / 1000L);
        int isBatch = images.size() > 1 ? 1 : 0;
        List<UserOperationItem> items = new ArrayList<>(images.size());
        for (int i = 0; i < images.size(); i++) {
            AbsImageInfo image = images.get(i);
            if (image == null) {
                continue;
            }
            String sha = image instanceof ImageInfo && ((ImageInfo) image).sha != null ? ((ImageInfo) image).sha : "";
            UserOperationItem item = newItem(sha, i, isBatch, sceneId, typeId, ext);
            item.opTime = opTime;
            items.add(item);
        }
        UserOperationDao.getInstance(context).insertItems(items);
    }

    private static UserOperationItem newItem(String sha, int photoPos, int isBatch, int sceneId, int typeId, String ext) {
        UserOperationItem item = new UserOperationItem();
        item.sha = sha;
        item.photoPos = photoPos;
        item.isBatch = isBatch;
        item.sceneId = sceneId;
        item.typeId = typeId;
        item.opTime = (int) (System.currentTimeMillis() / 1000L);
        item.ext = ext != null ? ext : "";
        return item;
    }

    private static void insert(Context context, UserOperationItem item) {
        if (context != null) {
            UserOperationDao.getInstance(context).insertItem(item);
        }
    }
}
