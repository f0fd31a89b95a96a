/*
 * Holds one track's amplitude points, its length in milliseconds, and their value range.
 */
package com.tencent.gallerymanager.ui.main.moment.music.audioedit;

import android.util.Pair;

public class WaveformData {
    public String path;
    public int[] samples;
    public long durationMs;
    public Pair<Integer, Integer> valueRange;
}
