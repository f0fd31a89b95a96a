package com.tencent.gallerymanager.ui.main.localsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.ui.main.timeline.PhotoThumbTimelineFragment;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalSearchActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    /** Opened by LocalSearchActivity.start: the tag screen with the voice prompt shows and the back arrow closes the screen. */
    @Test
    public void openedByStartShowsVoicePromptAndBackCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LocalSearchActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(LocalSearchActivity.class.getName(), intent.getComponent().getClassName());

        LocalSearchActivity screen = Robolectric.buildActivity(LocalSearchActivity.class, intent).setup().get();
        assertEquals("Say which photos you are looking for",
                ((TextView) screen.findViewById(R.id.vb_voice_button).findViewById(R.id.tv_voice_search)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rv_tag_local_search).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fl_photo).getVisibility());
        screen.findViewById(R.id.iv_local_search_back).performClick();
        assertEquals(true, screen.isFinishing());
    }

    private static long day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 10, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Photos on the device, the search typed as a user would: a time word ("去年", last year)
     * finds the photo of last year; a holiday (the code files a photo taken on one under that name)
     * finds the photo of that day; a word the code has no list for finds nothing.
     */
    @Test
    public void searchFindsPhotosByTimeWordAndHoliday() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceMediaStore.install();
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "last_year.jpg", day(lastYear, 1, 5), 0xffe0a030, 64, 48);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "older.jpg", day(lastYear - 1, 3, 10), 0xff3f7fbf, 64, 48);
        DeviceMediaStore.putPhoto(app, "Pictures/Travel", "christmas.jpg", day(2024, 12, 25), 0xffd05050, 64, 48);
        ImageManager.getInstance().startLoad();
        for (int i = 0; i < 100 && ImageManager.getInstance().getLocalImages("xx_media_type_all").size() < 3; i++) {
            Thread.sleep(50);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LocalSearchActivity.start(caller);
        LocalSearchActivity screen = Robolectric.buildActivity(LocalSearchActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        assertEquals(List.of("last_year.jpg"), search(screen, "去年"));
        assertEquals(List.of("christmas.jpg"), search(screen, "Christmas"));
        assertEquals(List.of(), search(screen, "Travel"));
    }

    /** A search's results: the Back up beside a day selects that day's photo for backup. */
    @Test
    public void backUpBesideADaySelectsItsPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceMediaStore.install();
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "last_year.jpg", day(lastYear, 1, 5), 0xffe0a030, 64, 48);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "older.jpg", day(lastYear - 1, 3, 10), 0xff3f7fbf, 64, 48);
        DeviceMediaStore.putPhoto(app, "Pictures/Travel", "christmas.jpg", day(2024, 12, 25), 0xffd05050, 64, 48);
        ImageManager.getInstance().startLoad();
        for (int i = 0; i < 100 && ImageManager.getInstance().getLocalImages("xx_media_type_all").size() < 3; i++) {
            Thread.sleep(50);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LocalSearchActivity.start(caller);
        LocalSearchActivity screen = Robolectric.buildActivity(LocalSearchActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals(List.of("last_year.jpg"), search(screen, "去年"));

        PhotoThumbTimelineFragment results = (PhotoThumbTimelineFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.fl_photo);
        RecyclerView list = results.getView().findViewById(R.id.rv_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_backup).performClick();
        ShadowLooper.idleMainLooper();

        List<String> selected = new ArrayList<>();
        for (AbsImageInfo info : results.getAdapter().getSelectedImageInfos()) {
            selected.add(((ImageInfo) info).fileName);
        }
        assertTrue(results.getAdapter().isSelectMode());
        assertEquals(List.of("last_year.jpg"), selected);
    }

    static List<String> search(LocalSearchActivity screen, String words) throws Exception {
        PhotoThumbTimelineFragment results = (PhotoThumbTimelineFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.fl_photo);
        EditText edit = ((LocalSearchEditText) screen.findViewById(R.id.lset_local_search_titile_search)).getEditText();
        edit.setText(words);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View loading = screen.findViewById(R.id.tll_local_search);
        for (int i = 0; i < 200 && (i < 10 || loading.getVisibility() == View.VISIBLE); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(loading.getVisibility() != View.VISIBLE);
        List<String> names = new ArrayList<>();
        for (TimeLineItem item : results.getAdapter().getDataList()) {
            if (!item.isHeader() && item.imageInfo instanceof ImageInfo) {
                names.add(((ImageInfo) item.imageInfo).fileName);
            }
        }
        return names;
    }
}
