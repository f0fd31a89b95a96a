package com.tencent.gallerymanager.cloudconfig.configfile.advertise;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.gallerymanager.cloudconfig.configfile.manager.ConfigFileStorage;
import com.tencent.gallerymanager.cloudconfig.configfile.manager.ConfigFileStore;
import com.tencent.gallerymanager.cloudconfig.configfile.strategy.ConfigFileStrategyFactory;
import com.tencent.gallerymanager.prefs.PrefStore;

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

/** The ad config file (cloud file 40417), applied as ConfigFileRequester applies it once it has come in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdConfigParserTest {
    private static final int FILE_ID = 40417;

    @Test
    public void anEmptyAdFileLeavesTheStoredAdsAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        PrefStore.getInstance().putInt("AD_VERSION", 3);
        byte[] body = TeaCrypto.encryptBytes(new byte[0]);
        ConfigFileStorage.createConfigDir();
        try (FileOutputStream out = new FileOutputStream(ConfigFileStorage.getConfigFilePath(FILE_ID))) {
            out.write(HeaderBuilder.intToBytes(1));
            out.write(HeaderBuilder.intToBytes(1700000000));
            out.write(new byte[16]);
            out.write(body);
        }
        ServerConfInfo info = new ServerConfInfo();
        info.fileId = FILE_ID;
        info.md5Bin = DigestUtil.toHexString(DigestUtil.bytesMd5(body)).getBytes(StandardCharsets.UTF_8);
        info.timestamp = 1700000000;
        ConfigFileStore.saveConfigInfo(info);

        ConfigFileStrategyFactory.create(FILE_ID).execute();

        assertEquals(3, PrefStore.getInstance().getInt("AD_VERSION", 0));
    }
}
