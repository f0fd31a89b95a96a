/*
 * Reads back the string ThumbUrlHandler stored under "C_C_G_S_M". It Base64-decodes the string,
 * decrypts it with TeaCrypto and splits it on semicolons.
 */
package com.tencent.gallerymanager.thumbconfig;

import android.text.TextUtils;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.util.Base64Util;

public class ThumbListReader {
    /**
     * 读取缩略图云控内容.
     *
     * @return String[]
     **/
    public static String[] readThumbList() {
        try {
            String txt = SettingsManager.getInstance().getString("C_C_G_S_M", "");
            String data = TeaCrypto.decryptToString(Base64Util.decode(txt));
            if (!TextUtils.isEmpty(data)) {
                String[] strs = data.split(";");
                return strs;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means nothing was stored, the decrypted string was empty, or decoding or decryption
        // failed, so callers must check for it.
        return null;
    }
}
