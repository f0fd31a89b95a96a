package com.tencent.gallerymanager.cloudconfig.configfile.parser.depend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gallerymanager.cloudconfig.configfile.manager.ConfigFileStorage;
import com.tencent.gallerymanager.cloudconfig.configfile.manager.ConfigFileStore;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.onlinedepend.model.FaceClusterDepConfig;
import com.tencent.gallerymanager.onlinedepend.model.OnlineDependConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import GaldeDor.ServerConfInfo;
import app.storage.TeaCrypto;
import common.foundation.platform.app.base.context.AppContextHolder;
import crypto.digest.DigestUtil;
import crypto.digest.HeaderBuilder;

/**
 * The face-engine download config (cloud file 40894), read as ConfigFileStrategyFactory reads it
 * once the file has come in; the face-cluster job runs only once this engine is in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceClusterConfigSourceTest {
    private static final int FILE_ID = 40894;
    private static final String CONFIG = "{\"version\":3,\"project_version\":4,\"module\":\"facecluster\","
            + "\"url\":\"https://example.invalid/face.zip\",\"md5\":\"abc\","
            + "\"items\":[{\"name\":\"model.bin\",\"path\":\"models/model.bin\",\"abstract\":\"def\"}]}";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
    }

    /** Stores the file as the downloader does and announces the md5 the server sent for it. */
    private static void deliver(String text, byte[] announcedBody) throws Exception {
        byte[] body = TeaCrypto.encryptBytes(text.getBytes(StandardCharsets.UTF_8));
        ConfigFileStorage.createConfigDir();
        try (FileOutputStream out = new FileOutputStream(ConfigFileStorage.getConfigFilePath(FILE_ID))) {
            out.write(HeaderBuilder.intToBytes(1));
            out.write(HeaderBuilder.intToBytes(1700000000));
            out.write(new byte[16]);
            out.write(body);
        }
        ServerConfInfo info = new ServerConfInfo();
        info.fileId = FILE_ID;
        byte[] md5Of = announcedBody != null ? announcedBody : body;
        info.md5Bin = DigestUtil.toHexString(DigestUtil.bytesMd5(md5Of)).getBytes(StandardCharsets.UTF_8);
        info.timestamp = 1700000000;
        ConfigFileStore.saveConfigInfo(info);
    }

    private File stagedUpdate() {
        return new File(app.getFilesDir(), "facecluster_update");
    }

    @Test
    public void onlyAnIntactFileStagesTheEngineUpdate() throws Exception {
        // Nothing downloaded yet.
        assertNull(ConfigFileAccessor.getFaceClusterConfig());
        // A file that does not match the md5 the server announced is not read.
        deliver(CONFIG, "another body".getBytes(StandardCharsets.UTF_8));
        assertNull(ConfigFileAccessor.getFaceClusterConfig());
        assertFalse(stagedUpdate().exists());

        deliver(CONFIG, null);
        assertNotNull(ConfigFileAccessor.getFaceClusterConfig());
        OnlineDependConfig update = FaceClusterDepConfig.instance().getUpdate();
        assertEquals(3, update.mVersion);
        assertEquals(4, update.mProjectVersion);
        assertEquals("https://example.invalid/face.zip", update.mUrl);
        assertEquals(1, update.mFileList.size());
        assertEquals("def", update.mFileList.get(0).mMD5);
        assertTrue(stagedUpdate().length() > 0);
    }
}
