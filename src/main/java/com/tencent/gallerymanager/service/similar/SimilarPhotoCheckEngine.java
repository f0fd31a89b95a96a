package com.tencent.gallerymanager.service.similar;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.service.blur.SimilarCheckTask;
import com.tencent.gallerymanager.story.ImageFeatureHelper;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.qqimagecompare.QQImageFeatureHSV;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The similar-photo pass: every photo of the timeline gets its colour feature (ImageFeatureHelper,
 * the image-compare library's HSV histogram of a 100x100 copy), photos taken the same day (local
 * time) whose features score at least SIMILAR_SCORE against a member of a group join that group,
 * as the cleanup labels each group with one day and the timeline shows it as one photo of its day;
 * the groups of two or more replace those in SimilarPhotoDao, where the cleanup and the GIF scan
 * read them. Passes run one at a time on their own thread; features are kept per file between passes.
 */
public class SimilarPhotoCheckEngine {
    private static final String TAG = "SimilarPhotoCheckEngine";
    /** Scores (0-100) at or above this count two photos as near-identical. */
    static final int SIMILAR_SCORE = 90;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(daemon("similar_check"));
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("similar_check_timer"));
    /** Path to the feature of the file as last seen (its time and size); used on the worker only. */
    private static final Map<String, Feature> features = new HashMap<>();

    private static class Feature {
        long modified;
        long length;
        QQImageFeatureHSV value;
    }

    private static ThreadFactory daemon(final String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    /**
     * Queues a pass; the task's onFinish runs once, when the pass ends or when its timeout (ms
     * from now, 0 never) runs out first, with whatever groups are stored by then.
     */
    public static void runSimilarCheck(final SimilarCheckTask task) {
        task.submitTime = System.currentTimeMillis();
        final AtomicBoolean finished = new AtomicBoolean();
        final Runnable finish = () -> {
            if (finished.compareAndSet(false, true)) {
                task.onFinish();
            }
        };
        if (task.timeout > 0) {
            timer.schedule(finish, task.timeout, TimeUnit.MILLISECONDS);
        }
        worker.execute(() -> {
            try {
                checkAll();
            } finally {
                finish.run();
            }
        });
    }

    /** Queues a pass with no one waiting for it. */
    public static void startSimilarCheck() {
        worker.execute(SimilarPhotoCheckEngine::checkAll);
    }

    private static void checkAll() {
        try {
            ArrayList<ImageInfo> images = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_photo");
            List<List<String>> groups = group(images != null ? images : new ArrayList<ImageInfo>());
            SimilarPhotoDao.getInstance().replaceGroups(groups);
            LogUtil.i(TAG, "similar pass: " + (images != null ? images.size() : 0) + " photos, " + groups.size() + " groups");
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "similar pass failed " + e);
        }
    }

    /** One pass in input order: a photo joins the first group of its day holding a photo it matches. */
    static List<List<String>> group(List<ImageInfo> images) {
        List<List<String>> groups = new ArrayList<>();
        List<List<QQImageFeatureHSV>> groupFeatures = new ArrayList<>();
        List<Long> groupDays = new ArrayList<>();
        for (ImageInfo image : images) {
            QQImageFeatureHSV feature = image != null ? feature(image.path) : null;
            if (feature == null) {
                continue;
            }
            long taken = ImageInfoUtils.getTakenDate(image);
            long day = TimeUnit.MILLISECONDS.toDays(taken + TimeZone.getDefault().getOffset(taken));
            int found = -1;
            for (int g = 0; g < groups.size() && found < 0; g++) {
                if (groupDays.get(g) != day) {
                    continue;
                }
                for (QQImageFeatureHSV member : groupFeatures.get(g)) {
                    if (ImageFeatureHelper.compareFeatures(feature, member) >= SIMILAR_SCORE) {
                        found = g;
                        break;
                    }
                }
            }
            if (found < 0) {
                groups.add(new ArrayList<String>());
                groupFeatures.add(new ArrayList<QQImageFeatureHSV>());
                groupDays.add(day);
                found = groups.size() - 1;
            }
            groups.get(found).add(image.path);
            groupFeatures.get(found).add(feature);
        }
        List<List<String>> similar = new ArrayList<>();
        for (List<String> g : groups) {
            if (g.size() >= 2) {
                similar.add(g);
            }
        }
        return similar;
    }

    /** The photo's feature, worked out again only when the file changed; null when it can't be read. */
    private static QQImageFeatureHSV feature(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        Feature known = features.get(path);
        if (known != null && known.modified == file.lastModified() && known.length == file.length()) {
            return known.value;
        }
        Feature f = new Feature();
        f.modified = file.lastModified();
        f.length = file.length();
        f.value = ImageFeatureHelper.deserializeFeature(new ImageFeatureHelper().getFeatureBytes(path));
        features.put(path, f);
        return f.value;
    }
}
