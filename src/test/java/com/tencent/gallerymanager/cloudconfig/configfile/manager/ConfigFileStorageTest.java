package com.tencent.gallerymanager.cloudconfig.configfile.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import GaldeDor.ServerConfInfo;
import app.storage.TeaCrypto;
import common.foundation.platform.app.base.context.AppContextHolder;
import crypto.digest.DigestUtil;
import crypto.digest.HeaderBuilder;

/** A downloaded cloud config file (40560, the effect list) checked and read back as ConfigFileManager and the parsers do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigFileStorageTest {
    private static final int TEXT_FILE_ID = 40560;

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    /** Writes the stored file: version, timestamp, 16 checksum bytes, then the encrypted body. */
    private static byte[] storeFile(int fileId, String text) throws Exception {
        byte[] body = TeaCrypto.encryptBytes(text.getBytes(StandardCharsets.UTF_8));
        ConfigFileStorage.createConfigDir();
        try (FileOutputStream out = new FileOutputStream(ConfigFileStorage.getConfigFilePath(fileId))) {
            out.write(HeaderBuilder.intToBytes(1));
            out.write(HeaderBuilder.intToBytes(1700000000));
            out.write(new byte[16]);
            out.write(body);
        }
        return body;
    }

    private static void announce(int fileId, byte[] expectedBody) {
        ServerConfInfo info = new ServerConfInfo();
        info.fileId = fileId;
        info.md5Bin = DigestUtil.toHexString(DigestUtil.bytesMd5(expectedBody)).getBytes(StandardCharsets.UTF_8);
        info.timestamp = 1700000000;
        ConfigFileStore.saveConfigInfo(info);
    }

    @Test
    public void fileMatchingTheAnnouncedMd5IsValidAndDecrypted() throws Exception {
        byte[] body = storeFile(TEXT_FILE_ID, "sparkle\r\nsnow");
        announce(TEXT_FILE_ID, body);

        assertTrue(ConfigFileStorage.isConfigFileValid2(TEXT_FILE_ID));
        assertEquals("sparkle\r\nsnow",
                new String(ConfigFileStorage.loadConfigFile(TEXT_FILE_ID).data, StandardCharsets.UTF_8));
    }

    @Test
    public void fileThatDoesNotMatchTheAnnouncedMd5IsIgnored() throws Exception {
        storeFile(TEXT_FILE_ID, "tampered");
        announce(TEXT_FILE_ID, "something else".getBytes(StandardCharsets.UTF_8));

        assertFalse(ConfigFileStorage.isConfigFileValid2(TEXT_FILE_ID));
    }
}
