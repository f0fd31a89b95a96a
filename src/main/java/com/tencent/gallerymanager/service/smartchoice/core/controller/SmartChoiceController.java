package com.tencent.gallerymanager.service.smartchoice.core.controller;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.bean.AlbumCardInfo;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.service.smartchoice.core.cache.CardStore;
import com.tencent.gallerymanager.util.LogUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The smart-choice album engine: splits the photos that are not backed up into outings (photos
 * taken with no gap longer than EVENT_GAP_MS) and offers each outing of at least MIN_PHOTOS photos
 * as an album card to back up; the photos of those outings are the best choices (choice type 1). The
 * cards are kept in cacheFilePath(); a card the user dealt with is not offered again.
 */
public class SmartChoiceController {
    private static final String TAG = "SmartChoiceController";
    public static final String ACTION_NOTIFICATION = "com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_NOTIFICATION";

    static final long EVENT_GAP_MS = 3 * 60 * 60 * 1000L;
    static final int MIN_PHOTOS = 8;

    private final Context context;
    private SmartChoiceCallback callback;
    private volatile boolean scanning;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public SmartChoiceController(Context context, SmartChoiceCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
    }

    /** Scans for album cards on the worker thread; a request while a scan runs is dropped. */
    public void start(String action) {
        submit(action);
    }

    /** Scans like start; the callback tells the caller which cards are new, to notify about them. */
    public void startNotification(String action) {
        submit(action);
    }

    public boolean isScanning() {
        return scanning;
    }

    public void release() {
        callback = null;
        executor.shutdown();
    }

