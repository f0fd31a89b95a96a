/*
 * Writes the dynamic effect text from the text config file, unchanged, to dynamic_effect.txt in
 * the dynamic effect directory. execute loads the config and stops on null; otherwise
 * writeDynamicEffectFile overwrites the file.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.cloudconfig.configfile.text.TextConfig;
import com.tencent.gallerymanager.prefs.StoragePaths;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 动态特效配置文件策略类
 */
public class DynamicEffectConfigStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadDynamicEffectConfig();
    }

    private void loadDynamicEffectConfig() {
        TextConfig dynamicEffectConfig = ConfigFileAccessor.getTextConfig();
        if (dynamicEffectConfig == null) {
            return;
        }
        writeDynamicEffectFile(dynamicEffectConfig);
    }

    /**
     * 写入特效列表
     *
     * @param config 待写入config
     */
    public void writeDynamicEffectFile(TextConfig config) {
        // A null or empty value leaves any existing file untouched.
        if (TextUtils.isEmpty(config.value)) {
            return;
        }
        String dynamicEffectFilePath = StoragePaths.getDynamicEffectDir() + "dynamic_effect.txt";
        if (!TextUtils.isEmpty(dynamicEffectFilePath)) {

            BufferedWriter mWriter = null;
            try {
                // FileWriter opened without append truncates the file, so each update replaces the
                // previous list. If the directory does not exist, the IOException is printed and
                // nothing is written.
                mWriter = new BufferedWriter(new FileWriter(dynamicEffectFilePath));
                mWriter.write(config.value);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing also flushes the buffered text, and a failure while closing is only
                // printed.
                if (mWriter != null) {
                    try {
                        mWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
