// Stand-in for com.qq.e.tg.nativ.VideoPreloadListener (Tencent GDT ad SDK).
package com.qq.e.tg.nativ;

public interface VideoPreloadListener {
    void onVideoCached();
    void onVideoCacheFailed(int errorNo, String errorMsg);
}
