package com.tencent.gallerymanager.cloudconfig.quiethours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/** The quiet-hours cloud command payload, parsed the way GalroDor hands it to the handler. */
public class QuietHoursHandlerTest {

    @Test
    public void payloadFillsSwitchesCountsAndRanges() {
        QuietHoursResult result = (QuietHoursResult) new QuietHoursHandler().fetchData(Arrays.asList(
                "1;0;1", "3", "4", "150", "5", "08:00~09:30", "12:00~13:00", "18:00~22:00"));

        assertTrue(result.eveningSwitch);
        assertFalse(result.morningSwitch);
        assertTrue(result.noonSwitch);
        assertEquals(3, result.pushCountLimit);
        assertEquals(150, result.noonMinValue);
        assertEquals("08:00", result.morningBeginTime);
        assertEquals("22:00", result.eveningEndTime);
    }

    @Test
    public void shortPayloadKeepsTheDefaults() {
        QuietHoursResult result = (QuietHoursResult) new QuietHoursHandler().fetchData(Arrays.asList("0;0;0", "9"));

        assertTrue(result.morningSwitch);
        assertEquals(5, result.pushCountLimit);
        assertEquals("17:00", result.eveningBeginTime);
    }

    @Test
    public void nonNumericCountDropsTheCommand() {
        assertNull(new QuietHoursHandler().fetchData(Arrays.asList(
                "1;1;1", "many", "4", "150", "5", "08:00~09:30", "12:00~13:00", "18:00~22:00")));
    }
}
