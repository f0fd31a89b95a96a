package com.tencent.gallerymanager.ui.main.story.moment.bean;

import android.os.Message;

/**
 * Start and stop callbacks, each receiving the Message the caller passes.
 */
public interface MomentMessageListener {

    /**
     * The download or load failed.
     */
    void onFailed(Message msg);

    /**
     * 停止
     */
    void onStop(Message msg);

}
