/*
 * Holds one switch setting sent from the cloud: an on/off flag, a name, an icon, an index, jump
 * data, and a start and end time. It converts this setting to and from a single '#'-separated
 * string for storage. The string constructor reads the fields in the order toSaveString writes
 * them. mBaseResult is transient, so Java serialization leaves it out.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.cloudswitch;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

import java.io.Serializable;

/**
 * 云端下发的开关配置，可保存为以 # 分隔的字符串
 */
public class CloudSwitchInfo implements Serializable {
    public boolean isSwitch = false;
    public String name;
    public String icon;
    public int index;
    public String jumpData;
    public long startTime;
    public long endTime;
    public transient TaskState mBaseResult;

    public CloudSwitchInfo() {
    }

    /**
     * Needs at least seven fields; with fewer, or with an empty string, every field keeps its
     * default. String.split drops trailing empty strings, so a final '#' adds no field. Fields are
     * set in order and any parse error is caught, so a non-numeric fourth field leaves isSwitch,
     * name and icon set and the rest at their defaults. Only a positive first field means on, so
     * '0' and '-1' both give false.
     */
    public CloudSwitchInfo(String saveString) {
        String msg = "saveString=" + saveString;

        if (!TextUtils.isEmpty(saveString)) {
            String[] split = saveString.split("#");
            if (split != null && split.length >= 7) {
                try {
                    isSwitch = Integer.valueOf(split[0]) > 0;
                    name = split[1];
                    icon = split[2];
                    index = Integer.valueOf(split[3]);
                    jumpData = split[4];
                    // Both times are scaled by 1000 when read, so a field of 5 is stored as 5000.
                    startTime = Long.valueOf(split[5]) * 1000L;
                    endTime = Long.valueOf(split[6]) * 1000L;
                    msg = "isSwitch=" + isSwitch + " startTime=" + startTime + " endTime=" + endTime + " name=" + name + " jumpPath=" + jumpData + " index=" + index;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes isSwitch as 1 or 0, then the other fields in constructor order, each followed by '#'.
     */
    public String toSaveString() {
        StringBuilder builder = new StringBuilder();
        builder.append(isSwitch ? 1 : 0);
        builder.append("#");
        builder.append(name);
        builder.append("#");
        builder.append(icon);
        builder.append("#");
        builder.append(index);
        builder.append("#");
        builder.append(jumpData);
        builder.append("#");
        builder.append(startTime);
        builder.append("#");
        builder.append(endTime);
        builder.append("#");

        String msg = "GalroDorCommonSwitch:" + builder.toString();

        return builder.toString();
    }
}
