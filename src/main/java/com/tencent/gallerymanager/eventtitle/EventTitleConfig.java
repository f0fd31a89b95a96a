package com.tencent.gallerymanager.eventtitle;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

/**
 * Titles and subtitles of the event cards, as the cloud command delivers them (EventTitleHandler
 * parses and stores them), with the command's task state.
 */
public class EventTitleConfig {
    public TaskState mBaseResult;
    public String mBabyTitle;
    public String mBabySubTitle;
    public String mBackupTitle;
    public String mBackupSubTitle;
    public String mFestivalTitle;
    public String mFestivalSubTitle;
    public String mGroupTitle;
    public String mGroupSubTitle;
    public String mLocalUnBackupTitle;
    public String mLocalUnBackupSubTitle;
    public String mPlaceTitle;
    public String mPlaceSubTitle;
    public String mSceneryTitle;
    public String mScenerySubTitle;
    public String mUnBackupTitle;
    public String mUnBackupSubTitle;
}
