/*
 * Bundles a UserProfile with total and used size counters, both starting at zero.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import BELVELIA.UserProfile;

public class ProfileHolder {

    public UserProfile profile;
    public long totalSize = 0l;
    public long usedSize = 0l;
}
