/*
 * Adds nothing to CloudSwitchInfo; CommonActivity2Handler builds and casts to this type.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.cloudswitch;

public class CloudSwitchInfoSecond extends CloudSwitchInfo {
    public CloudSwitchInfoSecond() {
        super();
    }

    public CloudSwitchInfoSecond(String saveString) {
        super(saveString);
    }
}
