package com.tencent.goldsystem.baopi;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.collect;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.util.DeviceInfo2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Signed in with QQ, the Me tab's gold card opens the gold screen: its task list and balance come
 * from the server replacement (3515, 4111, 4112, 4151, 4117, 4139). The app settles the sign-in task
 * itself (4114): its row reads "Completed" and "Collect" adds its coins (4115). A check-in two days
 * ago (the gold clock set back) is offered as a make-up (4140), then Check in (4113) adds its coins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoldCoinsTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        DeviceInfo2.setAgreed(true);
        AppManager.getInstance().onCreate();
        SignInHost.signInWithQq();
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.gold.shiftDays");
        SignInHost.tearDown();
    }

    @Test
    public void goldScreenListsTasksAndCheckInAddsCoins() throws Exception {
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
        frame.findViewById(R.id.tv_frame_float_mine).performClick();
        assertTrue(waitFor(() -> frame.findViewById(R.id.crystal_score_tv) != null
                && "0".equals(((TextView) frame.findViewById(R.id.crystal_score_tv)).getText().toString())));
        SignInHost.picture(frame, "gold-me-tab");
        frame.findViewById(R.id.ll_wide_click).performClick();
        assertTrue(waitFor(() -> shadowOf(frame).peekNextStartedActivity() != null));
        Intent open = shadowOf(frame).getNextStartedActivity();
        assertEquals(GoldSystemMainActivity.class.getName(), open.getComponent().getClassName());

        Activity gold = Robolectric.buildActivity(GoldSystemMainActivity.class, open).setup().get();
        List<String> texts = new ArrayList<>();
        assertTrue(waitFor(() -> texts(gold, texts).contains("Back up photos")));
        TextView score = gold.findViewById(R.id.crystal_score_tv);
        assertEquals("0", score.getText().toString());
        assertEquals("+10", rowButton(gold, "Back up photos"));
        gold.findViewById(R.id.ff_more_task).performClick(); // three tasks show; "Show more" shows the fourth
        assertTrue(texts.toString(), waitFor(() -> gold.getString(R.string.jifen_task_completed).equals(rowButton(gold, "Sign in"))));
        View bar = gold.findViewById(R.id.sync_gold_layout);
        assertTrue(waitFor(() -> bar.getHeight() > 0 && texts(gold, texts).contains(gold.getString(R.string.jifen_sync_all_gold, "20"))));
        SignInHost.picture(gold, "gold-screen");
        gold.findViewById(R.id.sync_gold_tv).performClick();
        assertTrue(texts.toString(), waitFor(() -> "20".equals(score.getText().toString()) && bar.getHeight() == 0));
        SignInHost.picture(gold, "gold-collected");

        JSONArray tasks = new JSONObject(new String(Files.readAllBytes(Paths.get(
                "stubs/com/tencent/tmf/shark/server/gold_tasks.json")), "UTF-8")).getJSONArray("tasks");
        int coins = tasks.getJSONObject(0).getInt("coins");
        System.setProperty("gallery.gold.shiftDays", "-2");
        gold.findViewById(R.id.tv_btn_sign).performClick();
        assertTrue(waitFor(() -> String.valueOf(20 + coins).equals(score.getText().toString())));
        System.clearProperty("gallery.gold.shiftDays");
        assertTrue(waitFor(() -> texts(gold, texts).contains(gold.getString(R.string.jifen_more_resign))));
        SignInHost.picture(gold, "gold-make-up");
        gold.findViewById(R.id.tv_btn_sign).performClick();
        assertTrue(waitFor(() -> String.valueOf(20 + 2 * coins).equals(score.getText().toString())));
        assertTrue(waitFor(() -> texts(gold, texts).contains(gold.getString(R.string.jifen_more_sign))));
        gold.findViewById(R.id.tv_btn_sign).performClick();
        assertTrue(texts.toString(), waitFor(() -> String.valueOf(20 + 3 * coins).equals(score.getText().toString())));
        assertTrue(waitFor(() -> texts(gold, texts).contains(gold.getString(R.string.jifen_more_sign_already))));
        SignInHost.picture(gold, "gold-checked-in");
    }

    /** The right button's text of the task row titled so, or null while no such row is laid out. */
    private static String rowButton(Activity activity, String title) {
        ViewGroup list = activity.findViewById(R.id.task_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.crystal_task_name_tv)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.right_btn_tv)).getText().toString();
            }
        }
        return null;
    }

    private static List<String> texts(Activity activity, List<String> out) {
        out.clear();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }
}
