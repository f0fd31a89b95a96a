package com.tencent.ep.transferui;

import static org.junit.Assert.assertArrayEquals;

import com.tencent.gallerymanager.TransferExample;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Auto backup as TransferExample runs it: the set-up leaves auto backup on, the phone's modify_config is
 * answered and kept in the binding, and a photo taken after the first backup reaches the PC without a
 * tap, through the module's media observer and headless auto backup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AutoBackupJobTest {

    @Test
    public void photoTakenWithAutoBackupOnReachesThePc() throws Exception {
        TransferExample example = new TransferExample();
        example.run();
        assertArrayEquals(Files.readAllBytes(example.newPhoto.toPath()), Files.readAllBytes(example.receivedAtPc(example.newPhoto).toPath()));
    }
}
