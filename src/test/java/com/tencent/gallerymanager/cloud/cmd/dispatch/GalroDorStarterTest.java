package com.tencent.gallerymanager.cloud.cmd.dispatch;

import static org.junit.Assert.assertEquals;

import com.tencent.gallerymanager.galrodor.pull.GalroDorService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The starter the dispatcher's start() runs, over a puller that records what it is asked for. */
public class GalroDorStarterTest {

    @Test
    public void startPullsTheInitialCommand() {
        final List<Integer> pulled = new ArrayList<>();
        new GalroDorStarter(new GalroDorService() {
            @Override
            public void pullConchs(int cmdId) {
                pulled.add(cmdId);
            }

            @Override
            public void cancel() {
            }
        }).start();

        assertEquals(Collections.singletonList(0), pulled);
    }
}
