package com.tencent.gallerymanager.business.story.picker;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Chooses the photos a story video is made of: in the order they were taken, leaving out shots
 * taken within BURST_GAP_MS of the last chosen one (bursts and retakes), at most MAX_PHOTOS.
 * The returned list is a new, mutable list.
 */
public class PhotoPicker {
    public static final int MAX_PHOTOS = 30;
    static final long BURST_GAP_MS = 2000L;

    public List<ImageInfo> pick(List<ImageInfo> source) {
        List<ImageInfo> picked = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return picked;
        }
        List<ImageInfo> sorted = new ArrayList<>();
        for (ImageInfo info : source) {
            if (info != null) {
                sorted.add(info);
            }
        }
        Collections.sort(sorted, new Comparator<ImageInfo>() {
            @Override
            public int compare(ImageInfo a, ImageInfo b) {
                return Long.compare(ImageInfoUtils.getTakenDate(a), ImageInfoUtils.getTakenDate(b));
            }
        });
        long lastTaken = Long.MIN_VALUE;
        for (ImageInfo info : sorted) {
            long taken = ImageInfoUtils.getTakenDate(info);
            if (lastTaken != Long.MIN_VALUE && taken - lastTaken < BURST_GAP_MS) {
                continue;
            }
            picked.add(info);
            lastTaken = taken;
            if (picked.size() >= MAX_PHOTOS) {
                break;
            }
        }
        return picked;
    }
}
