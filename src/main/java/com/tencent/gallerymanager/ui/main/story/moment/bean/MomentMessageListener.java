package com.tencent.gallerymanager.ui.main.story.moment.bean;

import android.os.Message;

/**
 * Failure and success callbacks, each receiving the Message the caller passes.
 */
public interface MomentMessageListener {

    /**
     * The download or load failed.
     */
    void onFailed(Message msg);

    /**
     * The download or load succeeded.
     */
    void onSucceeded(Message msg);

}
