package com.tencent.ep.transferui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.gallerymanager.TransferExample;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Backup to a PC after pairing, from the start as TransferExample runs it: scan, binding confirmed
 * with the PC's HTTPS config, health, the user starts the backup of all photos, and the PC-peer
 * stand-in holds each photo byte for byte; DataBackupView then lists the PC.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PcBackupJobTest {

    @Test
    public void backupAfterPairingReachesThePcAndThePcIsListed() throws Exception {
        TransferExample example = new TransferExample();
        example.run();
        for (File photo : example.photos) {
            assertArrayEquals(photo.getName(), Files.readAllBytes(photo.toPath()), Files.readAllBytes(example.receivedAtPc(photo).toPath()));
        }
        assertTrue(example.listedAtEnd.toString(), example.listedAtEnd.contains("Office PC"));
    }
}
