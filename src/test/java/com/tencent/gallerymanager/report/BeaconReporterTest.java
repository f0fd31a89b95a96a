package com.tencent.gallerymanager.report;

import static org.junit.Assert.assertEquals;

import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.gallerymanager.util.DeviceInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconReporterTest {

    @Test
    public void theAutoRunReportKeepsBothTheAdapterFlagAndThePermission() {
        DeviceInfo2.setAgreed(true);
        BeaconReport.getInstance().start(RuntimeEnvironment.getApplication(), "", null);
        BeaconReporter.reportAutoRun(false, 3);
        List<BeaconEvent> events = BeaconReport.getInstance().recentEvents();
        BeaconEvent sent = events.get(events.size() - 1);
        assertEquals("0", sent.params.get("has_adapter"));
        assertEquals("3", sent.params.get("bg_run_permission"));
    }
}
