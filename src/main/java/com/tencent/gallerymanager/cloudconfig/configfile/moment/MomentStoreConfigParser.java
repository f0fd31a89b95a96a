/*
 * Caches the moment store config text in shared preferences and posts a CodeEvent(1) on the
 * default EventBus whenever the text differs from the cached copy. It returns null on every path,
 * so the stored text and the event are its only output.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.moment;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.ui.main.moment.f0.c.CodeEvent;
import com.tencent.gallerymanager.util.PrefsUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

public class MomentStoreConfigParser extends StringConfigFileParser {


    @Override
    public ConfigResult parseFile(int fileId) {
        String format = String.format("MomentStoreConfigFileParser = %d", fileId);
        final String data = loadString(fileId);
        if (data == null) {
            return null;
        }
        return parseMomentStoreData(data);
    }

    private ConfigResult parseMomentStoreData(String data) {
        // Empty text is dropped without touching the cache or posting an event.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String format = String.format("parseData()%s", data);
        final String configVersionOld = PrefsUtil.getInstance(AppContextHolder.context, "template_square_file_cache").getString("moment_store_save_key");
        // Equal text skips both the write and the event, so a repeated download posts nothing.
        if (!data.equals(configVersionOld)) {
            PrefsUtil.getInstance(AppContextHolder.context, "template_square_file_cache").putString("moment_store_save_key", data);
            EventBus.getDefault().post(new CodeEvent(1));
        }
        return null;
    }

}