    private synchronized void submit(final String action) {
        if (scanning || executor.isShutdown()) {
            LogUtil.i(TAG, "scan not started, scanning " + scanning);
            return;
        }
        scanning = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<AlbumCardInfo> newCards = new ArrayList<>();
                try {
                    newCards = scan(context);
                } catch (Exception e) {
                    LogUtil.w(TAG, "scan failed " + e);
                } finally {
                    scanning = false;
                }
                SmartChoiceCallback cb = callback;
                if (cb != null) {
                    cb.onScanFinished(action, newCards);
                }
            }
        });
    }

    /** One pass: stores the cards found (keeping the ones stored before) and returns the new ones. */
    static ArrayList<AlbumCardInfo> scan(Context context) {
        ArrayList<AlbumCardInfo> found = findAlbums(new ArrayList<>(ImageManager.getInstance().getImageMapCopy().values()));
        markChoices(found);
        ArrayList<AlbumCardInfo> cards = loadCards(context);
        HashMap<Long, AlbumCardInfo> stored = new HashMap<>();
        for (AlbumCardInfo card : cards) {
            stored.put(card.id, card);
        }
        ArrayList<AlbumCardInfo> newCards = new ArrayList<>();
        for (AlbumCardInfo card : found) {
            if (CardStore.isProcessed(context, key(card))) {
                continue;
            }
            AlbumCardInfo old = stored.get(card.id);
            if (old != null) {
                cards.set(cards.indexOf(old), card);
            } else {
                cards.add(card);
                newCards.add(card);
            }
        }
        checkCards(cards);
        saveCards(context, path(context), cards);
        LogUtil.i(TAG, "scan done, cards " + cards.size() + " new " + newCards.size());
        return newCards;
    }

    /** Outings of at least MIN_PHOTOS local photos (files still there) that are not backed up, oldest first. */
    static ArrayList<AlbumCardInfo> findAlbums(ArrayList<ImageInfo> images) {
        ArrayList<ImageInfo> photos = new ArrayList<>();
        for (ImageInfo image : images) {
            if (image == null || !image.isValid() || image.isBackedUp() || ImageInfoUtils.isVideo(image)
                    || ImageInfoUtils.getTakenDate(image) <= 0 || !new File(image.path).exists()) {
                continue;
            }
            photos.add(image);
        }
        Collections.sort(photos, new Comparator<ImageInfo>() {
            @Override
            public int compare(ImageInfo o1, ImageInfo o2) {
                return Long.compare(ImageInfoUtils.getTakenDate(o1), ImageInfoUtils.getTakenDate(o2));
            }
        });
        ArrayList<AlbumCardInfo> albums = new ArrayList<>();
        ArrayList<ImageInfo> group = new ArrayList<>();
        long last = 0;
        for (ImageInfo photo : photos) {
            long time = ImageInfoUtils.getTakenDate(photo);
            if (!group.isEmpty() && time - last > EVENT_GAP_MS) {
                addAlbum(albums, group);
                group = new ArrayList<>();
            }
            group.add(photo);
            last = time;
        }
        addAlbum(albums, group);
        return albums;
    }

    private static void addAlbum(ArrayList<AlbumCardInfo> albums, ArrayList<ImageInfo> group) {
        if (group.size() < MIN_PHOTOS) {
            return;
        }
        AlbumCardInfo card = new AlbumCardInfo();
        card.startTime = ImageInfoUtils.getTakenDate(group.get(0));
        card.endTime = ImageInfoUtils.getTakenDate(group.get(group.size() - 1));
        card.id = card.startTime;
        card.mCreateTime = System.currentTimeMillis();
        HashMap<String, Integer> cities = new HashMap<>();
        String city = null;
        int most = 0;
        for (ImageInfo photo : group) {
            card.paths.add(photo.path);
            if (!TextUtils.isEmpty(photo.city)) {
                Integer n = cities.get(photo.city);
                n = n == null ? 1 : n + 1;
                cities.put(photo.city, n);
                if (n > most) {
                    most = n;
                    city = photo.city;
                }
            }
        }
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(card.startTime));
        card.albumName = city == null ? date : city + " " + date;
        albums.add(card);
    }

    /** The photos of the albums found are the best choices (choice type 1), kept in the image store. */
    static void markChoices(ArrayList<AlbumCardInfo> albums) {
        ArrayList<ImageInfo> chosen = new ArrayList<>();
        for (AlbumCardInfo card : albums) {
            for (String path : card.paths) {
                ImageInfo image = ImageManager.getInstance().getImageByPath(path);
                if (image != null && image.choiceType == 0) {
                    image.choiceType = 1;
                    chosen.add(image);
                }
            }
        }
        ImageManager.getInstance().updateImageTags(chosen, new HashSet<>(Collections.singletonList("choice_type")));
    }

    /** The key the card store keeps an album card's process status under. */
    public static String key(AlbumCardInfo card) {
        return "album_" + card.id;
    }

    public static String cacheFilePath() {
        return path(AppContextHolder.context);
    }

    private static String path(Context context) {
        return new File(CardStore.dir(context), "album_cards").getAbsolutePath();
    }

    /** The album cards stored by the last scan or screen. */
    public static ArrayList<AlbumCardInfo> loadCards(Context context) {
        return CardStore.readCards(path(context));
    }

    public static void saveCards(Context context, String path, ArrayList cards) {
        CardStore.writeCards(path, cards);
    }

    /**
     * Drops the photos whose files are gone, then the cards dealt with or left with fewer than
     * MIN_PHOTOS photos. True when the list changed.
     */
    public static boolean checkCards(ArrayList cards) {
        if (cards == null) {
            return false;
        }
        boolean changed = false;
        Context context = AppContextHolder.context;
        Iterator it = cards.iterator();
        while (it.hasNext()) {
            AlbumCardInfo card = (AlbumCardInfo) it.next();
            Iterator<String> paths = card.paths.iterator();
            while (paths.hasNext()) {
                String path = paths.next();
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    paths.remove();
                    changed = true;
                }
            }
            if (card.paths.size() < MIN_PHOTOS || (context != null && CardStore.isProcessed(context, key(card)))) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }
}
