package com.tencent.gallerymanager.cloudconfig.configfile.moment.words;

import com.tencent.gallerymanager.ui.main.moment.model.MomentData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 回忆片头文字配置: word sets (two lines with translations and a source tip) grouped under an
 * integer key. MomentData.changeHeadInfo picks from all of them. Empty until a config is put in.
 */
public class MomentWordsConfig {
    private static volatile MomentWordsConfig instance;

    public HashMap<Integer, ArrayList<MomentData.MomentHeadInfo>> headInfoMap = new HashMap<>();

    public static MomentWordsConfig getInstance() {
        if (instance == null) {
            synchronized (MomentWordsConfig.class) {
                if (instance == null) {
                    instance = new MomentWordsConfig();
                }
            }
        }
        return instance;
    }
}
