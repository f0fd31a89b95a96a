package com.tencent.gallerymanager.eventcount;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

/**
 * The least photos each event card needs, the minimum capacity and the interval between cloud
 * command calls, as the cloud command delivers them (MinPhotoConfigHandler), with its task state.
 */
public class EventMinPhotoConfig {
    public TaskState mBaseResult;
    public int mBabyMinPhotoCount;
    public int mBackupMinPhotoCount;
    public int mFestivalMinPhotoCount;
    public int mGroupMinPhotoCount;
    public int mLocalBackupMinPhotoCount;
    public int mPlaceMinPhotoCount;
    public int mSceneryMinPhotoCount;
    public int mUnBackupMinPhotoCount;
    public int mMinCapacity;
    public int mCallGalroDorInterval;
}
