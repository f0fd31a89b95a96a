/*
 * Keeps each image's stored face rect in step with face clustering. A singleton subscribes to
 * EventBus and owns one low-priority HandlerThread. Image-list events with ids 0, 2 or 3 post
 * message 1, and that thread runs updateFaceRects, so passes never overlap and run in the order
 * posted. Each pass merges every cluster's face rects with computeUnionRect and writes the result
 * into the image found by the first face's path. It saves through ImageDao only when the rect
 * changed.
 */
package com.tencent.gallerymanager.facerect;

import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.database.ImageDao;
import com.tencent.gallerymanager.database.StoryGifDao;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.ui.main.story.gif.object.StoryGif;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceRectUpdater {

    private static String threadName = "b";

    /**
     * When false the constructor skips EventBus registration and the thread, leaving handler null,
     * so onEvent returns at once and no update ever runs.
     */
    private static boolean enabled = true;

    private HandlerThread workThread ;

    private Handler handler ;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile FaceRectUpdater instance = null;

    public static FaceRectUpdater getInstance() {
        if (instance == null) {
            synchronized (FaceRectUpdater.class) {
                if (instance == null) {
                    instance = new FaceRectUpdater();
                }
            }
        }
        return instance;
    }

    private FaceRectUpdater() {
        new ArrayList<>();
        if (enabled) {
            if (!(EventBus.getDefault().isRegistered(this))) {
                EventBus.getDefault().register(this);
            }

            workThread = ThreadPoolManager.getInstance().newHandlerThreadWithPriority(threadName, 19);
            workThread.start();
            // Only message 1 does work, and it is queued on workThread's Looper, so
            // updateFaceRects runs there one call at a time. Returning false lets the Handler's
            // own handleMessage run as well.
            handler = new Handler(workThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            updateFaceRects();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }

    }

    private void updateFaceRects() {
        ArrayList<ImageInfo> storyImageList = new ArrayList<>();

        HashMap<Integer, StoryGif> storyGifHashMap = StoryGifDao.getInstance(AppContextHolder.context).queryAllGifs();
        Collection<StoryGif> storyGifs = null;
        if (storyGifHashMap != null) {
            storyGifs = storyGifHashMap.values();
        }
        if (!CollectionUtils.isCollectionEmpty(storyGifs)) {
            for (StoryGif storyGif : storyGifs) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.path = storyGif.path;
                ImageInfoUtils.loadMetadata(imageInfo, false);
                storyImageList.add(imageInfo);
            }
        }
        // One list of faces per cluster, in the order the faces were added; none before the face
        // store has started.
        ArrayList<ArrayList<OneFaceClusterInfo>> clusterInfoLists = new ArrayList<>();
        Map<Integer, ? extends Collection<OneFaceClusterInfo>> faceInfoMap = FaceClusterFacade.getInstance().getFaceInfoMap();
        if (faceInfoMap != null) {
            for (Collection<OneFaceClusterInfo> faces : faceInfoMap.values()) {
                clusterInfoLists.add(new ArrayList<>(faces));
            }
        }
        if (!CollectionUtils.isCollectionEmpty(clusterInfoLists)) {
            for (ArrayList<OneFaceClusterInfo> oneFaceClusterInfoList : clusterInfoLists) {
                if (CollectionUtils.isCollectionEmpty(oneFaceClusterInfoList)) {
                    continue;
                }
                // The first face decides which image receives the cluster's rect. A cluster whose
                // first face has no image, or whose path ImageManager does not know, is skipped.
                if (oneFaceClusterInfoList.get(0).imageInfo == null) {
                    continue;
                }
                String path = oneFaceClusterInfoList.get(0).imageInfo.path;
                ImageInfo imageInfoByPath = ImageManager.getInstance().getImageByPath(path);
                if (imageInfoByPath == null) {
                    continue;
                }
                // rectF is the union of every face in this cluster's list. It is not null here
                // because empty lists were skipped above.
                RectF rectF = computeUnionRect(oneFaceClusterInfoList);
                // Write only on change: if the image already holds an equal rect, the loop moves
                // on without touching sortTime, the flag or the database.
                if (imageInfoByPath.rect == null || rectF == null || !rectF.equals(imageInfoByPath.rect)) {
                    imageInfoByPath.rect = rectF;
                } else {
                    continue;
                }

                // Before saving, sortTime is reset to modifyTime and flag 65536 is set, then the
                // whole ImageInfo row is updated.
                imageInfoByPath.sortTime = imageInfoByPath.modifyTime;
                ImageInfoUtils.setFlag(imageInfoByPath, 65536, true);
                ImageDao.getInstance(AppContextHolder.context).update(imageInfoByPath);
            }
        }
    }

    /**
     * Returns null when CollectionUtils reports the list empty; otherwise returns the smallest
     * rect holding every faceRect. Each faceRect is copied first, so the inputs stay unchanged.
     * Example: (0.1,0.2,0.3,0.4) and (0.25,0.1,0.5,0.35) give (0.1,0.1,0.5,0.4).
     */
    public static RectF computeUnionRect(ArrayList<OneFaceClusterInfo> oneFaceClusterInfos) {
        if (CollectionUtils.isCollectionEmpty(oneFaceClusterInfos)) {
            return null;
        }
        // The first rect sets every edge; later rects only widen it.
        RectF unionRect = new RectF(0, 0, 0, 0);
        // Without this flag the zero start rect would pin left and top at 0 for rects lying away
        // from the origin.
        boolean first = true;
        ArrayList<RectF> rectFs = new ArrayList<>();
        for (OneFaceClusterInfo info : oneFaceClusterInfos) {
            rectFs.add(new RectF(info.faceRect));
        }
        // Ascending by area. Order does not affect the result.
        Collections.sort(rectFs, new RectAreaComparator());
        for (RectF rectF : rectFs) {
            if (first || rectF.left < unionRect.left) {
                unionRect.left = rectF.left;
            }
            if (first || rectF.top < unionRect.top) {
                unionRect.top = rectF.top;
            }
            if (first || rectF.right > unionRect.right) {
                unionRect.right = rectF.right;
            }
            if (first || rectF.bottom > unionRect.bottom) {
                unionRect.bottom = rectF.bottom;
            }
            first = false;
        }
        return unionRect;
    }

    /**
     * Orders rects by width times height. A null rect counts as area 0, and a negative result puts
     * o1 before o2.
     */
    public static class RectAreaComparator implements Comparator<RectF> {
        @Override
        public int compare(RectF o1, RectF o2) {
            float area1 = 0;
            if (o1 != null) {
                area1 = o1.width() * o1.height();
            }
            float area2 = 0;
            if (o2 != null) {
                area2 = o2.width() * o2.height();
            }
            float delt = area1 - area2;
            return (int) delt;
        }
    }

    /**
     * BACKGROUND mode has EventBus deliver off the main thread; this method only queues work on
     * the handler.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ImageListEvent event) {
        if (event == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        // Ids 0, 2 and 3 each queue one update pass, and any other id is ignored. Every matching
        // event queues its own pass, so a burst of events runs updateFaceRects that many times.
        switch (event.getEventId()) {
            case 0:
                handler.sendEmptyMessage(1);
                break;
            case 2:
                handler.sendEmptyMessage(1);
                break;
            case 3:
                handler.sendEmptyMessage(1);
                break;
        }

    }

    public void release() {

    }


}
