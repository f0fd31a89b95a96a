package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.AlbumCardInfo;
import com.tencent.gallerymanager.service.SmartChoiceService;
import com.tencent.gallerymanager.service.smartchoice.core.controller.SmartChoiceController;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** SmartChoiceActivty opened as MainActivity opens it: it shows the stored smart-choice cards and a swiped-away album card is not offered again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartChoiceActivtyTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AlbumCardInfo card = new AlbumCardInfo();
        card.id = 1700000000000L;
        card.startTime = card.id;
        card.endTime = card.id + 3600000L;
        card.albumName = "Hangzhou 2023-11-14";
        for (int i = 0; i < 8; i++) {
            File file = new File(app.getCacheDir(), "s" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
            card.paths.add(file.getAbsolutePath());
        }
        ArrayList<AlbumCardInfo> cards = new ArrayList<>();
        cards.add(card);
        SmartChoiceController.saveCards(app, SmartChoiceController.cacheFilePath(), cards);
    }

    private static RecyclerView list(SmartChoiceActivty screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.smart_card_title)).getText().toString();
    }

    @Test
    public void showsTheWelcomeAndTheStoredAlbumCard_andAsksForAFreshScan() {
        SmartChoiceActivty screen = Robolectric.buildActivity(SmartChoiceActivty.class,
                new Intent(app, SmartChoiceActivty.class)).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = list(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.smart_choice_title), title(list, 0));
        assertEquals("Hangzhou 2023-11-14", title(list, 1));
        TextView count = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.smart_card_subtitle);
        assertTrue(count.getText().toString().startsWith("8 photos"));

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(SmartChoiceService.class.getName(), scan.getComponent().getClassName());
        assertEquals("com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_ALBUM", scan.getAction());
    }

    @Test
    public void albumCardSwipedAwayAndDeleted_isGoneAfterTheScreenReopens() throws Exception {
        ActivityController<SmartChoiceActivty> controller = Robolectric.buildActivity(SmartChoiceActivty.class,
                new Intent(app, SmartChoiceActivty.class)).setup();
        SmartChoiceActivty screen = controller.get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = list(screen);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        View delete = row.findViewById(R.id.img_sm_delete);
        float y = row.getTop() + row.getHeight() / 2f;
        float right = row.getRight() - 5;
        // drag the card to the left, then tap the delete button it uncovers
        touch(list, MotionEvent.ACTION_DOWN, right - 10, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 100, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 400, y);
        touch(list, MotionEvent.ACTION_UP, right - 400, y);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        float x = row.getLeft() + delete.getLeft() + delete.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();

        assertEquals(1, list.getAdapter().getItemCount());
        TextView tips = screen.findViewById(R.id.tips_look);
        assertEquals(screen.getString(R.string.smart_choice_tips_undo), tips.getText().toString());
        controller.pause().stop().destroy();
        Thread.sleep(200);

        SmartChoiceActivty again = Robolectric.buildActivity(SmartChoiceActivty.class,
                new Intent(app, SmartChoiceActivty.class)).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list2 = list(again);
        assertEquals(1, list2.getAdapter().getItemCount());
        assertFalse("Hangzhou 2023-11-14".equals(title(list2, 0)));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
