/*
 * Calls jumpToMain and then opens BestChoiceActivity with 0 as its second argument;
 * StoryDetailJumper starts with the same pair of calls.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.timeline.BestChoiceActivity;

public class StoryJumper extends JumpHandler {

    @Override
    public void handle(Activity activity, JumpParams param) {
        jumpToMain(activity, param);
        BestChoiceActivity.openBestChoice(activity, 0);
    }

    @Override
    public String getName() {
        return "Story";
    }
}
