/*
 * Opens a story detail screen from a jump. When no story id is found it falls back to the
 * best-choice screen at tab 0. The id comes from "storyid" directly, or from a database lookup by
 * album name and date when "albumname" is given.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.database.StoryDbHelper;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.story.view.StoryDetailActivity;
import com.tencent.gallerymanager.ui.main.timeline.BestChoiceActivity;

/**
 * 回忆日记服务
 *
 */
public class StoryJump extends JumpHandler {

    private boolean openStory(Activity self, JumpParams params) {

        try {
            String albumName = params.getString("albumname", "");
            String date = params.getString("date", "");
            // The default "-1" makes a missing storyid fall through to the fallback. A non-numeric
            // value throws NumberFormatException, which is caught, so neither screen opens.
            String storyId = params.getString("storyid", "-1");

            int id = -1;
            if (TextUtils.isEmpty(albumName)) {
                id = Integer.parseInt(storyId);
            } else {
                id = StoryDbHelper.getInstance(self).getIdByAlbumNameAndDate(albumName, date);
            }

            String logMessage = "[method: handle ] storyId = [" + id + "]";

            // Only -1 means not found. For example, storyid 12 opens story 12 and reports 81439.
            // Any other value, including other negatives, also goes to the detail screen.
            if (id != -1) {
                StoryDetailActivity.startFromOutside(self, id);
                ReportFacade.addItem(81439);
                return true;
            }
            BestChoiceActivity.startAtTab(self, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void handle(Activity self, JumpParams params) {
        jumpToMain(self, params);
        openStory(self, params);
    }

    @Override
    public String getName() {
        return "PIStory";
    }
}
