/*
 * Handles one kind of cloud business command. fetchData turns the command's string parameters into
 * a CloudSwitchInfoSecond and returns null if parsing fails. onBusinessEvent, given code 0 and a
 * non-null result, stores that object as a '#'-separated string under the preference key
 * cloud_common2_activity and posts it on the default EventBus in an IntObjectPair tagged 100.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.cloudswitch;

import MConch.Conch;

import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.IntObjectPair;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 配置
 */
public final class CommonActivity2Handler implements BusinessEventListener {

    /**
     * Positions 0 to 3 (switch, name, icon, index) are required; a null list or one with fewer
     * than four entries leaves the info at its defaults. Positions 4 to 6 are optional, and a
     * missing one keeps its default. For example, ['1', 'a', 'b', '3'] gives isSwitch true, index
     * 3, jumpData null and both times 0. Numbers are parsed without scaling, and a malformed one
     * throws to the caller.
     */
    private final void fillInfo(CloudSwitchInfoSecond cloudSwitchInfo, List<String> list) {
        String mes;
        if (!(list == null || list.isEmpty())) {
            if (list.size() >= 4) {
                String switchStr = list.get(0);
                String name = list.get(1);
                String icon = list.get(2);
                String index = list.get(3);
                String jumpData = list.size() > 4 ? list.get(4) : null;
                String startTime = list.size() > 5 ? list.get(5) : null;
                String endTime = list.size() > 6 ? list.get(6) : null;
                mes = "switch=" + switchStr + " startTime=" + startTime + " endTime=" + endTime + " name=" + name + " jumpData=" + jumpData + " index=" + index + " icon=" + icon;

                cloudSwitchInfo.isSwitch = (Integer.parseInt(switchStr) > 0);
                cloudSwitchInfo.name = name;
                cloudSwitchInfo.icon = icon;
                cloudSwitchInfo.index = Integer.parseInt(index);
                if (jumpData != null) {
                    cloudSwitchInfo.jumpData = jumpData;
                }
                if (startTime != null) {
                    cloudSwitchInfo.startTime = Long.parseLong(startTime);
                }
                if (endTime != null) {
                    cloudSwitchInfo.endTime = Long.parseLong(endTime);
                }
            }
        }
    }

    /**
     * Acts only on code 0 with a non-null result. The result must be a CloudSwitchInfoSecond, or
     * the cast throws. After saving, it calls GalroDorReporter.reportFailure with the command's
     * cmdId and 1.
     */
    @Override
    public void onBusinessEvent(int code, Conch conch, Object result, long pkgLen, long totalLength) {
        // 以code = 0为正确回包
        if (code == 0 && result != null) {
            CloudSwitchInfoSecond cloudSwitchInfo = (CloudSwitchInfoSecond) result;

            saveInfo(cloudSwitchInfo);
            GalroDorReporter.reportFailure(conch.cmdId, 1);
            return;
        }
    }

    @Override
    public Object fetchData(List<String> params) {
        Object any = null;
        try {
            CloudSwitchInfoSecond info = new CloudSwitchInfoSecond();
            fillInfo(info, params);
            any = info;
        } catch (Exception e) {
            e.printStackTrace();
            any = null;
        }
        return any;
    }

    /**
     * A null info is ignored. Otherwise the preference is written first, and subscribers then
     * receive the object itself in the pair, not the stored string.
     */
    private final void saveInfo(CloudSwitchInfoSecond cloudSwitchInfo) {
        if (cloudSwitchInfo != null) {
            PrefStore.getInstance().putStringValue("cloud_common2_activity", cloudSwitchInfo.toSaveString());
            EventBus.getDefault().post((new IntObjectPair(100, cloudSwitchInfo)));
        }
    }

}
