package com.tencent.gallerymanager.photobackup.sdk.object;

/**
 * What the user told the app that helps the server group photos into stories: home city and the
 * baby's name and birthday (seconds), as set on the account and on this device.
 */
public class StoryParamsInfo {
    public String homeCity = "";
    public String babyName = "";
    public int babyBirthday;
    public String localBabyName = "";
    public int localBabyBirthday;
}
