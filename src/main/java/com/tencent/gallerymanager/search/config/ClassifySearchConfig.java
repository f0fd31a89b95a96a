/*
 * Search settings, an enable flag and a keyword list, stored by ClassifySearchConfigSaver as a
 * serialized object in the private app file FILE_NAME. read() loads that object and copies its
 * fields into this instance instead of returning it.
 */
package com.tencent.gallerymanager.search.config;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类搜索配置信息
 */
public class ClassifySearchConfig extends ConfigResult implements Serializable {
    public static final String FILE_NAME = "classify_search_config";

    private static final long serialVersionUID = 1L;

    public boolean mEnable = false;

    public ArrayList<String> mClassifyKeywords = new ArrayList<>();

    public void read() {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = AppContextHolder.openFileInput(FILE_NAME);
            ois = new ObjectInputStream(fis);
            // Any failure here, such as a missing file or an object of another class, lands in the
            // catch: mEnable becomes false while mClassifyKeywords keeps its previous value.
            ClassifySearchConfig config = (ClassifySearchConfig) ois.readObject();

            // A stored null also disables search.
            if (config == null) {
                mEnable = false;
                return;
            }

            mEnable = config.mEnable;
            mClassifyKeywords = config.mClassifyKeywords;
        } catch (Exception e0) {
            mEnable = false;
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
