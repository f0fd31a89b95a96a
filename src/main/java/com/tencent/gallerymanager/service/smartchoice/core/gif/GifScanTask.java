package com.tencent.gallerymanager.service.smartchoice.core.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.gallerymanager.bean.GifCardInfo;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event.CloudStateEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.service.blur.SimilarCheckTask;
import com.tencent.gallerymanager.service.similar.SimilarPhotoCheckEngine;
import com.tencent.gallerymanager.service.similar.SimilarPhotoDao;
import com.tencent.gallerymanager.service.smartchoice.core.cache.CardStore;
import com.tencent.gifmaker.Giffle;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.LogUtil;

import common.foundation.platform.app.base.context.AppContextHolder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The smart-choice GIF scan: after a similar-photo check, each group of similar photos taken as a
 * burst (at least MIN_FRAMES photos within BURST_SPAN_MS) is made into a GIF with the app's GIF
 * maker and offered as a GIF card. The cards are kept in cacheFilePath(); a burst the user dealt
 * with is not offered again.
 */
public class GifScanTask {
    private static final String TAG = "GifScanTask";
    static final int MIN_FRAMES = 3;
    static final int MAX_FRAMES = 10;
    static final long BURST_SPAN_MS = 30 * 1000L;
    private static final int FRAME_SIZE = 480;
    private static final int FRAME_DELAY_MS = 200;

    private final Context context;
    private volatile boolean running;

    public GifScanTask(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Starts a scan after a similar-photo check; a request while one runs is dropped. */
    public synchronized void start() {
        if (running) {
            LogUtil.i(TAG, "gif scan running, request dropped");
            return;
        }
        running = true;
        SimilarPhotoCheckEngine.runSimilarCheck(new SimilarCheckTask(0L) {
            @Override
            public void onFinish() {
                try {
                    scan();
                } catch (Exception e) {
                    LogUtil.w(TAG, "gif scan failed " + e);
                } finally {
                    running = false;
                }
            }
        });
    }

    private void scan() {
        ArrayList<GifCardInfo> cards = loadCards(context);
        checkCards(cards);
        HashSet<String> known = new HashSet<>();
        for (GifCardInfo card : cards) {
            known.add(key(card));
        }
        int added = 0;
        SparseArray<ArrayList<String>> groups = SimilarPhotoDao.getInstance().querySimilarGroups();
        for (int i = 0; groups != null && i < groups.size(); i++) {
            ArrayList<String> burst = burstOf(groups.valueAt(i));
            if (burst == null) {
                continue;
            }
            String key = "gif_" + burst.get(0);
            if (known.contains(key) || CardStore.isProcessed(context, key)) {
                continue;
            }
            GifCardInfo card = make(burst);
            if (card != null) {
                cards.add(card);
                known.add(key);
                added++;
            }
        }
        saveCards(context, path(context), cards);
        LogUtil.i(TAG, "gif scan done, cards " + cards.size() + " new " + added);
        if (added > 0) {
            EventBus.getDefault().post(new CloudStateEvent(1));
        }
    }

    /** The group's existing photos in taking order when they make a burst, else null. */
    static ArrayList<String> burstOf(ArrayList<String> group) {
        if (group == null) {
            return null;
        }
        ArrayList<String> paths = new ArrayList<>();
        final java.util.HashMap<String, Long> times = new java.util.HashMap<>();
        for (String path : group) {
            File file = TextUtils.isEmpty(path) ? null : new File(path);
            if (file == null || !file.exists() || ImageInfoUtils.isGifPath(path) || ImageInfoUtils.isVideoPath(path)) {
                continue;
            }
            ImageInfo image = ImageManager.getInstance().getImageByPath(path);
            long time = image != null ? ImageInfoUtils.getTakenDate(image) : 0;
            times.put(path, time > 0 ? time : file.lastModified());
            paths.add(path);
        }
        if (paths.size() < MIN_FRAMES) {
            return null;
        }
        Collections.sort(paths, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(times.get(a), times.get(b));
            }
        });
        if (times.get(paths.get(paths.size() - 1)) - times.get(paths.get(0)) > BURST_SPAN_MS) {
            return null;
        }
        return paths.size() > MAX_FRAMES ? new ArrayList<>(paths.subList(0, MAX_FRAMES)) : paths;
    }

    /** Makes the GIF and its still picture in the scan's folder; null when it can't be made. */
    private GifCardInfo make(ArrayList<String> burst) {
        ArrayList<Bitmap> frames = new ArrayList<>();
        for (String path : burst) {
            Bitmap bmp = ImageUtils.decodeFileSampled(path, FRAME_SIZE, FRAME_SIZE, true);
            if (bmp != null) {
                frames.add(bmp);
            }
        }
        if (frames.size() < MIN_FRAMES) {
            return null;
        }
        String name = "smart_" + System.currentTimeMillis();
        File gif = new File(CardStore.dir(context), name + ".gif");
        File still = new File(CardStore.dir(context), name + ".jpg");
        Bitmap first = frames.get(0);
        int w = first.getWidth();
        int h = first.getHeight();
        try (FileOutputStream out = new FileOutputStream(still)) {
            first.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (!new Giffle().encode(gif.getAbsolutePath(), w, h, frames, FRAME_DELAY_MS) || !gif.exists()) {
                still.delete();
                gif.delete();
                return null;
            }
        } catch (Throwable e) {
            // the GIF maker's native library may be missing on this device
            LogUtil.w(TAG, "gif not made " + e);
            still.delete();
            gif.delete();
            return null;
        }
        GifCardInfo card = new GifCardInfo();
        card.gifPath = gif.getAbsolutePath();
        card.originPath = still.getAbsolutePath();
        card.framePaths.addAll(burst);
        card.mCreateTime = System.currentTimeMillis();
        ImageInfo image = ImageManager.getInstance().getImageByPath(burst.get(0));
        card.takenTime = image != null ? ImageInfoUtils.getTakenDate(image) : new File(burst.get(0)).lastModified();
        return card;
    }

    /** The key the card store keeps a GIF card's process status under: its first photo. */
    public static String key(GifCardInfo card) {
        return "gif_" + (card.framePaths.isEmpty() ? card.gifPath : card.framePaths.get(0));
    }

    public static String cacheFilePath() {
        return path(AppContextHolder.context);
    }

    private static String path(Context context) {
        return new File(CardStore.dir(context), "gif_cards").getAbsolutePath();
    }

    public static ArrayList<GifCardInfo> loadCards(Context context) {
        return CardStore.readCards(path(context));
    }

    public static void saveCards(Context context, String path, ArrayList cards) {
        CardStore.writeCards(path, cards);
    }

    /** Drops the cards whose GIF is gone (kept or thrown away). True when the list changed. */
    public static boolean checkCards(ArrayList cards) {
        if (cards == null) {
            return false;
        }
        boolean changed = false;
        Iterator it = cards.iterator();
        while (it.hasNext()) {
            GifCardInfo card = (GifCardInfo) it.next();
            if (TextUtils.isEmpty(card.gifPath) || !new File(card.gifPath).exists()) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }
}
