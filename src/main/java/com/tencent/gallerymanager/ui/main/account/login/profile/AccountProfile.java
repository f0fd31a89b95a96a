package com.tencent.gallerymanager.ui.main.account.login.profile;

import BELVELIA.UserProfile;

/**
 * The counters of the last user profile the server sent, shown in the feedback/debug text:
 * cloud photo count (CPC), privacy photo count (PPC), recent recycle time (RRT) and cloud recycle
 * storage (CRS).
 */
public class AccountProfile {

    private final int cpc;
    private final int ppc;
    private final int rrt;
    private final long crs;

    public AccountProfile(UserProfile profile) {
        cpc = profile == null ? 0 : profile.cloudPhotoNum;
        ppc = profile == null ? 0 : profile.privatePhotoNum;
        rrt = profile == null ? 0 : profile.recentRecycleTime;
        crs = profile == null ? 0 : profile.recycleStorage;
    }

    public int getCpc() {
        return cpc;
    }

    public int getPpc() {
        return ppc;
    }

    public int getRrt() {
        return rrt;
    }

    public long getCrs() {
        return crs;
    }
}
