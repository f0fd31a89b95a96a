package com.tencent.gallerymanager.ui.main.localsearch;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.gallerymanager.prefs.PrefStore;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchHistoryTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        PrefStore.getInstance().putStringValue("L_S_R", "");
    }

    /** Keeps the four newest words, a repeat moves to the front, and a fresh instance reloads them. */
    @Test
    public void keepsFourNewestMovesRepeatsToFrontAndPersists() {
        SearchHistory history = new SearchHistory();
        for (String w : new String[]{"d", "c", "b", "a"}) {
            history.addHistory(w);
        }
        history.addHistory("c");
        assertEquals(Arrays.asList("c", "a", "b", "d"), history.searchHistory);
        history.addHistory("e");
        assertEquals(Arrays.asList("e", "c", "a", "b"), history.searchHistory);

        SearchHistory reloaded = new SearchHistory();
        reloaded.loadHistory();
        assertEquals(Arrays.asList("e", "c", "a", "b"), reloaded.searchHistory);
    }

    /** Bad JSON or an empty array in the store leaves the loaded list untouched. */
    @Test
    public void badOrEmptyStoredValueLeavesListAsIs() {
        SearchHistory history = new SearchHistory();
        PrefStore.getInstance().putStringValue("L_S_R", "{not json");
        history.loadHistory();
        assertEquals(null, history.searchHistory);
        PrefStore.getInstance().putStringValue("L_S_R", "{\"tag\":[]}");
        history.loadHistory();
        assertEquals(null, history.searchHistory);
    }
}
