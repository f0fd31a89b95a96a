/*
 * Calls jumpToMain, opens BestChoiceActivity with 0, and then opens a story detail page only when
 * the parameters name a story id.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.story.view.StoryDetailActivity;
import com.tencent.gallerymanager.ui.main.timeline.BestChoiceActivity;

public class StoryDetailJumper extends JumpHandler {

    @Override
    void handle(Activity activity, JumpParams param) {
        jumpToMain(activity, param);
        BestChoiceActivity.openBestChoice(activity, 0);

        int id = param.getInt("id", -1);
        String month = param.getString("month", "");

        // A missing "id" reads as -1 and skips the detail page; when present, a missing "month" is
        // passed as an empty string.
        if (id != -1) {
            StoryDetailActivity.start(activity, id, month);
        }
    }

    @Override
    public String getName() {
        return "StoryDetailJumper";
    }
}
