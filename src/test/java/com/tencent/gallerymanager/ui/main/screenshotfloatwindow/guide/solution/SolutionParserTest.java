package com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The float-window permission guide's solution string: '|'-separated JSON entries by type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SolutionParserTest {

    /** Action entries set the intent (with the app's package uri unless actionType 6), texts fill in, bad entries are skipped. */
    @Test
    public void actionAndTextEntriesParsedBadOnesSkipped() {
        Solution kept = SolutionParser.parse("{\"type\":102,\"intent\":\"android.settings.A\",\"actionType\":6}"
                + "|not json|{\"type\":104,\"word\":\"tip\"}|{\"type\":103}|");
        assertEquals("android.settings.A", kept.intent);
        assertEquals("tip", kept.tipText);
        assertEquals(1, kept.flags);

        Solution withUri = SolutionParser.parse("{\"type\":102,\"intent\":\"android.settings.B\"}");
        assertEquals("android.settings.B-uri:package:com.tencent.gallerymanager", withUri.intent);
    }

    /** Nothing actionable (empty string, only texts) gives no solution. */
    @Test
    public void nothingActionableGivesNull() {
        assertNull(SolutionParser.parse(""));
        assertNull(SolutionParser.parse("{\"type\":103,\"word\":\"help\"}|{\"type\":101}"));
    }

    /** An action entry without an intent launches nothing: no package-uri intent is made up. */
    @Test
    public void actionWithoutIntentGivesNull() {
        assertNull(SolutionParser.parse("{\"type\":102}"));
    }
}
