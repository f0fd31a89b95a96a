/*
 * Keeps per-file config metadata in PrefStore, under keys ending in the file id. It holds two
 * pairs: the md5 and timestamp announced by the server, written when the config is received, and a
 * second md5 and timestamp written by saveSuccessConfigInfo. Md5 values are stored
 * TeaCrypto-encrypted and Base64-encoded, and are read back by the reverse steps. Public methods
 * lock on the class; the private savers are only called from inside those locks.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.manager;

import GaldeDor.ServerConfInfo;

import android.text.TextUtils;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.prefs.PrefStore;

import com.tencent.gallerymanager.util.Base64Util;

import java.io.UnsupportedEncodingException;

/**
 * 云控文件MD5存储
 */
public class ConfigFileStore {

    private ConfigFileStore() {
        super();
    }

    public static int getSuccessTimestamp(int fileId) {
        synchronized (ConfigFileStore.class) {
            // Returns 0 when nothing has been saved for this id.
            int timestamp = PrefStore.getInstance().getInt("CO_F_S_T_P_" + fileId, 0);
            return timestamp;
        }
    }

    /**
     * Resets only the success md5 and timestamp; the announced md5 and timestamp are kept.
     */
    public static void clearConfigFile(int fileId) {
        synchronized (ConfigFileStore.class) {
            // 清除成功文件的MD5
            PrefStore.getInstance().putString("CO_F_M_S_P_" + fileId, "");
            // 清除成功文件的时间戳
            saveSuccessTimestamp(fileId, 0);
        }
    }

    public static byte[] getConfigFileMd52(int fileId) {
        synchronized (ConfigFileStore.class) {
            String key = "CO_F_M_P_" + fileId;
            String encodeMd5 = PrefStore.getInstance().getString(key, null);
            // A missing or empty value yields an empty array, which isMd5Matching treats as no
            // match.
            if (TextUtils.isEmpty(encodeMd5)) {
                return new byte[0];
            }
            // the stored value is the encoded form of the encrypted md5
            byte[] md5Bytes = Base64Util.decode(encodeMd5);
            byte[] md5 = TeaCrypto.decryptBytes(md5Bytes);
            return md5;
        }
    }

    private static void saveMd5(int fileId, byte[] md5Bytes) {
        if (md5Bytes == null) {
            return;
        }
        String md5Hex = "";
        try {
            md5Hex = new String(md5Bytes, "UTF-8");
        } catch (

        UnsupportedEncodingException e) {
            // do nothing
        }
        // Encrypted and then Base64-encoded so that getConfigFileMd52 can reverse the steps.
        String md5 = Base64Util.encode(TeaCrypto.encryptBytes(md5Bytes));
        PrefStore.getInstance().putString("CO_F_M_P_" + fileId, md5);
    }

    public static byte[] getSuccessConfigFileMd52(int fileId) {
        synchronized (ConfigFileStore.class) {
            String key = "CO_F_M_S_P_" + fileId;
            String encodeMd5 = PrefStore.getInstance().getString(key, null);
            // An empty array is returned when nothing is stored, the same as for the announced
            // md5.
            if (TextUtils.isEmpty(encodeMd5)) {
                return new byte[0];
            }
            // the stored value is the encoded form of the encrypted md5
            byte[] md5Bytes = Base64Util.decode(encodeMd5);
            byte[] md5 = TeaCrypto.decryptBytes(md5Bytes);
            return md5;
        }
    }

    private static void saveSuccessMd5(int fileId, byte[] md5Bytes) {
        if (md5Bytes == null) {
            return;
        }
        String md5Hex = "";
        try {
            md5Hex = new String(md5Bytes, "UTF-8");
        } catch (

        UnsupportedEncodingException e) {
            // do nothing
        }
        // Same encoding as saveMd5, but under the success key.
        String md5 = Base64Util.encode(TeaCrypto.encryptBytes(md5Bytes));
        PrefStore.getInstance().putString("CO_F_M_S_P_" + fileId, md5);
    }

    private static void saveTimestamp(int fileId, int timestamp) {
        PrefStore.getInstance().putInt("CO_F_T_P_" + fileId, timestamp);
    }

    private static void saveSuccessTimestamp(int fileId, int timestamp) {
        PrefStore.getInstance().putInt("CO_F_S_T_P_" + fileId, timestamp);
    }

    /**
     * Written when the config is received, before the download starts, so these values describe
     * the server's file even if the download later fails.
     */
    public static void saveConfigInfo(ServerConfInfo info) {
        synchronized (ConfigFileStore.class) {
            saveMd5(info.fileId, info.md5Bin);
            saveTimestamp(info.fileId, info.timestamp);
        }
    }

    public static void saveSuccessConfigInfo(ServerConfInfo info) {
        synchronized (ConfigFileStore.class) {
            saveSuccessMd5(info.fileId, info.md5Bin);
            saveSuccessTimestamp(info.fileId, info.timestamp);
        }
    }
}
