// Stand-in for com.qq.e.tg.nativ.VideoPreloadListener (ad SDK).
package com.qq.e.tg.nativ;

public interface VideoPreloadListener {
    void onVideoCached();
    void onVideoCacheFailed(int errorNo, String errorMsg);
}
