package com.tencent.gallerymanager.module.push;

import android.content.Context;

import com.tencent.push.PushTrigger;

/**
 * Run by StoryManager once classification and face clustering have finished: it asks the push
 * core to evaluate its pushes now (trigger 1002, as the desktop alarm does), whose parameters
 * carry the new-story count StoryManager keeps in PushDataHelper.
 */
public class StoryPushChecker {
    private final Context context;

    public StoryPushChecker(Context context) {
        this.context = context;
    }

    public void check() {
        PushTrigger.trigger(1002);
    }
}
