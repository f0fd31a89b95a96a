// Stand-in for the ad SDK's reward-video listener (com.qq.e.tg.rewardvideo.TangramRewardVideoADListener), implemented by the host.
package com.qq.e.tg.rewardvideo;

import com.qq.e.comm.util.AdError;

public interface TangramRewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
