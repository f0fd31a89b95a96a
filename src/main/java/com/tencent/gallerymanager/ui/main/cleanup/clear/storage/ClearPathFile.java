/*
 * Stores one string in a named file under the config directory and passes it through TeaCrypto on
 * write and on read. The constructor makes sure the folder and an empty file exist, so later reads
 * and writes find it.
 */
package com.tencent.gallerymanager.ui.main.cleanup.clear.storage;

import android.text.TextUtils;

import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.util.FileUtils;

import java.io.File;
import java.io.IOException;

import app.storage.TeaCrypto;

public class ClearPathFile {

    private File file;

    public ClearPathFile(String fileName) {
        file = new File(StoragePaths.getConfigDir() + File.separator + fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null only if the file was removed after construction.
     */
    public String read() {
        if (!file.exists()) {
            return null;
        }
        byte[] src = FileUtils.readFileBytes(file);
        return TeaCrypto.decryptToString(src);
    }

    public void write(String jsonStr) {
        if (!file.exists()) {
            return;
        }
        // Empty text is ignored, so it never replaces stored content.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        byte[] src = TeaCrypto.encryptString(jsonStr);
        FileUtils.writeBytesToFileNoCheck(file, src, false);
    }

}
