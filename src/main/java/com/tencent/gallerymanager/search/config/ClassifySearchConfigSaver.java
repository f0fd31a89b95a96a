/*
 * Writes the ClassifySearchConfig taken from ConfigFileAccessor to FILE_NAME with Java
 * serialization, and ClassifySearchConfig.read loads it back; MODE_PRIVATE replaces any earlier
 * file. Errors are printed and not rethrown, and the object stream is closed before the file
 * stream.
 */
package com.tencent.gallerymanager.search.config;

import android.content.Context;
import com.tencent.gallerymanager.cloudconfig.configfile.strategy.ConfigFileStrategy;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 分类搜索信息保存器
 */
public class ClassifySearchConfigSaver implements ConfigFileStrategy {
    @Override
    public void execute() {
        saveToFile();
    }

    private void saveToFile() {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        // Fetched before the try, so an exception from the accessor is not caught here.
        ClassifySearchConfig config = ConfigFileAccessor.getClassifySearchConfig();
        try {
            fos = AppContextHolder.openFileOutput(ClassifySearchConfig.FILE_NAME, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            // writeObject also accepts null, which read later treats as disabled.
            oos.writeObject(config);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
