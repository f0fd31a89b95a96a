/*
 * Process-wide cache of decoded waveforms keyed by file path, holding at most ten entries. A hit
 * returns the stored WaveformData at once. A miss starts a WaveformExtractor and returns its data
 * object, which fills in as decoding proceeds while the listener receives each partial update and
 * the final one.
 */
package com.tencent.gallerymanager.ui.main.moment.music.audioedit;

import java.util.LinkedHashMap;

public class WaveformCache {
    private static WaveformCache instance;

    private  LinkedHashMap<String, WaveformData> cache;

    private WaveformCache() {
        // Access order (third argument true) moves an entry to the end on each get, so the first
        // entry is the least recently used one and is the one evicted.
        cache = new LinkedHashMap<String, WaveformData>(10, 1.0f, true);
    }

    public static WaveformCache getInstance() {
        if (instance == null) {
            instance = new WaveformCache();
        }
        return instance;
    }

    //得到波形图数据
    public WaveformData getWaveform(final String path, final OnWaveformLoadedListener listener) {

        WaveformData cached;
        synchronized (cache) {
            cached = cache.get(path);
        }
        //缓存中没有，则重新加载分析波形图
        if (cached == null) {
            WaveformExtractor extractor = new WaveformExtractor(path, new WaveformExtractor.OnWaveformListener() {
                @Override
                public void onWaveformReady(boolean isCompleted, WaveformData waveformData) {
                    if (listener != null) {
                        listener.onWaveformLoaded(waveformData);
                        // Only completed results are stored, and only on the path where a listener
                        // was given.
                        if (isCompleted && waveformData != null) {
                            //缓存波形数据，默认最多放10个
                            synchronized (cache) {
                                if (cache.size() >= 10) {
                                    String noUseKey = cache.entrySet().iterator().next().getKey();
                                    cache.remove(noUseKey);
                                }
                                cache.put(path, waveformData);
                            }
                        }
                    }
                }
            });
            // This returns null when the extractor could not open the file or find an audio track.
            return extractor.getWaveformData();
        } else {
            return cached;
        }
    }

    //波形数据更新的回调
    public interface OnWaveformLoadedListener {
        void onWaveformLoaded(WaveformData data);
    }
}
