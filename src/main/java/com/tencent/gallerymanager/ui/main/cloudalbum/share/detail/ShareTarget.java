/*
 * Identifies a share target by a string key plus a byte mask that tags its kind. fromKey tags a
 * plain key with stringMask and stamps createTime. fromStoryItem uses a story's createTime as the
 * key, tags it with storyMask and stamps updateTime. The static and/or helpers combine masks of
 * any lengths, and hasStringMask and hasStoryMask AND a mask with one constant and test whether
 * the combined bytes come out positive.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import android.text.TextUtils;

import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;

public class ShareTarget {
    public String key;
    public static final byte[] storyMask = new byte[]{0, 0, 0, 0, 0, 0, 0, 1};
    public static final byte[] stringMask = new byte[]{0, 0, 0, 0, 0, 0, 1, 0};
    public byte[] mask;
    public long createTime = 0;
    public long updateTime = 0;

    public static ShareTarget fromKey(String key) {
        // Returns null for a null or empty key.
        if (TextUtils.isEmpty(key)) return null;

        final ShareTarget instance = new ShareTarget();
        instance.key = key;
        instance.mask = stringMask;
        instance.createTime = System.currentTimeMillis();
        return instance;
    }

    public static ShareTarget fromStoryItem(StoryDbItem item) {
        // Returns null when the item or its createTime is missing; the story's createTime becomes
        // the key, while this target's own createTime stays 0.
        if (item == null || TextUtils.isEmpty(item.createTime)) return null;

        final ShareTarget instance = new ShareTarget();
        instance.key = item.createTime;
        instance.mask = storyMask;
        instance.updateTime = System.currentTimeMillis();
        return instance;
    }

    public static byte[] and(byte[] a, byte[] b) {
        // Works over the longer length, and positions past the shorter array become 0; for
        // example, {1,1,1} and {1,0} gives {1,0,0}. Null or empty input gives null.
        if (a == null || a.length <= 0 || b == null || b.length <= 0) return null;

        byte[] ret = null;
        if (a.length > b.length) {
            ret = new byte[a.length];
            for (int i = 0; i < b.length; i++) {
                ret[i] = (byte) (a[i] & b[i]);
            }
            for (int i = b.length; i < a.length; i++) {
                ret[i] = 0;
            }
        } else {
            ret = new byte[b.length];
            for (int i = 0; i < a.length; i++) {
                ret[i] = (byte) (a[i] & b[i]);
            }
            for (int i = a.length; i < b.length; i++) {
                ret[i] = 0;
            }
        }

        return ret;
    }

    public static byte[] or(byte[] a, byte[] b) {
        // Positions past the shorter array copy the longer array's bytes; for example, {1,0,1} or
        // {0,1} gives {1,1,1}.
        if (a == null || a.length <= 0 || b == null || b.length <= 0) return null;

        byte[] ret = null;
        if (a.length > b.length) {
            ret = new byte[a.length];
            for (int i = 0; i < b.length; i++) {
                ret[i] = (byte) (a[i] | b[i]);
            }
            for (int i = b.length; i < a.length; i++) {
                ret[i] = a[i];
            }
        } else {
            ret = new byte[b.length];
            for (int i = 0; i < a.length; i++) {
                ret[i] = (byte) (a[i] | b[i]);
            }
            for (int i = a.length; i < b.length; i++) {
                ret[i] = b[i];
            }
        }

        return ret;
    }

    public static boolean hasStringMask(byte[] input) {
        if (input == null || input.length <= 0) return false;

        // The result is at least as long as stringMask, so the pair loop below always runs.
        byte[] ret = and(input, stringMask);
        if (ret == null || ret.length <= 0) return false;

        byte value = 0;
        for (int index = 0; index < ret.length - 1; index++) {
            // Overlapping adjacent pairs OR every byte into value. Passing stringMask itself gives
            // value 1 and true; passing storyMask gives all zeros and false.
            value = (byte) (value | ret[index] | ret[index + 1]);
        }

        return value > 0;
    }

    public static boolean hasStoryMask(byte[] input) {
        if (input == null || input.length <= 0) return false;

        // Same test against storyMask; a mask built by or(storyMask, stringMask) passes both
        // checks.
        byte[] ret = and(input, storyMask);
        if (ret == null || ret.length <= 0) return false;

        byte value = 0;
        for (int index = 0; index < ret.length - 1; index++) {
            value = (byte) (value | ret[index] | ret[index + 1]);
        }

        return value > 0;
    }
}
