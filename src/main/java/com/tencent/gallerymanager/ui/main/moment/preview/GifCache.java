/*
 * Keeps one process-wide map from effect id to a decoded GifDecoder so each GIF effect is decoded
 * once and later requests are answered from memory. loadGif checks the map first and answers
 * through the callback at once on a hit. On a miss it starts decoding the effect's source file,
 * and when the decoder reports completion it stores the decoder and hands it to the callback.
 * clear empties the map and drops the singleton, so the next getInstance builds a fresh, empty
 * cache.
 */
package com.tencent.gallerymanager.ui.main.moment.preview;

import com.tencent.gallerymanager.ui.main.drawman.effect.EffectInfo;
import com.tencent.gallerymanager.ui.view.gifview.GifDecodeListener;
import com.tencent.gallerymanager.ui.view.gifview.GifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * gif 解码结果缓存管理
 */
public class GifCache {

    private static GifCache instance;

    public interface GifLoadCallback{
        void onGifLoaded(GifDecoder gifDecoder);
    }

    private HashMap<Integer, GifDecoder> gifCache = new HashMap<>();

    private GifCache(){

    }

    public static GifCache getInstance(){
        if (instance == null){
            instance = new GifCache();
        }
        return instance;
    }

    public void clear(){
        gifCache.clear();
        instance = null;
    }

    public void loadGif(EffectInfo effectInfo, GifLoadCallback callback) {

        if (effectInfo == null){
            return ;
        }

        // A hit needs no file access; the callback runs on the calling thread with the stored
        // decoder.
        if (gifCache.containsKey(effectInfo.effectId)){
            if (callback != null) {
                callback.onGifLoaded(gifCache.get(effectInfo.effectId));
            }
            return ;
        }

        final File file = new File(effectInfo.srcPath);
        if (effectInfo.isGif()) {

            final GifDecoder decoder = new GifDecoder();
            try {
                decoder.decode(new FileInputStream(file), new GifDecodeListener() {
                    @Override
                    public void onDecoded(boolean success, int errorCode) {

                        // Results are kept only when the decoder reports success together with
                        // error code 1; any other outcome leaves the map unchanged and the
                        // callback is never called.
                        if (success && errorCode == 1) {
                            if (callback != null){
                                // The decoder is stored only inside the callback check, so a load
                                // started with a null callback decodes but caches nothing.
                                gifCache.put(effectInfo.effectId, decoder);
                                callback.onGifLoaded(decoder);
                            }
                        }
                    }
                });
                decoder.start();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
