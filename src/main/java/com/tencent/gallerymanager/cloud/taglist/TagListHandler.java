/*
 * Wraps the cloud config string list in a TagListConfig and, on an event with result 0, passes its
 * items to TagListStore.saveTags and reports the command id.
 */
package com.tencent.gallerymanager.cloud.taglist;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.store.tag.TagListStore;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;

import java.util.List;

public class TagListHandler implements BusinessEventListener {

    private void parseList(TagListConfig config, List<String> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        // Stores the caller's list object itself, not a copy; null or empty input leaves items
        // null.
        config.items = list;
    }

    @Override
    public void onBusinessEvent(int business, Conch conch, Object object, long handleTime, long uniqueKey) {
        if (business != 0 || object == null) {
            return;
        }
        TagListConfig config = (TagListConfig) object;
        // No TaskState is built here, and items may be null when the fetched list was empty or
        // null.
        TagListStore.saveTags(config.items);
        GalroDorReporter.reportFailure(conch.cmdId, 1);
    }

    @Override
    public Object fetchData(List<String> list) {
        try {
            TagListConfig config = new TagListConfig();
            parseList(config, list);
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
