package com.tencent.gallerymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens' layouts on a phone (1080x1920 px): a plain View sized by its content takes all the
 * room its parent offers and leaves the views after it at zero, so none is left; the content of
 * each screen fills the room its bars leave; buttons and switches show a word.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class ActivityLayoutsTest {
    private Activity context;

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private View inflate(int layout) {
        FrameLayout window = new FrameLayout(context);
        View root = LayoutInflater.from(context).inflate(layout, window, false);
        window.addView(root);
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        return root;
    }

    private static void plainViewsSizedByContent(View view, String layout, List<String> out) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (view.getClass() == View.class && lp != null
                && (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            out.add(layout + "/" + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "?"));
        }
        // The children of the app's own view classes come from their own layouts, not the screen's.
        if (view instanceof ViewGroup && view.getClass().getName().startsWith("android")) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                plainViewsSizedByContent(((ViewGroup) view).getChildAt(i), layout, out);
            }
        }
    }

    @Test
    public void noScreenLayoutHasAPlainViewSizedByItsContent() throws Exception {
        List<String> found = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            if (field.getName().startsWith("activity_")) {
                View root = LayoutInflater.from(context).inflate(field.getInt(null), new FrameLayout(context), false);
                plainViewsSizedByContent(root, field.getName(), found);
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    @Test
    public void theContentOfEachScreenFillsTheRoomItsBarsLeave() {
        int[][] contents = {
                {R.layout.activity_cloud_main, R.id.best_choice_fragment},
                {R.layout.activity_transmit_center, R.id.vp_trans_queue},
                {R.layout.activity_recent_delete, R.id.vp_recent_delete},
                {R.layout.activity_backup_photo, R.id.time_line_content},
                {R.layout.activity_selectphoto, R.id.fragment_select_content},
                {R.layout.activity_screen_lock_view, R.id.img_photo},
                {R.layout.activity_share_main, R.id.rv_content},
                {R.layout.activity_draw_man, R.id.draw_activity_photo_view},
                {R.layout.activity_gesture_password, R.id.lpv_lock_pattern_view},
                {R.layout.activity_photo_template_list, R.id.template_list_view},
                {R.layout.activity_photo_rotate, R.id.img_rotate_preview},
                {R.layout.activity_gif_choose_photo, R.id.rv_recycler_view},
                {R.layout.activity_exciting_gif_maker, R.id.ex_gif_editor},
                {R.layout.activity_post_card_layout, R.id.rl_main_layout},
                {R.layout.activity_my_wallpaper_v2, R.id.view_pager},
                {R.layout.activity_moment_image_cut, R.id.photo_view},
        };
        for (int[] content : contents) {
            View view = inflate(content[0]).findViewById(content[1]);
            String name = context.getResources().getResourceEntryName(content[0]) + "/"
                    + context.getResources().getResourceEntryName(content[1]) + " " + view.getWidth() + "x" + view.getHeight();
            assertTrue(name, view.getWidth() >= 1080 * 3 / 4 && view.getHeight() >= 1920 / 2);
        }
    }

    @Test
    public void buttonsAndSwitchesShowAWord() {
        View cacheClean = inflate(R.layout.activity_album_cache_clean);
        assertTrue(((TextView) cacheClean.findViewById(R.id.tv_clean_btn)).getText().length() > 0);
        View redeem = inflate(R.layout.activity_redeem_center);
        assertTrue(((TextView) redeem.findViewById(R.id.redeem_btn)).getText().length() > 0);
        View settings = inflate(R.layout.activity_more_setting);
        int[] switches = {R.id.wifi_only_switch, R.id.screenshot_switch, R.id.noti_shortcut_switch,
                R.id.riqian_notify_switch_iv, R.id.jifen_notify_switch_iv, R.id.moment_watermark_switch_iv, R.id.ad_push_switch};
        for (int id : switches) {
            ImageView sw = settings.findViewById(id);
            ViewGroup bar = (ViewGroup) sw.getParent();
            TextView label = (TextView) bar.getChildAt(0);
            assertTrue(label.getText().length() > 0 && label.getWidth() > 0 && sw.getWidth() > 0 && sw.getHeight() > 0);
        }
    }
}
