/*
 * Manages config files on disk under a fixed folder in the app's files directory. Each file id has
 * a final <id>.dat and a download temp file <id>_temp.dat. storeConfigFile swaps the temp file
 * into the final path. loadConfigFile parses the final file into a ConfigResult whose header
 * checksum is recomputed as the md5 of the body, and whose data is the decrypted body.
 * isConfigFileValid2 ties these together by comparing that md5 with the one saved in
 * ConfigFileStore. Directory creation, loading and swapping lock on the class, so a swap and a
 * load of the same file do not interleave.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.manager;

import GaldeDor.ServerConfInfo;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.FileUtil;
import app.storage.TeaCrypto;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigHeader;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import crypto.digest.DigestUtil;
import crypto.digest.HeaderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 配置文件存取
 */
public class ConfigFileStorage {

    /**
     * Resolved once when the class loads, from AppContextHolder.context, which must be set by
     * then; it ends with a separator so file names can be appended directly.
     */
    private static final String configDir = AppContextHolder.context.getFilesDir().getAbsolutePath() + File.separator + "mqqgallery/config_file/";

    private ConfigFileStorage() {
        super();
    }

    /**
     * Returns true only when the locally saved md5 bytes, read as UTF-8 text, equal the hex string
     * of the header checksum, so the saved value has to be hex text. An empty local value, meaning
     * nothing was saved, or an empty checksum gives false.
     */
    public static boolean isMd5Matching(int fileId, ConfigHeader header) {
        byte[] md5Bytes = ConfigFileStore.getConfigFileMd52(fileId);
        if (md5Bytes != null && md5Bytes.length > 0) {
            String md5StringInLocal;
            try {
                md5StringInLocal = new String(md5Bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return false;
            }

            byte[] headerFileCheckSum = header.checkSum;
            if (headerFileCheckSum != null && headerFileCheckSum.length > 0) {
                String md5StringHeader = DigestUtil.toHexString(headerFileCheckSum);
                if (md5StringHeader != null && md5StringInLocal.equals(md5StringHeader)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the body as decrypted by TeaCrypto.decryptBytes; a null input stays null.
     */
    private static byte[] encodeBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        return TeaCrypto.decryptBytes(data);
    }

    public static void createConfigDir() {
        synchronized (ConfigFileStorage.class) {
            File file = new File(configDir);
            // Also handles a path that exists but is not a directory; mkdirs creates any missing
            // parent folders too.
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
        }
    }

    public static ConfigResult loadConfigFile(int fileId) {
        // The lock is held across the parse, so storeConfigFile cannot replace the file in the
        // middle of a read.
        synchronized (ConfigFileStorage.class) {

            String configFilePath = getConfigFilePath(fileId);
            if (!fileExists(configFilePath)) {
                return null;
            }

            File configFile = new File(configFilePath);
            ConfigResult result = parseConfigFile(configFile);
            if (result == null) {
                return null;
            }
            return result;
        }
    }

    public static String getConfigDir() {
        return configDir;
    }

    public static String getConfigFilePath(int fileId) {
        // Example: fileId 12 gives <configDir>12.dat.
        return configDir + fileId + ".dat";
    }

    public static String getTempFileName(int fileId) {
        return fileId + "_temp.dat";
    }

    public static String getTempFilePath(int fileId) {
        return configDir + fileId + "_temp.dat";
    }

    private static boolean fileExists(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * False when the file is missing or cannot be parsed, or when its body md5 does not match the
     * saved value.
     */
    public static boolean isConfigFileValid2(int fileId) {
        ConfigResult result = loadConfigFile(fileId);
        if (result == null) {
            return false;
        }

        boolean md5Match = isMd5Matching(fileId, result.header);
        if (md5Match) {
            return true;
        }
        return false;
    }

    /**
     * Reads the 24-byte header, then treats everything that remains in the stream as the body.
     */
    public static ConfigResult parseConfigFile(File configFile) {

        ConfigHeader header = new ConfigHeader();
        FileInputStream configFileInputStream = readConfigHeader(configFile, header);
        if (configFileInputStream == null) {
            return null;
        }

        ConfigResult result = new ConfigResult();
        result.header = header;

        ByteArrayOutputStream bodyBo = new ByteArrayOutputStream();
        byte[] byteBuff = new byte[1024];
        int length = -1;
        try {
            while ((length = configFileInputStream.read(byteBuff, 0, byteBuff.length)) != -1) {
                bodyBo.write(byteBuff, 0, length);
            }
            byte[] bodyEncoded = bodyBo.toByteArray();
            if (bodyEncoded != null) {
                // Overwrites the 16 checksum bytes read from the header, so validation uses the
                // md5 of the body as it sits on disk, before decryption.
                byte[] md5CheckSum = DigestUtil.bytesMd5(bodyEncoded);
                result.header.checkSum = md5CheckSum;
            }

            byte[] bodyData = encodeBytes(bodyEncoded);
            if (bodyData == null) {
                return null;
            }
            result.data = bodyData;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // If closing either stream fails, the method returns null and discards a result that
            // was already built.
            if (configFileInputStream != null) {
                try {
                    configFileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            try {
                bodyBo.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return result;
    }

    /**
     * Header layout: 4 bytes read as version, then 4 as timestamp (both through
     * HeaderBuilder.readInt), then 16 as checksum. On success the stream is returned still open
     * and positioned at the body, and the caller must close it; on any exception the stream is
     * closed and null is returned.
     */
    private static FileInputStream readConfigHeader(File configFile, ConfigHeader header) {
        if (configFile == null || !configFile.exists() || !configFile.isFile()) {
            return null;
        }

        FileInputStream configFileInputStream = null;
        byte[] headFlagBuff = new byte[4];
        byte[] versionBuff = new byte[4];
        byte[] checkSumBuff = new byte[16];
        if (header == null) {
            header = new ConfigHeader();
        }
        try {
            configFileInputStream = new FileInputStream(configFile);

            configFileInputStream.read(headFlagBuff, 0, headFlagBuff.length);
            header.version = HeaderBuilder.readInt(headFlagBuff);

            configFileInputStream.read(versionBuff, 0, versionBuff.length);
            header.timestamp = HeaderBuilder.readInt(versionBuff);

            configFileInputStream.read(checkSumBuff, 0, checkSumBuff.length);
            header.checkSum = checkSumBuff;
        } catch (Exception e) {
            e.printStackTrace();
            if (configFileInputStream != null) {
                try {
                    configFileInputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
        return configFileInputStream;
    }

    /**
     * Deletes the old file, copies the temp file, then removes the temp file. This runs under the
     * class lock, so loadConfigFile never sees the gap between the delete and the copy.
     */
    public static void storeConfigFile(ServerConfInfo info) {
        synchronized (ConfigFileStorage.class) {
            String configFilePath = getConfigFilePath(info.fileId);
            String configTempFilePath = getTempFilePath(info.fileId);
            // 删除现有文件
            FileUtil.deleteFile(configFilePath);
            // copy the temp file into place
            FileUtil.copyFile(configTempFilePath, configFilePath);
            // delete temp file
            FileUtil.deleteFile(configTempFilePath);
        }
    }
}
