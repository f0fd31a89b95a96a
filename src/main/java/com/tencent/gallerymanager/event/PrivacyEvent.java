package com.tencent.gallerymanager.event;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * A privacy-album event on the default EventBus: an event code (subscribers read it as type, cmd or
 * eventId; 20 unlock, 21 delete, 23 close, 28/29/30 unlock/lock/delete results), the result code
 * (0 is success), the number of failed items and the images concerned. The image lists are raw: the
 * privacy screens hold their images as model.PrivacyImageInfo or bean.PrivacyImageInfo.
 */
public class PrivacyEvent {
    public int type;
    public int cmd;
    public int eventId;
    public int retCode;
    public int failCount;
    public ArrayList list;
    public ArrayList dataList;

    public PrivacyEvent(int type, ArrayList list) {
        this.type = type;
        this.cmd = type;
        this.eventId = type;
        this.list = list;
        this.dataList = list;
    }

    public static void post(int type, ArrayList list) {
        EventBus.getDefault().post(new PrivacyEvent(type, list));
    }
}
