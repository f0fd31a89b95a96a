/*
 * Persists the patch config string in one file using the layout below, guarding each access with a
 * FileChannel lock over the whole file: shared for reads, exclusive for writes and deletion.
 * writeConfigString hashes the plain text with TextCodec.hashHex, encrypts it with TeaCrypto and
 * writes flag, digest and ciphertext. readConfigString reverses this, decrypting and then
 * comparing a fresh digest with the stored one. readConfig adds parsing into a LanvaLioConfig.
 */
package app.guard;

import android.text.TextUtils;

import app.lanvalio.CachePaths;
import app.lanvalio.ErrorLogger;
import app.storage.TeaCrypto;

import com.tencent.gallerymanager.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import app.lanvalio.TextCodec;

/**
 * 描述：热更新 v1：
 * 0-1：byte，固定写入 1
 * 1-40：40bytes，明文摘要
 * 41-n：加密后的文件数据
 */
public class LanvaLioFileStore {

    public static LanvaLioConfig readConfig() {
        String config = readConfigString();
        // Covers both null (missing, corrupt or mismatched file) and the empty string returned
        // when no lock was obtained.
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        return LanvaLioConfig.parse(config);
    }


    public static String readConfigString() {
        byte[] sha1Bytes = new byte[40];
        String configString = null;
        FileLock lock = null;
        FileChannel channel = null;

        try {
            File config = new File(CachePaths.getConfigFilePath());
            // getConfigFilePath creates the file when it is absent, so this mostly catches a
            // failed creation; a new empty file is stopped by the length check below.
            if (!config.exists()) {
                return null;
            }
            FileInputStream fileInputStream = new FileInputStream(CachePaths.getConfigFilePath());
            channel = fileInputStream.getChannel();
            lock = channel.lock(0, Long.MAX_VALUE, true);
            if (lock == null) {
                return "";
            }
            // The bytes are read through a separate File handle while this channel holds the
            // shared lock.
            byte[] contentBuffer = FileUtils.readFileBytesNio(new File(CachePaths.getConfigFilePath()));
            if (contentBuffer == null || contentBuffer.length < 1) {
                ErrorLogger.logCode(16);
                return null;
            }
            // Strips the 1-byte flag and the 40-byte digest; e.g. a 141-byte file yields 100 bytes
            // of ciphertext. A file of 1 to 40 bytes gives a negative size, which throws and ends
            // in code 15.
            byte[] contentNoSha1 = new byte[contentBuffer.length - sha1Bytes.length - 1];
            System.arraycopy(contentBuffer, sha1Bytes.length + 1, contentNoSha1, 0, contentNoSha1.length);
            configString = TeaCrypto.decryptToString(contentNoSha1);

            if (TextUtils.isEmpty(configString)) {
                ErrorLogger.logCode(17);
                return null;
            }
            byte[] configStringBytes = configString.getBytes();
            if (configStringBytes == null || configStringBytes.length < 1) {
                ErrorLogger.logCode(18);
                return null;
            }
            String calculatedHash = TextCodec.hashHex(configStringBytes, 0, configStringBytes.length);
            if (TextUtils.isEmpty(calculatedHash)) {
                ErrorLogger.logCode(20);
                return null;
            }
            // The stored digest occupies bytes 1 to 40 after the flag. It is compared as text
            // against the digest of the decrypted string, so any change that alters the decrypted
            // text returns null.
            System.arraycopy(contentBuffer, 1, sha1Bytes, 0, sha1Bytes.length);
            if (!calculatedHash.equals(new String(sha1Bytes))) {
                ErrorLogger.logCode(19);
                return null;
            }
        } catch (Exception e) {
            ErrorLogger.logCode(15);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return configString;
    }

    public static void writeConfigString(String config) {
        if (TextUtils.isEmpty(config)) {
            ErrorLogger.logCode(12);
            return;
        }

        final int SHA1_LENGTH = 40;
        byte[] sha1 = TextCodec.hashHex(config.getBytes(), 0, config.getBytes().length).getBytes();

        byte[] encryptedBytes = TeaCrypto.encryptString(config);

        // 41 is the flag byte plus SHA1_LENGTH. The digest goes into bytes 1 to 40 and must be at
        // least 40 bytes long, or arraycopy throws before the file is opened.
        byte[] result = new byte[encryptedBytes.length + SHA1_LENGTH + 1];
        int pos = 0;

        if (sha1 != null) {
            System.arraycopy(sha1, 0, result, 1, SHA1_LENGTH);
        }

        System.arraycopy(encryptedBytes, 0, result, 41, encryptedBytes.length);

        // pos is 0, so this writes the format flag 1 into the first byte.
        result[pos] = 1;

        FileLock lock = null;
        FileChannel channel = null;
        try {
            // Opening the FileOutputStream truncates the file before the exclusive lock is taken.
            // The content is then written through a separate File handle while the lock is held.
            FileOutputStream fileOutputStream = new FileOutputStream(CachePaths.getConfigFilePath());
            channel = fileOutputStream.getChannel();
            lock = channel.lock(0, Long.MAX_VALUE, false);
            FileUtils.writeBytesToFile(new File(CachePaths.getConfigFilePath()), result, false);
        } catch (Exception e) {
            ErrorLogger.logCode(21);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public static void deleteLockedConfig() {
        File configFile = new File(CachePaths.getConfigFilePath());
        if (!configFile.exists()) {
            return;
        }
        FileLock lock = null;
        FileChannel channel = null;
        try {
            // As in writeConfigString, opening truncates the file. The exclusive lock makes the
            // delete wait for other processes holding the shared read lock.
            FileOutputStream fileOutputStream = new FileOutputStream(CachePaths.getConfigFilePath());
            channel = fileOutputStream.getChannel();
            lock = channel.lock(0, Long.MAX_VALUE, false);
            if (!configFile.delete()) {
                ErrorLogger.logCode(14);
            }
        } catch (Exception e) {
            ErrorLogger.logCode(13);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
