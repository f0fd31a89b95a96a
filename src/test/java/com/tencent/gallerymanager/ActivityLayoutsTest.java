package com.tencent.gallerymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.gallerymanager.smartbeauty.FilterFactory;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens' layouts on a phone (1080x1920 px): a plain View sized by its content takes all the
 * room its parent offers and leaves the views after it at zero, so none is left; the content of
 * each screen fills the room its bars leave; buttons and switches show a word; the controls the code
 * looks up get the room they ask for.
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

    /**
     * Photo lists as their code lays them out (the shared album's grid three a row, the wallpaper crop's
     * strip one row of 96dp): each of three cells lies inside the list and its photo covers the cell.
     */
    @Test
    public void photoListsShowEachPhotoOverItsCell() {
        Object[][] lists = {{R.layout.share_item_feed_img_item, R.id.iv_img, new androidx.recyclerview.widget.GridLayoutManager(context, 3), 1920},
                {R.layout.holder_wallpaper_editor_item, R.id.iv_image, new androidx.recyclerview.widget.LinearLayoutManager(context,
                        androidx.recyclerview.widget.RecyclerView.HORIZONTAL, false), 288}};
        List<String> found = new ArrayList<>();
        for (Object[] list : lists) {
            androidx.recyclerview.widget.RecyclerView photos = new androidx.recyclerview.widget.RecyclerView(context);
            photos.setLayoutManager((androidx.recyclerview.widget.RecyclerView.LayoutManager) list[2]);
            photos.setAdapter(new androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
                @Override
                public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                    return new androidx.recyclerview.widget.RecyclerView.ViewHolder(LayoutInflater.from(context).inflate((int) list[0], parent, false)) { };
                }

                @Override
                public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return 3;
                }
            });
            photos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) list[3], View.MeasureSpec.EXACTLY));
            photos.layout(0, 0, 1080, (int) list[3]);
            String layout = context.getResources().getResourceEntryName((int) list[0]);
            for (int i = 0; i < 3; i++) {
                View cell = photos.getLayoutManager().findViewByPosition(i);
                View photo = cell == null ? null : cell.findViewById((int) list[1]);
                boolean horizontal = photos.getLayoutManager().canScrollHorizontally();
                if (cell == null || cell.getRight() > 1080 || photo.getWidth() < cell.getWidth() * 9 / 10
                        || horizontal && photo.getHeight() < cell.getHeight() * 9 / 10) {
                    found.add(layout + " cell " + i + (cell == null ? " not shown" : " " + cell.getWidth() + "x" + cell.getHeight()
                            + " at " + cell.getLeft() + ", photo " + photo.getWidth() + "x" + photo.getHeight()));
                }
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    /**
     * Where the code sets no word, the layout gives it: the empty notes of the upload queue, a cloud
     * album, the GIF page (a word besides its button's) and the hint of the join dialog's code field.
     */
    @Test
    public void notesAndFieldsTheCodeLeavesWordlessShowAWord() {
        int[][] views = {{R.layout.fragment_trans_queue, R.id.tv_list_empty}, {R.layout.activity_album_detail, R.id.rl_album_empty},
                {R.layout.activity_all_gif_shoot, R.id.none_photo_layout}, {R.layout.dialog_invite_input, R.id.dialog_et_input}};
        List<String> found = new ArrayList<>();
        for (int[] view : views) {
            if (!showsAWordNotOnAButton(inflate(view[0]).findViewById(view[1]))) {
                found.add(context.getResources().getResourceEntryName(view[0]) + "/" + context.getResources().getResourceEntryName(view[1]));
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    private static boolean showsAWordNotOnAButton(View view) {
        if (view instanceof TextView && !(view.getId() > 0 && view.getResources().getResourceEntryName(view.getId()).contains("btn"))
                && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null && ((TextView) view).getHint().length() > 0)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsAWordNotOnAButton(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Screens, dialogs and list cells where controls stood at 0 px or buttons showed nothing. */
    private static final String[] LOOKED_UP = {"activity_local_search", "activity_classify_common_detail",
            "fragment_photo_template_edit", "item_photo_edit_tool", "item_make_moment", "me_tool_item", "view_single_line_extra",
            "holder_classify_common_section_view", "holder_select_section_view", "fragment_select_cloud", "fragment_select_timeline",
            "layout_upload_quality", "holder_cache_clean", "item_deep_clean", "fragment_new_more",
            "transferui_activity_data_backup", "activity_scanner", "activity_tj_permission_guide", "activity_share",
            "holder_moment_tab_story_video_item", "item_template_select"};

    /** A view with an id that asks for room (a size, match_parent or a weight) gets it; no button is left without word or icon. */
    @Test
    public void controlsTheCodeLooksUpHaveRoomAndButtonsShowSomething() throws Exception {
        List<String> found = new ArrayList<>();
        for (String layout : LOOKED_UP) {
            checkControls(inflate(R.layout.class.getField(layout).getInt(null)), layout, found, true);
        }
        assertEquals(new ArrayList<String>(), found);
    }

    private static void checkControls(View view, String layout, List<String> out, boolean root) {
        checkControls(view, layout, out, root, true);
    }

    /** Hidden views are looked at too, as the code shows them: a group sized by its content must have some. */
    private static void checkControls(View view, String layout, List<String> out, boolean root, boolean shown) {
        shown = shown && view.getVisibility() == View.VISIBLE;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        float weight = lp instanceof LinearLayout.LayoutParams ? ((LinearLayout.LayoutParams) lp).weight : 0;
        boolean asksWidth = lp.width > 0 || lp.width == ViewGroup.LayoutParams.MATCH_PARENT || weight > 0 && lp.width == 0;
        boolean asksHeight = lp.height > 0 || lp.height == ViewGroup.LayoutParams.MATCH_PARENT || weight > 0 && lp.height == 0;
        String name = view.getId() > 0 ? layout + "/" + view.getResources().getResourceEntryName(view.getId()) : null;
        // A plain group without children (no list or view of the app's own) sized by its content is 0 px when shown.
        if (name != null && view instanceof ViewGroup && view.getClass().getName().startsWith("android.")
                && ((ViewGroup) view).getChildCount() == 0 && view.getBackground() == null
                && (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            out.add(name + " is sized by its content and has none");
        }
        if (!shown) {
            // Only the layout's own children are looked at when hidden (a holder's views come from the code).
            for (int i = 0; view instanceof ViewGroup && view.getClass().getName().startsWith("android") && i < ((ViewGroup) view).getChildCount(); i++) {
                checkControls(((ViewGroup) view).getChildAt(i), layout, out, false, false);
            }
            return;
        }
        if (name != null && (asksWidth && view.getWidth() == 0 || asksHeight && view.getHeight() == 0)) {
            out.add(name + " at " + view.getWidth() + "x" + view.getHeight());
        }
        if (name != null && (name.toLowerCase().contains("btn") || view instanceof Button || view instanceof ImageButton)
                && !showsWordOrIcon(view)) {
            out.add(name + " has neither word nor icon");
        }
        // The layout's own children, also under a root of the app's own class (a scroll view, say).
        if (view instanceof ViewGroup && (root || view.getClass().getName().startsWith("android"))) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkControls(((ViewGroup) view).getChildAt(i), layout, out, false, true);
            }
        }
    }

    /** Words the code puts in these views show whole at phone size: not on a line the view cannot show, nor cut short. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWordsTheCodeSetsShowWhole() {
        Object[][] words = {
                {R.layout.activity_classify_common_detail, R.id.tv_editor_title, context.getString(R.string.classify_find_fault_find_title, "Camera")},
                {R.layout.activity_classify_spanned_detail, R.id.tv_editor_title, context.getString(R.string.classify_find_fault_find_title,
                        context.getString(R.string.person_favorite))},
                {R.layout.item_template_select, R.id.tv_filter_name, FilterFactory.getFilterName(FilterFactory.SMART_BEAUTY)},
                {R.layout.activity_baby_guide, R.id.baby_guide_choice_all_no, context.getString(R.string.baby_guide_bottom_no_more)},
        };
        List<String> found = new ArrayList<>();
        for (Object[] word : words) {
            View root = inflate((Integer) word[0]);
            TextView view = root.findViewById((Integer) word[1]);
            view.setText((String) word[2]);
            for (View shown = view; shown != root; shown = (View) shown.getParent()) {
                shown.setVisibility(View.VISIBLE);
            }
            layOutAgain(root);
            android.text.Layout text = view.getLayout();
            int last = text.getLineCount() - 1;
            if (last >= view.getMaxLines() || text.getEllipsisCount(last) > 0 || text.getLineEnd(last) < view.getText().length()
                    || text.getLineWidth(last) > view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight()) {
                found.add(context.getResources().getResourceEntryName((Integer) word[1]) + ": " + word[2]);
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    private static void layOutAgain(View root) {
        View window = (View) root.getParent();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
    }

    // What the code shows on demand, long names, dialog messages.

    /**
     * Shown by the code on demand, so out of sight at first: the sorted classes' loading band, the cloud button of
     * the pages that call setNeedHide (0 wide until it shows a count), the GIF guide's news dot, the cache page's
     * red pack over its page, the share screen's location card, the baby correction's empty note and portrait entry.
     */
    @Test
    public void viewsTheCodeShowsOnDemandStartOutOfSight() throws Exception {
        String[][] views = {{"activity_classify_spanned_detail", "traffic_light"}, {"activity_classify_common_detail", "traffic_light"},
                {"activity_classify_detail", "traffic_light"}, {"activity_classify_spanned_detail", "btn_top_cloud"},
                {"activity_classify_common_detail", "btn_top_cloud"}, {"activity_classify_detail", "btn_top_cloud"},
                {"activity_local_search", "btn_frame_cloud"}, {"activity_gif_entrance", "title_red_dot"},
                {"activity_album_cache_clean", "lottie_red_pack"}, {"activity_share", "layout_desensitization"},
                {"baby_correct_page", "none_photo_tv"}, {"baby_correct_page", "baby_correct_other_portrait"}};
        List<String> shown = new ArrayList<>();
        for (String[] view : views) {
            View root = inflate(R.layout.class.getField(view[0]).getInt(null));
            View found = root.findViewById(R.id.class.getField(view[1]).getInt(null));
            boolean visible = true;
            for (View up = found; up != root.getParent(); up = (View) up.getParent()) {
                visible &= up.getVisibility() == View.VISIBLE;
            }
            if (visible && found.getWidth() > 0 && found.getHeight() > 0) {
                shown.add(view[0] + "/" + view[1] + " " + found.getWidth() + "x" + found.getHeight());
            }
        }
        assertEquals(new ArrayList<String>(), shown);
    }

    /**
     * Long names in one-line titles and bars end in an ellipsis where they are cut: no word is broken at a line's end,
     * nor left on a line the view cannot show.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longNamesEndInAnEllipsisAndNoWordIsBroken() {
        String name = "Grandmother Edith Seventieth Birthday Party Orchard";
        Object[][] words = {{R.layout.activity_classify_common_detail, R.id.tv_top_bar_title, name},
                {R.layout.activity_classify_common_detail, R.id.tv_bottom_wide, context.getString(R.string.classify_find_fault_remove, name)}};
        List<String> found = new ArrayList<>();
        for (Object[] word : words) {
            View root = inflate((Integer) word[0]);
            TextView view = root.findViewById((Integer) word[1]);
            if (word[2] != null) {
                view.setText((String) word[2]);
            }
            for (View shown = view; shown != root; shown = (View) shown.getParent()) {
                shown.setVisibility(View.VISIBLE);
            }
            layOutAgain(root);
            android.text.Layout text = view.getLayout();
            CharSequence shown = view.getText();
            int last = Math.min(text.getLineCount(), view.getMaxLines()) - 1;
            boolean cut = text.getLineEnd(last) < shown.length() && text.getEllipsisCount(last) == 0;
            for (int line = 0; line < last; line++) {
                int end = text.getLineEnd(line);
                cut |= Character.isLetterOrDigit(shown.charAt(end - 1)) && Character.isLetterOrDigit(shown.charAt(end));
            }
            if (cut) {
                found.add(context.getResources().getResourceEntryName((Integer) word[1]) + ": " + shown);
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    /** The dialogs of a class's Remove (its intro and its result) show every line of a long message. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dialogMessagesShowAllTheirLines() {
        String message = context.getString(R.string.classify_find_fault_tips_content, "Grandmother Edith Seventieth Birthday Party Orchard");
        com.tencent.gallerymanager.ui.dialog.CommonDialog.show(context, "Find wrong photos", message, "Got it", null, 0, null, null, null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        List<String> cut = new ArrayList<>();
        linesCut(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), cut);
        com.tencent.gallerymanager.ui.dialog.FindFaultDialog.show(context, "Thanks", message, "OK", new ArrayList<>(), null, null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        linesCut(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), cut);
        assertEquals(new ArrayList<String>(), cut);
    }

    private static void linesCut(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getLayout() != null
                && ((TextView) view).getLayout().getHeight() > view.getHeight() - ((TextView) view).getTotalPaddingTop() - ((TextView) view).getTotalPaddingBottom()) {
            out.add(((TextView) view).getText() + " in " + view.getHeight() + " px");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            linesCut(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * A bottom sheet measures its content with at most the screen's height and first shows its lowest
     * 1920 - 1080 * 9 / 16 px (its own peek): the music trim sheet (Local music, a song's Edit) shows all of itself
     * there, Cancel and Confirm included, not a wave as tall as the screen.
     */
    @Test
    public void theMusicTrimSheetShowsItsConfirmWhereTheSheetFirstShows() {
        View sheet = LayoutInflater.from(context).inflate(R.layout.bottom_dialog_fragment_moment_music_edit, null);
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 1080, sheet.getMeasuredHeight());
        int confirm = sheet.findViewById(R.id.confirm_btn).getBottom();
        assertTrue("confirm's bottom at " + confirm + " px", confirm <= 1920 - 1080 * 9 / 16);
    }

    /** Screens where the code shows a tips bar, a news dot or a select mode's wide bottom action on demand. */
    private static final String[] SHOWN_ON_DEMAND = {"activity_classify_spanned_detail", "activity_classify_common_detail",
            "activity_classify_detail", "activity_face_cluster_detail", "activity_cloud_operation", "fragment_trans_queue",
            "activity_wallpaper_category", "fragment_screen_lock_select", "activity_cloud_album"};

    /** Those start hidden: no empty band for a tip nobody gave, no dot for no news, no button for no mode. */
    @Test
    public void tipsNewsDotsAndModeActionsStartHidden() throws Exception {
        List<String> shown = new ArrayList<>();
        for (String layout : SHOWN_ON_DEMAND) {
            shownOnDemand(inflate(R.layout.class.getField(layout).getInt(null)), layout, shown);
        }
        assertEquals(new ArrayList<String>(), shown);
    }

    private static void shownOnDemand(View view, String layout, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof com.tencent.gallerymanager.ui.view.AbsTipsView || id.endsWith("reddot") || id.equals("tv_bottom_wide")) {
            out.add(layout + "/" + id + " " + view.getWidth() + "x" + view.getHeight());
        }
        for (int i = 0; view instanceof ViewGroup && view.getClass().getName().startsWith("android") && i < ((ViewGroup) view).getChildCount(); i++) {
            shownOnDemand(((ViewGroup) view).getChildAt(i), layout, out);
        }
    }

    /**
     * The Albums tab's "Family and friends" row (ClassifyRelativeAdapter, a horizontal list): each cell a face wide,
     * its name a line tall, and the view the tab's tap switch waits for (the face, or the whole cell) in it.
     */
    @Test
    public void peopleRowCellsAreFacesWithNamesTheTabOpens() {
        int[][] cells = {{R.layout.holder_classify_relative_item, R.id.head_portrait_iv}, {R.layout.holder_classify_baby_item, R.id.classify_baby_item_layout},
                {R.layout.holder_classify_relative_qmq_item, R.id.relative_qmq_layout}, {R.layout.holder_classify_relative_all_item, R.id.relative_all_layout}};
        for (int[] cell : cells) {
            View root = inflate(cell[0]);
            TextView name = root.findViewById(R.id.name_tv);
            String said = context.getResources().getResourceEntryName(cell[0]) + " " + root.getWidth() + "x" + root.getHeight()
                    + ", name " + name.getHeight() + " px, tap " + root.findViewById(cell[1]);
            assertTrue(said, root.getWidth() < 1080 / 3 && name.getHeight() >= name.getLineHeight() && root.findViewById(cell[1]) != null);
        }
    }

    // ---- rows and bars as the code fills, sizes and moves them; controls and their words ----

    /**
     * As the code fills, sizes or moves them: the records a transfer history card adds lie one under another; a
     * rewards task row is as tall as the code counts its list's rows (crystal_task_item_height); a timeline's day
     * header keeps the date and its backup word on one row, the word at the row's end and sized by itself; the
     * cache clean title stays in its bar (the status bar's padding added) at both bottom margins the code animates;
     * the editor's no-template mark is part of the template list, which the code hides for the filters and stickers.
     */
    @Test
    public void rowsAndBarsKeepTheirPlacesAsTheCodeFillsSizesAndMovesThem() {
        List<String> found = new ArrayList<>();
        View card = inflate(R.layout.transferui_item_history_card);
        LinearLayout records = card.findViewById(R.id.layout_records);
        for (int i = 0; i < 2; i++) {
            records.addView(LayoutInflater.from(context).inflate(R.layout.transferui_item_history_record, records, false));
        }
        layOutAgain(card);
        if (records.getChildAt(1).getTop() < records.getChildAt(0).getBottom() || records.getChildAt(1).getRight() > 1080) {
            found.add("history record 2 at " + records.getChildAt(1).getLeft() + ", " + records.getChildAt(1).getTop());
        }
        View task = inflate(R.layout.holder_point_task_item);
        if (task.getHeight() != context.getResources().getDimensionPixelSize(R.dimen.crystal_task_item_height)) {
            found.add("task row " + task.getHeight() + " px");
        }
        View header = inflate(R.layout.photo_thumb_timeline_section_view);
        ((TextView) header.findViewById(R.id.date_text)).setText("2024-10-27");
        ((TextView) header.findViewById(R.id.tv_backup)).setText("Back up");
        layOutAgain(header);
        android.graphics.Rect date = box((ViewGroup) header, header.findViewById(R.id.date_text));
        android.graphics.Rect backup = box((ViewGroup) header, header.findViewById(R.id.tv_backup));
        if (backup.top >= date.bottom || backup.right < 1080 * 9 / 10 || backup.width() > 1080 / 3) {
            found.add("day header: date " + date + ", backup " + backup);
        }
        View clean = inflate(R.layout.activity_album_cache_clean);
        View bar = clean.findViewById(R.id.rl_title);
        TextView title = clean.findViewById(R.id.tv_cache_true_title);
        title.setText(R.string.doing_clean);
        bar.setPadding(0, 72, 0, 0);
        bar.getLayoutParams().height += 72;
        for (int margin : new int[]{-com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CleanLayoutDimens.easeDp(65),
                com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CleanLayoutDimens.easeDp(20)}) {
            ((android.widget.RelativeLayout.LayoutParams) title.getLayoutParams()).bottomMargin = margin;
            title.requestLayout();
            layOutAgain(clean);
            if (title.getTop() < 72 || title.getBottom() > bar.getHeight() || title.getHeight() < title.getLineHeight()) {
                found.add("cache clean title at margin " + margin + ": " + title.getTop() + "-" + title.getBottom() + " in a bar of " + bar.getHeight());
            }
        }
        View editor = inflate(R.layout.fragment_photo_template_edit);
        View mark = editor.findViewById(R.id.img_mask);
        while (mark != null && mark.getId() != R.id.ly_template_list) {
            mark = mark.getParent() instanceof View ? (View) mark.getParent() : null;
        }
        if (mark == null) {
            found.add("editor's img_mask outside the template list");
        }
        assertEquals(new ArrayList<String>(), found);
    }

    private static android.graphics.Rect box(ViewGroup row, View view) {
        android.graphics.Rect box = new android.graphics.Rect();
        view.getDrawingRect(box);
        row.offsetDescendantRectToMyCoords(view, box);
        return box;
    }

    /**
     * Controls the code listens to that have no word of their own show a placeholder picture carrying one, not a
     * bare shape, at about its own size (the year report pages' next control also stays whole on the page when the
     * pages' bounce lowers it 20dp; the big event page's change of photos); the slimming
     * card's "Clean up all" reads (3:1 at least) against what is drawn behind it once the code has put the card
     * background on its frame.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void controlsWithoutAWordOfTheirOwnCarryOneAndReadAgainstTheirBackground() {
        int[][] controls = {{R.layout.activity_wall_paper_cut, R.id.iv_complete}, {R.layout.activity_my_wallpaper_v2, R.id.iv_upload_wallpaper},
                {R.layout.activity_my_wallpaper_v2, R.id.iv_frequency}, {R.layout.new_tips_view, R.id.new_tips_loading_right_close},
                {R.layout.activity_recent_delete, R.id.iv_cloud_operation}, {R.layout.activity_year_report, R.id.year_report_music_switch},
                {R.layout.page_year_report_back_cover, R.id.iv_page_year_report_change}, {R.layout.activity_album_cache_clean, R.id.iv_clean_back_btn},
                {R.layout.page_year_face, R.id.iv_year_page_down}, {R.layout.page_year_face2, R.id.iv_year_page_down}, {R.layout.page_year_face3, R.id.iv_year_page_down},
                {R.layout.page_year_report_big_event, R.id.iv_year_page_down}, {R.layout.page_year_report_travel, R.id.iv_year_page_down},
                {R.layout.page_year_report_big_event, R.id.iv_page_year_report_change_photo}};
        List<String> found = new ArrayList<>();
        for (int[] control : controls) {
            View view = inflate(control[0]).findViewById(control[1]);
            android.graphics.drawable.Drawable shown = view instanceof ImageView && ((ImageView) view).getDrawable() != null
                    ? ((ImageView) view).getDrawable() : view.getBackground();
            if (shown == null || !(shown.getCurrent() instanceof android.graphics.drawable.BitmapDrawable)
                    || view.getWidth() > 2 * shown.getIntrinsicWidth() || control[1] == R.id.iv_year_page_down
                    && view.getBottom() + Math.round(20 * context.getResources().getDisplayMetrics().density) > ((View) view.getParent()).getHeight()) {
                found.add(context.getResources().getResourceEntryName(control[0]) + "/" + context.getResources().getResourceEntryName(control[1]));
            }
        }
        View entry = inflate(R.layout.holder_cleanup_entry);
        entry.findViewById(R.id.round_layout).setBackgroundResource(R.drawable.story_card_background);
        TextView word = entry.findViewById(R.id.tv_clean_onekey);
        word.setText(R.string.album_slim_onekey_clean);
        layOutAgain(entry);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(entry.getWidth(), entry.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        entry.draw(new android.graphics.Canvas(drawn));
        android.graphics.Rect at = box((ViewGroup) entry, word);
        int behind = drawn.getPixel(at.left + 2, at.top + 2);
        if (contrast(behind, word.getCurrentTextColor()) < 3) {
            found.add("holder_cleanup_entry/tv_clean_onekey: " + Integer.toHexString(word.getCurrentTextColor()) + " on " + Integer.toHexString(behind));
        }
        assertEquals(new ArrayList<String>(), found);
    }

    private static double contrast(int a, int b) {
        double la = luminance(a);
        double lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int color) {
        double sum = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            double c = ((color >> (16 - 8 * i)) & 0xff) / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    // ---- end of rows and bars as the code fills, sizes and moves them ----

    /**
     * Rows the person page's adapter forces to a fixed height (its header, its groups' headers), and the
     * people pages' person cells (FaceClusterAdapter: a column's width, 59dp taller): the texts the
     * holders fill lie inside the row, a line tall, not under views stacked above them; the images shown have room.
     */
    @Test
    public void fixedHeightRowsKeepTheirTextsInside() {
        int cell = 1080 / 3;
        int[][] rows = {{R.layout.holder_face_cluster_detail_header_view, 1080, context.getResources().getDimensionPixelSize(R.dimen.cloud_album_detail_header_height)},
                {R.layout.holder_face_cluster_section_view, 1080, context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_sticker_height)},
                {R.layout.holder_face_cluster_album_item_view, cell, cell + Math.round(59 * context.getResources().getDisplayMetrics().density)}};
        List<String> found = new ArrayList<>();
        for (int[] row : rows) {
            FrameLayout window = new FrameLayout(context);
            View root = LayoutInflater.from(context).inflate(row[0], window, false);
            int width = row[1];
            int height = row[2];
            window.addView(root, new FrameLayout.LayoutParams(width, height));
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, width, height);
            textsOutside((ViewGroup) root, root, context.getResources().getResourceEntryName(row[0]), found);
        }
        assertEquals(new ArrayList<String>(), found);
    }

    private static void textsOutside(ViewGroup row, View view, String layout, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getId() > 0) {
            android.graphics.Rect box = new android.graphics.Rect();
            view.getDrawingRect(box);
            row.offsetDescendantRectToMyCoords(view, box);
            if (box.top < 0 || box.bottom > row.getHeight() || box.right > row.getWidth()
                    || view.getHeight() < ((TextView) view).getLineHeight()) {
                out.add(layout + "/" + view.getResources().getResourceEntryName(view.getId()) + " at " + box);
            }
        }
        if (view instanceof ImageView && view.getId() > 0 && (view.getWidth() < 24 || view.getHeight() < 24)) {
            out.add(layout + "/" + view.getResources().getResourceEntryName(view.getId()) + " at " + view.getWidth() + "x" + view.getHeight());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            textsOutside(row, ((ViewGroup) view).getChildAt(i), layout, out);
        }
    }

    /**
     * The More menus, popups sized by their content (every item shown, as some page shows it): just their items,
     * each a row a line tall with its word, all on the phone's screen below its title bar.
     */
    @Test
    public void moreMenusHoldJustTheirItemsEachARowWithItsWord() {
        int[] menus = {R.layout.layout_album_detail_popup_menu, R.layout.layout_baby_album_menu, R.layout.layout_classify_common_menu};
        List<String> found = new ArrayList<>();
        for (int menu : menus) {
            View root = LayoutInflater.from(context).inflate(menu, null);
            showAll(root);
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            menuItems(root, root, context.getResources().getResourceEntryName(menu), found);
        }
        assertEquals(new ArrayList<String>(), found);
    }

    private static void showAll(View view) {
        view.setVisibility(View.VISIBLE);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            showAll(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Each view but the groups of android's own and a news dot is an item: a word a line tall, the menu within the screen. */
    private static void menuItems(View menu, View view, String layout, List<String> out) {
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "?";
        if (view instanceof ViewGroup && view.getClass().getName().startsWith("android.")) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                menuItems(menu, ((ViewGroup) view).getChildAt(i), layout, out);
            }
        } else if (!id.endsWith("reddot") && (!(view instanceof TextView) || ((TextView) view).getText().length() == 0
                || view.getHeight() < ((TextView) view).getLineHeight() || menu.getHeight() > 1920 - 144)) {
            out.add(layout + "/" + id + " " + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        }
    }

    /** A word, an image, or a background no wider than twice its own size (an icon, not a stretched shape). */
    private static boolean showsWordOrIcon(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view.getBackground() != null && view.getBackground().getIntrinsicWidth() > 0
                && view.getWidth() <= 2 * view.getBackground().getIntrinsicWidth()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsWordOrIcon(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    // ---- the photo picker's close and back ----

    /**
     * Pictures the code puts on a control that has no word of its own show whole and can be read: a placeholder at
     * least 24dp high, as the pills are, not a sliver (the photo picker's close, and its back inside a folder, which
     * SelectCloudPhotoActivity swaps: title_icon_close_b, title_icon_back_w).
     */
    @Test
    public void picturesTheCodePutsOnWordlessControlsShowWholeAtAReadableSize() {
        int[][] controls = {{R.layout.activity_selectphoto, R.id.iv_close_editor, R.mipmap.title_icon_close_b, R.mipmap.title_icon_back_w}};
        int readable = Math.round(24 * context.getResources().getDisplayMetrics().density);
        List<String> found = new ArrayList<>();
        for (int[] control : controls) {
            View root = inflate(control[0]);
            ImageView view = root.findViewById(control[1]);
            for (int i = 2; i < control.length; i++) {
                view.setImageResource(control[i]);
                layOutAgain(root);
                android.graphics.drawable.Drawable shown = view.getDrawable();
                if (!(shown instanceof android.graphics.drawable.BitmapDrawable) || shown.getIntrinsicHeight() < readable
                        || view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() < shown.getIntrinsicWidth()
                        || view.getHeight() < shown.getIntrinsicHeight()) {
                    found.add(context.getResources().getResourceEntryName(control[1]) + " with " + context.getResources().getResourceEntryName(control[i])
                            + ": " + shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight() + " in " + view.getWidth() + "x" + view.getHeight());
                }
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    // ---- end of the photo picker's close and back ----

    // ---- the idol meme page's header and caption rows, Add idol's picture area) ----

    /**
     * The idol meme page's rows at the size MemeAdapter gives them (the header 111dp and the caption and loading rows
     * 60dp, a row wide; a meme cell a column wide, 328 px on the phone, and 40dp taller): every view the holders look
     * up lies inside (the header's picture and its words, "Make a meme to add 10 popularity", a meme's picture, the
     * loading dots), and the caption row, whose holder binds nothing, shows its word. Add idol's picture area, a tap
     * target with no word until a GIF is chosen (and again once one is added: the code sets mipmap shade), shows a
     * placeholder picture carrying one, drawn at about its own size.
     */
    @Test
    public void idolMemeRowsFitTheirHeightsAndAddIdolsPictureAreaCarriesItsWord() {
        int dp = Math.round(context.getResources().getDisplayMetrics().density);
        int cell = (1080 - 10 * dp * 2 - context.getResources().getDimensionPixelSize(R.dimen.wallpaper_image_spacing) * 3 * 2) / 3;
        int[][] rows = {{R.layout.holder_idol_meme_header, 1080, 111 * dp}, {R.layout.holder_idol_meme_section, 1080, 60 * dp},
                {R.layout.holder_idol_meme_item, cell, cell + 40 * dp}, {R.layout.holder_idol_meme_loading, 1080, 60 * dp}};
        List<String> found = new ArrayList<>();
        for (int[] row : rows) {
            FrameLayout window = new FrameLayout(context);
            View root = LayoutInflater.from(context).inflate(row[0], window, false);
            window.addView(root, new FrameLayout.LayoutParams(row[1], row[2]));
            if (row[0] == R.layout.holder_idol_meme_header) {
                ((TextView) root.findViewById(R.id.textView)).setText(android.text.Html.fromHtml(context.getString(R.string.make_meme_add_10_popular)));
            }
            window.measure(View.MeasureSpec.makeMeasureSpec(row[1], View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(row[2], View.MeasureSpec.EXACTLY));
            window.layout(0, 0, row[1], row[2]);
            String layout = context.getResources().getResourceEntryName(row[0]);
            textsOutside((ViewGroup) root, root, layout, found);
            viewsOutside((ViewGroup) root, root, layout, found);
            if (row[0] != R.layout.holder_idol_meme_item && row[0] != R.layout.holder_idol_meme_loading && !showsAWordNotOnAButton(root)) {
                found.add(layout + " shows no word");
            }
        }
        ImageView picture = inflate(R.layout.activity_add_idol).findViewById(R.id.iv_preview);
        float[] matrix = new float[9];
        picture.getImageMatrix().getValues(matrix);
        if (picture.getDrawable() == null || matrix[android.graphics.Matrix.MSCALE_X] > 2) {
            found.add("activity_add_idol/iv_preview shows " + picture.getDrawable() + " scaled " + matrix[android.graphics.Matrix.MSCALE_X]);
        }
        // A pill with a word is wider than the bare square it replaces.
        for (android.graphics.drawable.Drawable shown : new android.graphics.drawable.Drawable[]{picture.getDrawable(), context.getDrawable(R.mipmap.shade)}) {
            if (!(shown instanceof android.graphics.drawable.BitmapDrawable) || shown.getIntrinsicWidth() < 48 * dp) {
                found.add("activity_add_idol/iv_preview placeholder " + shown + (shown == null ? "" : " " + shown.getIntrinsicWidth() + " px wide"));
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    /** Each view with an id lies wholly inside the row (a meme cell's picture and the loading dots). */
    private static void viewsOutside(ViewGroup row, View view, String layout, List<String> out) {
        if (view != row && view.getId() > 0 && view.getVisibility() == View.VISIBLE) {
            android.graphics.Rect box = box(row, view);
            if (box.top < 0 || box.left < 0 || box.bottom > row.getHeight() || box.right > row.getWidth()) {
                out.add(layout + "/" + view.getResources().getResourceEntryName(view.getId()) + " at " + box + " outside " + row.getWidth() + "x" + row.getHeight());
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            viewsOutside(row, ((ViewGroup) view).getChildAt(i), layout, out);
        }
    }

    // ---- end of idol meme rows, Add idol's picture area ----

    // ---- words in the rows the code colours, the points figure's word, the wrong-photo mark;
    // the GIF save page's whole GIF ----

    /**
     * The wallpaper frequency dialog, as My wallpapers opens it: each word the code colours lies in the row it colours
     * with it, a line tall and readable (3:1) on the row the code marked chosen or not. The Me tab's points figure, once
     * the code shows it, has a word on its line; the mark the code shows on a photo picked as wrong shows a picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wordsTheCodeColoursLieInTheirRowsAndFiguresAndMarksItShowsCarryAWord() {
        List<String> found = new ArrayList<>();
        new com.tencent.gallerymanager.ui.dialog.Base.DialogManager.DialogBuilder(context, AppCompatActivity.class)
                .setNegativeButton(R.string.confirm, null).createDialog(30).show();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        int[][] rows = {{R.id.ry_select_left, R.id.tv_left, R.id.tv_left_tip}, {R.id.ry_select_right, R.id.tv_right, R.id.tv_right_tip}};
        for (int[] row : rows) {
            ViewGroup group = dialog.findViewById(row[0]);
            android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(Math.max(1, group.getWidth()), Math.max(1, group.getHeight()),
                    android.graphics.Bitmap.Config.ARGB_8888);
            group.draw(new android.graphics.Canvas(drawn));
            for (int i = 1; i < row.length; i++) {
                TextView word = dialog.findViewById(row[i]);
                View up = word;
                while (up != null && up != group) {
                    up = up.getParent() instanceof View ? (View) up.getParent() : null;
                }
                if (up == null || word.getText().length() == 0 || word.getHeight() < word.getLineHeight()
                        || contrast(drawn.getPixel(1, 1), word.getCurrentTextColor()) < 3) {
                    found.add(context.getResources().getResourceEntryName(row[i]) + " '" + word.getText() + "' "
                            + (up == null ? "outside its row" : "on " + Integer.toHexString(drawn.getPixel(1, 1))));
                }
            }
        }
        View more = inflate(R.layout.fragment_new_more);
        TextView score = more.findViewById(R.id.crystal_score_tv);
        score.setVisibility(View.VISIBLE);
        score.setText("0");
        layOutAgain(more);
        ViewGroup line = (ViewGroup) score.getParent();
        boolean worded = false;
        for (int i = 0; i < line.getChildCount(); i++) {
            View child = line.getChildAt(i);
            worded |= child != score && child instanceof TextView && ((TextView) child).getText().length() > 0 && child.getVisibility() == View.VISIBLE
                    && child.getBottom() > score.getTop() && child.getTop() < score.getBottom();
        }
        if (!worded) {
            found.add("fragment_new_more/crystal_score_tv has no word on its line");
        }
        for (int cell : new int[]{R.layout.holder_classify_common_item_view, R.layout.holder_face_cluster_detail_item}) {
            View root = inflate(cell);
            View mark = root.findViewById(R.id.rel_photo_thumb_fault);
            mark.setVisibility(View.VISIBLE);
            if (!showsWordOrIcon(mark)) {
                found.add(context.getResources().getResourceEntryName(cell) + "/rel_photo_thumb_fault shows nothing");
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    /**
     * The GIF save and share page: the code crops the GIF, square (320x320, with its watermark at the top right), to the
     * preview's shape; the preview is square and wide, so the GIF shows whole.
     */
    @Test
    public void theGifSavePageShowsTheSquareGifWhole() {
        View preview = inflate(R.layout.activity_gif_save_share).findViewById(R.id.iv_gif_save_share_image);
        assertTrue(preview.getWidth() + "x" + preview.getHeight(), preview.getWidth() == preview.getHeight() && preview.getWidth() >= 1080 * 3 / 4);
    }

    // ---- end of words in coloured rows, the points figure, the wrong-photo mark, the whole GIF ----

    // ---- the cache header's figures, Best photos' and About's title bars, slimming rows after a clean ----

    /**
     * As the code fills, moves and reuses them: a page's back and a word (its title) share one bar with the content
     * below it (Best photos with the title its code sets, About); the cache header's size and tip are centred in the
     * header, its background fills it, at the size's top margins the code animates (88 eased dp in a 240 header, 200
     * in the full-height one); a slimming row bound again after its done animation cleared the row's background reads
     * (3:1 at least) on the page's background.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void barsHeadersAndReboundRowsShowAsTheCodeLeavesThem() {
        List<String> found = new ArrayList<>();
        int[][] bars = {{R.layout.activity_best_choice, R.id.main_title_back_btn, R.id.best_choice_fragment},
                {R.layout.layout_about, R.id.about_select_title_back, R.id.about_version_text}};
        for (int[] bar : bars) {
            View page = inflate(bar[0]);
            if (bar[0] == R.layout.activity_best_choice) {
                ((TextView) page.findViewById(R.id.main_title_tv)).setText(R.string.routes_best_choice_title);
                layOutAgain(page);
            }
            android.graphics.Rect back = box((ViewGroup) page, page.findViewById(bar[1]));
            android.graphics.Rect content = box((ViewGroup) page, page.findViewById(bar[2]));
            if (!wordOnRow((ViewGroup) page, page, page.findViewById(bar[1]), back) || content.top < back.bottom) {
                found.add(context.getResources().getResourceEntryName(bar[0]) + ": back " + back + ", content " + content);
            }
        }
        View clean = inflate(R.layout.activity_album_cache_clean);
        com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.CleanTitleView title =
                new com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.CleanTitleView(clean.findViewById(R.id.rl_title), context, 72);
        View header = title.getRootView();
        FrameLayout holder = new FrameLayout(context);
        holder.addView(header);
        title.getSizeText().setText("26.9");
        title.getUnitText().setText("MB");
        title.getTipText().setText(R.string.album_cache_scan_finish);
        int[][] moves = {{88, com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CleanLayoutDimens.easeDp(240)}, {200, 1920}};
        for (int[] move : moves) {
            ((android.widget.RelativeLayout.LayoutParams) title.getSizeText().getLayoutParams()).topMargin =
                    com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CleanLayoutDimens.easeDp(move[0]);
            header.setLayoutParams(new FrameLayout.LayoutParams(1080, move[1]));
            holder.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(move[1], View.MeasureSpec.EXACTLY));
            holder.layout(0, 0, 1080, move[1]);
            View background = header.findViewById(R.id.is_clean_background);
            for (TextView figure : new TextView[]{title.getSizeText(), title.getTipText()}) {
                android.graphics.Rect at = box((ViewGroup) header, figure);
                float middle = at.left + figure.getTotalPaddingLeft() + (figure.getLayout().getLineLeft(0) + figure.getLayout().getLineRight(0)) / 2;
                if (Math.abs(middle - 540) > 1080 / 20 || at.bottom > move[1] || background.getWidth() < 1080 || background.getHeight() < move[1]) {
                    found.add("cache header at " + move[0] + " dp: '" + figure.getText() + "' centred at " + middle + " in " + at
                            + ", background " + background.getWidth() + "x" + background.getHeight());
                }
            }
        }
        int page = ((android.graphics.drawable.ColorDrawable) inflate(R.layout.activity_album_slimming).findViewById(R.id.background).getBackground()).getColor();
        View row = inflate(R.layout.holder_cleanup_entry);
        com.tencent.gallerymanager.ui.holder.CleanupEntryHolder entry = new com.tencent.gallerymanager.ui.holder.CleanupEntryHolder(row, null);
        entry.bindData(new com.tencent.gallerymanager.model.FileEntry(0, "Screenshots", "2 screenshots can be cleaned",
                context.getString(R.string.album_slim_onekey_clean), new com.tencent.gallerymanager.model.ImageGroup(2, 6000)), null);
        layOutAgain(row);
        boolean[] done = new boolean[1];
        entry.showDoneAnimation(300, () -> done[0] = true);
        for (int i = 0; i < 40 && !done[0]; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            layOutAgain(row);
        }
        entry.bindData(new com.tencent.gallerymanager.model.FileEntry(1, "Similar photos", "1 similar photos can be cleaned",
                context.getString(R.string.album_slim_onekey_clean), new com.tencent.gallerymanager.model.ImageGroup(1, 3000)), null);
        layOutAgain(row);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(row.getWidth(), Math.max(1, row.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        drawn.eraseColor(page);
        row.draw(new android.graphics.Canvas(drawn));
        for (int id : new int[]{R.id.tv_main_title, R.id.tv_sub_title, R.id.tv_cleanup_space, R.id.tv_clean_onekey}) {
            TextView word = row.findViewById(id);
            android.graphics.Rect at = box((ViewGroup) row, word);
            int behind = at.top + 2 < drawn.getHeight() ? drawn.getPixel(at.left + 2, at.top + 2) : page;
            if (!done[0] || contrast(behind, word.getCurrentTextColor()) < 3) {
                found.add("slimming row after its done animation (" + done[0] + "): " + context.getResources().getResourceEntryName(id)
                        + " " + Integer.toHexString(word.getCurrentTextColor()) + " on " + Integer.toHexString(behind));
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    /** Some view showing a word, not the back itself, lies right of the back on its row. */
    private static boolean wordOnRow(ViewGroup page, View view, View back, android.graphics.Rect row) {
        if (view != back && view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            android.graphics.Rect at = box(page, view);
            if (at.left >= row.right && at.top < row.bottom && at.bottom > row.top) {
                return true;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (wordOnRow(page, ((ViewGroup) view).getChildAt(i), back, row)) {
                return true;
            }
        }
        return false;
    }

    // ---- end of the cache header's figures, title bars, slimming rows after a clean ----

    // ---- controls without a word of their own, in every layout and as the code sets them ----

    /**
     * Every control of the app's own layouts whose name says it goes back, closes, clears, cancels or opens more
     * (an ImageView or ImageButton by its picture, an empty view by its background), and each placeholder the code
     * puts on such a control, shows a picture carrying its word (not a bare shape), whole and unshrunk at the size the
     * layout gives it. A view named for backing up or a background is no such control, nor is a news dot or "new" mark.
     */
    @Test
    public void backCloseAndMoreControlsShowTheirWordWhole() throws Exception {
        List<String> found = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            if (!new java.io.File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                continue;
            }
            FrameLayout window = new FrameLayout(context);
            try {
                LayoutInflater.from(context).inflate(field.getInt(null), window, true);
            } catch (RuntimeException e) {
                continue; // a few layouts inflate only inside their own screen (LayoutViewTypesTest names them)
            }
            try {
                showAll(window);
                layOutAgain(window.getChildAt(0));
            } catch (RuntimeException e) {
                continue; // a stub of a merge layout, a calendar or a list that shows only with its screen's data
            }
            wordlessControls(window, field.getName(), found);
        }
        int[][] setByCode = {{R.layout.activity_more_setting, R.id.main_title_back_btn, R.drawable.btn_title_back},
                {R.layout.epvip_layout_vip_center_page, R.id.vip_center_page_return, R.drawable.vip_page_return},
                {R.layout.epvip_layout_vip_center_page, R.id.vip_center_page_info, R.drawable.vip_page_more},
                {R.layout.activity_all_gif_shoot, R.id.main_title_back_btn, R.drawable.btn_title_close_b},
                {R.layout.tab_title_photo, R.id.main_head_tips_close, R.drawable.main_tips_close},
                {R.layout.tab_title_photo, R.id.main_head_tips_close, R.drawable.main_tips_close_blue}};
        for (int[] control : setByCode) {
            View root = inflate(control[0]);
            ((ImageView) root.findViewById(control[1])).setImageResource(control[2]);
            layOutAgain(root);
            wordlessControl(root.findViewById(control[1]), context.getResources().getResourceEntryName(control[0]) + " (set by the code)", found);
        }
        assertEquals(new ArrayList<String>(), found);
    }

    private static void wordlessControls(View view, String layout, List<String> out) {
        wordlessControl(view, layout, out);
        for (int i = 0; view instanceof ViewGroup && view.getClass().getName().startsWith("android") && i < ((ViewGroup) view).getChildCount(); i++) {
            wordlessControls(((ViewGroup) view).getChildAt(i), layout, out);
        }
    }

    private static void wordlessControl(View view, String layout, List<String> out) {
        if (view.getId() >>> 24 != 0x7f || !view.getResources().getResourceEntryName(view.getId()).replace("back_up", "backup")
                .replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase().matches("(.*_)?(back|close|clear|cancel|more|return)(_.*)?")
                || view.getResources().getResourceEntryName(view.getId()).matches(".*(dot|_new)")) {
            return;
        }
        boolean picture = view instanceof ImageView;
        android.graphics.drawable.Drawable shown = picture ? ((ImageView) view).getDrawable()
                : view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0 || view instanceof TextView ? null : view.getBackground();
        if (shown == null) {
            return; // a word of its own, or a picture the code sets
        }
        android.graphics.RectF drawn = new android.graphics.RectF(0, 0, shown.getIntrinsicWidth(), shown.getIntrinsicHeight());
        if (picture) {
            ((ImageView) view).getImageMatrix().mapRect(drawn);
            drawn.offset(view.getPaddingLeft(), view.getPaddingTop());
        } else {
            drawn.offset((view.getWidth() - drawn.width()) / 2, (view.getHeight() - drawn.height()) / 2);
        }
        if (!(shown.getCurrent() instanceof android.graphics.drawable.BitmapDrawable) || drawn.width() < shown.getIntrinsicWidth() * 0.95f
                || drawn.left < -0.5f || drawn.top < -0.5f || drawn.right > view.getWidth() + 0.5f || drawn.bottom > view.getHeight() + 0.5f) {
            out.add(layout + "/" + view.getResources().getResourceEntryName(view.getId()) + " " + view.getWidth() + "x" + view.getHeight()
                    + " shows " + shown.getCurrent().getClass().getSimpleName() + " at " + drawn.toShortString());
        }
    }

    // ---- end of controls without a word of their own ----

    // ---- pictures the code sets on controls with no word of their own carry their word ----

    /**
     * A picture the code sets on a control with no word of its own is a pill carrying its word, not a bare square:
     * a bitmap at least 24dp high of more than one colour, whole and unshrunk in the view as the code makes it (the
     * Make video editor's close, a 35dp square MomentEditFragment adds, centred; the new feed page's add cell, which
     * AddPhotoAdapter makes a third of the row, centre-inside; the search box's clear and keyboard; the cleanup
     * pickers' fold control, Show and Hide; the Moments face sheet's close and a shared album page's
     * invite control beside the members (FeedHeadAdapter shows and taps it), by the layout's own picture). A shared
     * album's member row lies on one row inside its margins, the red mark the code sets on its remove control beside
     * that control's word.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesTheCodeSetsOnWordlessControlsCarryTheirWord() {
        int dp35 = Math.round(35 * context.getResources().getDisplayMetrics().density);
        ImageView close = new ImageView(context);
        close.setId(R.id.iv_close);
        close.setScaleType(ImageView.ScaleType.CENTER);
        new FrameLayout(context).addView(close, new FrameLayout.LayoutParams(dp35, dp35));
        View cell = inflate(R.layout.item_share_feed_img);
        cell.setLayoutParams(new FrameLayout.LayoutParams(310, 310));
        ((ImageView) cell.findViewById(R.id.iv_content)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        View[] roots = {close, cell, inflate(R.layout.layout_local_search_edit_text), inflate(R.layout.holder_clean_useless_photot_section_view),
                inflate(R.layout.moment_face_bottom_dialog_fragment), inflate(R.layout.item_feed_head)};
        int[][] controls = {{R.id.iv_close, R.mipmap.title_icon_back_round_grap_bg}, {R.id.iv_content, R.mipmap.icon_album_add},
                {R.id.iv_search_clear, R.mipmap.login_btn_close_pre, R.mipmap.icon_keyboard},
                {R.id.section_expand_iv, R.mipmap.title_icon_down, R.mipmap.title_icon_up}, {R.id.layout_hide, 0}, {R.id.tv_create_user, 0}};
        List<String> found = new ArrayList<>();
        for (int c = 0; c < controls.length; c++) {
            ImageView view = roots[c].findViewById(controls[c][0]);
            for (int i = 1; i < controls[c].length; i++) {
                if (controls[c][i] != 0) {
                    view.setImageResource(controls[c][i]);
                }
                layOutAgain(roots[c]);
                android.graphics.drawable.Drawable shown = view.getDrawable();
                android.graphics.RectF drawn = new android.graphics.RectF(0, 0, shown.getIntrinsicWidth(), shown.getIntrinsicHeight());
                view.getImageMatrix().mapRect(drawn);
                drawn.offset(view.getPaddingLeft(), view.getPaddingTop());
                java.util.Set<Integer> colours = new java.util.HashSet<>();
                android.graphics.Bitmap bitmap = shown instanceof android.graphics.drawable.BitmapDrawable
                        ? ((android.graphics.drawable.BitmapDrawable) shown).getBitmap() : null;
                for (int x = 0; bitmap != null && x < bitmap.getWidth(); x++) {
                    for (int y = 0; y < bitmap.getHeight(); y++) {
                        colours.add(bitmap.getPixel(x, y) >>> 24 == 0xff ? bitmap.getPixel(x, y) : 0);
                    }
                }
                colours.remove(0);
                if (colours.size() < 2 || shown.getIntrinsicHeight() < Math.round(24 * context.getResources().getDisplayMetrics().density)
                        || drawn.width() < shown.getIntrinsicWidth() * 0.95f || drawn.left < -0.5f || drawn.top < -0.5f
                        || drawn.right > view.getWidth() + 0.5f || drawn.bottom > view.getHeight() + 0.5f) {
                    found.add(context.getResources().getResourceEntryName(controls[c][i] != 0 ? controls[c][i] : controls[c][0]) + " " + shown.getIntrinsicWidth() + "x"
                            + shown.getIntrinsicHeight() + ", " + colours.size() + " colours, at " + drawn.toShortString() + " in "
                            + view.getWidth() + "x" + view.getHeight());
                }
            }
        }
        View member = inflate(R.layout.item_share_album_member);
        TextView remove = member.findViewById(R.id.tv_tips);
        ((TextView) member.findViewById(R.id.tv_name)).setText("Friend Ale...");
        android.graphics.drawable.Drawable mark = context.getDrawable(R.mipmap.icon_box_photo_delete);
        mark.setBounds(0, 0, 66, 66);
        remove.setCompoundDrawables(mark, null, null, null);
        layOutAgain(member);
        android.graphics.Rect icon = box((ViewGroup) member, member.findViewById(R.id.iv_icon));
        android.graphics.Rect name = box((ViewGroup) member, member.findViewById(R.id.tv_name));
        android.graphics.Rect tips = box((ViewGroup) member, remove);
        if (remove.getText().length() + (remove.getHint() == null ? 0 : remove.getHint().length()) == 0 || icon.left == 0
                || name.left < icon.right || name.top >= icon.bottom || tips.left < name.right || tips.top >= icon.bottom || tips.right > 1080) {
            found.add("share album member row: picture " + icon + ", name " + name + ", remove " + tips + " '" + remove.getHint() + "'");
        }
        assertEquals(new ArrayList<String>(), found);
    }

    // ---- end of pictures the code sets on controls with no word ----

    // ---- Add idol's result popup ----

    /**
     * Add idol's result popup at the size AddIdolActivity.showResultPopup gives it (add_idol_popup_width x _height):
     * the two lines the code sets after an add (added, waiting for review; or failed, try later) lie inside, each
     * shown whole.
     */
    @Test
    public void addIdolsResultPopupShowsTheTwoLinesTheCodeSets() {
        int width = context.getResources().getDimensionPixelSize(R.dimen.add_idol_popup_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.add_idol_popup_height);
        int[][] lines = {{R.string.account_add_success_tips, R.string.add_ok_wait_check}, {R.string.add_fail, R.string.retry_later}};
        List<String> found = new ArrayList<>();
        for (int[] words : lines) {
            FrameLayout window = new FrameLayout(context);
            View root = LayoutInflater.from(context).inflate(R.layout.add_idol_popup, null);
            window.addView(root, new FrameLayout.LayoutParams(width, height));
            ((TextView) root.findViewById(R.id.tv_main)).setText(words[0]);
            ((TextView) root.findViewById(R.id.tv_sub)).setText(words[1]);
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, width, height);
            textsOutside((ViewGroup) root, root, "add_idol_popup", found);
            for (int id : new int[]{R.id.tv_main, R.id.tv_sub}) {
                TextView line = root.findViewById(id);
                android.text.Layout text = line.getLayout();
                if (text == null || text.getEllipsisCount(text.getLineCount() - 1) > 0 || line.getHeight() < text.getHeight()) {
                    found.add("add_idol_popup/" + context.getResources().getResourceEntryName(id) + " '" + line.getText() + "' not whole in " + line.getWidth() + "x" + line.getHeight());
                }
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    // ---- end of Add idol's result popup ----

    // ---- words on the page's own colour, result words and empty notes where they show, intro pages ----

    /**
     * As the code leaves these pages: slimming's words on the page's blue (Deep clean, the result word) read on it (3:1),
     * its list's Deep clean row is a card, as the other rows, and the cache page's deep clean sizes read on their card,
     * and the light result's word ("Your album is lighter now") lies clear of the one row the list keeps then; Recently
     * deleted's empty note has its picture and word centred, the picture no wider than half the page; a family space intro
     * page (as its ViewPager sizes it) shows its picture centred and sized for the page, the caption centred below it, within
     * margins; All cloud photos' "selected/total" count, which the code fills outside select mode too, is out of sight; the
     * Albums tab with nothing to sort (the entries row hidden, the loading mark shown, at the tab's height above the 56dp
     * tab bar) keeps its note below the row's room, clear of the loading mark.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wordsNotesAndIntroPagesShowWhereAndAsTheCodeShowsThem() {
        List<String> found = new ArrayList<>();
        View slim = inflate(R.layout.activity_album_slimming);
        int blue = ((android.graphics.drawable.ColorDrawable) slim.findViewById(R.id.background).getBackground()).getColor();
        androidx.recyclerview.widget.RecyclerView entries = slim.findViewById(R.id.rv_slim_entry);
        entries.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context));
        com.tencent.gallerymanager.ui.adapter.CleanupEntryAdapter adapter = new com.tencent.gallerymanager.ui.adapter.CleanupEntryAdapter(null);
        ArrayList<com.tencent.gallerymanager.model.FileEntry> rows = new ArrayList<>();
        rows.add(new com.tencent.gallerymanager.model.FileEntry(1, "Screenshots", "1 screenshots can be cleaned",
                context.getString(R.string.album_slim_onekey_clean), new com.tencent.gallerymanager.model.ImageGroup(2, 3000)));
        adapter.setItems(rows);
        entries.setAdapter(adapter);
        TextView light = slim.findViewById(R.id.tv_slimming_done);
        light.setVisibility(View.VISIBLE);
        light.setText(R.string.album_slim_light);
        layOutAgain(slim);
        // The row as a category's photos fill it: its strip of thumbnails shown.
        entries.getChildAt(0).findViewById(R.id.ll_clean_entry_thumb).setVisibility(View.VISIBLE);
        layOutAgain(slim);
        android.graphics.Rect row = box((ViewGroup) slim, entries.getChildAt(0));
        android.graphics.Rect word = box((ViewGroup) slim, light);
        if (android.graphics.Rect.intersects(row, word) || word.bottom > 1920) {
            found.add("slimming's light result word at " + word + ", the list's row at " + row);
        }
        for (int id : new int[]{R.id.tv_slim_deep, R.id.tv_slimming_done}) {
            TextView on = slim.findViewById(id);
            if (contrast(blue, on.getCurrentTextColor()) < 3) {
                found.add("slimming's " + context.getResources().getResourceEntryName(id) + " " + Integer.toHexString(on.getCurrentTextColor())
                        + " on " + Integer.toHexString(blue));
            }
        }
        // After a clean the list ends in the Deep clean row (view type 2), a card as the category rows, its
        // word in from the edge; the cache page's Deep clean card (story_card_background, which its code sets) shows sizes that read.
        rows.add(new com.tencent.gallerymanager.model.FileEntry(2, context.getString(R.string.album_slim_deep_clean), "", "",
                new com.tencent.gallerymanager.model.ImageGroup(8, 0)));
        adapter.notifyDataSetChanged();
        layOutAgain(slim);
        TextView deep = entries.getChildAt(1).findViewById(R.id.tv_main_title);
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        slim.draw(new android.graphics.Canvas(shot));
        android.graphics.Rect deepAt = box((ViewGroup) slim, deep);
        int deepBehind = shot.getPixel(deepAt.left + 2, deepAt.top + 2);
        if (deepBehind == blue || contrast(deepBehind, deep.getCurrentTextColor()) < 3 || deepAt.left + deep.getTotalPaddingLeft() < 8 * 3) {
            found.add("slimming's Deep clean row at " + deepAt + ", " + Integer.toHexString(deep.getCurrentTextColor()) + " on " + Integer.toHexString(deepBehind));
        }
        com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.DeepCleanItemView deepItem =
                new com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.DeepCleanItemView(context, (type, state) -> kotlin.Unit.INSTANCE);
        deepItem.setCleanResult(2, "8KB");
        int cardColour = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.story_card_background).getPixel(12, 12);
        TextView deepSize = deepItem.findViewById(R.id.tv_deep_sub_title);
        if (contrast(cardColour, deepSize.getCurrentTextColor()) < 3) {
            found.add("cache page's deep clean size " + Integer.toHexString(deepSize.getCurrentTextColor()) + " on " + Integer.toHexString(cardColour));
        }
        for (int layout : new int[]{R.layout.fragment_local_recycle, R.layout.wx_media_none_photo}) { // and WeChat photos'
            View bin = inflate(layout);
            String name = context.getResources().getResourceEntryName(layout);
            ((ImageView) bin.findViewById(R.id.none_photo_iv)).setImageResource(R.mipmap.no_photo_timelist);
            ((TextView) bin.findViewById(R.id.none_photo_tv)).setText(R.string.photo_thumb_none_photo);
            layOutAgain(bin);
            notCentred(bin, bin.findViewById(R.id.none_photo_iv), name + "/none_photo_iv", found);
            notCentred(bin, bin.findViewById(R.id.none_photo_tv), name + "/none_photo_tv", found);
            if (bin.findViewById(R.id.none_photo_iv).getWidth() > 1080 / 2) {
                found.add(name + "/none_photo_iv " + bin.findViewById(R.id.none_photo_iv).getWidth() + " px wide");
            }
        }
        FrameLayout pager = new FrameLayout(context);
        View page = LayoutInflater.from(context).inflate(R.layout.item_introduce_share_space, pager, false);
        pager.addView(page, new FrameLayout.LayoutParams(1080, 1100));
        ((ImageView) page.findViewById(R.id.iv_intro)).setImageResource(R.mipmap.introduction_bg1);
        ((TextView) page.findViewById(R.id.tv_desc)).setText(R.string.share_space_intro_text_1);
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1100);
        android.graphics.Rect picture = box((ViewGroup) page, page.findViewById(R.id.iv_intro));
        android.graphics.Rect caption = box((ViewGroup) page, page.findViewById(R.id.tv_desc));
        notCentred(page, page.findViewById(R.id.iv_intro), "item_introduce_share_space/iv_intro", found);
        notCentred(page, page.findViewById(R.id.tv_desc), "item_introduce_share_space/tv_desc", found);
        if (picture.width() < 1080 / 3 || caption.top < picture.bottom || caption.left < 24 || caption.right > 1080 - 24 || caption.bottom > 1100) {
            found.add("intro page: picture " + picture + ", caption " + caption);
        }
        View cloud = inflate(R.layout.fragment_all_cloud_photo);
        TextView count = cloud.findViewById(R.id.photo_selected_count_text);
        count.setText("0/2");
        layOutAgain(cloud);
        boolean shown = true;
        for (View up = count; up != cloud.getParent(); up = (View) up.getParent()) {
            shown &= up.getVisibility() == View.VISIBLE;
        }
        if (shown && count.getHeight() > 0) {
            found.add("fragment_all_cloud_photo/photo_selected_count_text shows '0/2' at " + box((ViewGroup) cloud, count));
        }
        FrameLayout tab = new FrameLayout(context);
        View albums = LayoutInflater.from(context).inflate(R.layout.fragment_classify, tab, false);
        int height = 1920 - Math.round(56 * context.getResources().getDisplayMetrics().density);
        tab.addView(albums, new FrameLayout.LayoutParams(1080, height));
        androidx.recyclerview.widget.RecyclerView fixed = albums.findViewById(R.id.rv_recycler_view_fixed);
        fixed.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context, androidx.recyclerview.widget.RecyclerView.HORIZONTAL, false));
        fixed.setAdapter(new androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
            @Override
            public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View cell = LayoutInflater.from(context).inflate(R.layout.holder_classify_itme_fixed, parent, false);
                ((TextView) cell.findViewById(R.id.tv_item_title)).setText("Recently added");
                return new androidx.recyclerview.widget.RecyclerView.ViewHolder(cell) { };
            }

            @Override
            public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        ((TextView) albums.findViewById(R.id.tv_other_title)).setText("Albums (5)");
        View note = ((android.view.ViewStub) albums.findViewById(R.id.vs_none_photo_layout)).inflate();
        ((TextView) note.findViewById(R.id.none_photo_tv)).setText(R.string.str_classify_goto_photo);
        ((TextView) note.findViewById(R.id.none_photo_small_tv)).setText(R.string.str_classify_goto_photo_sub);
        int[] tops = new int[2];
        for (int hidden = 0; hidden < 2; hidden++) {
            albums.findViewById(R.id.ll_type_file).setVisibility(hidden == 1 ? View.GONE : View.VISIBLE);
            albums.findViewById(R.id.story_loading_layout).setVisibility(hidden == 1 ? View.VISIBLE : View.GONE);
            tab.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            tab.layout(0, 0, 1080, height);
            tops[hidden] = box((ViewGroup) albums, note).top;
        }
        android.graphics.Rect mark = box((ViewGroup) albums, albums.findViewById(R.id.clv_loading_view));
        for (int id : new int[]{R.id.none_photo_iv, R.id.none_photo_tv, R.id.none_photo_small_tv}) {
            android.graphics.Rect at = box((ViewGroup) albums, note.findViewById(id));
            if (android.graphics.Rect.intersects(at, mark) || at.bottom > height) {
                found.add("Albums tab's note " + context.getResources().getResourceEntryName(id) + " at " + at + ", loading mark at " + mark);
            }
        }
        if (tops[1] < tops[0] - 1080 / 20) {
            found.add("Albums tab's note moves up from " + tops[0] + " to " + tops[1] + " when the entries row hides");
        }
        assertEquals(new ArrayList<String>(), found);
    }

    /** The view's picture or word (its text's line, for a TextView) is centred on the page, within a twentieth of its width. */
    private static void notCentred(View page, View view, String name, List<String> out) {
        android.graphics.Rect at = box((ViewGroup) page, view);
        float middle = view instanceof TextView && ((TextView) view).getLayout() != null
                ? at.left + ((TextView) view).getTotalPaddingLeft() + (((TextView) view).getLayout().getLineLeft(0) + ((TextView) view).getLayout().getLineRight(0)) / 2
                : at.exactCenterX();
        if (Math.abs(middle - page.getWidth() / 2f) > page.getWidth() / 20f) {
            out.add(name + " centred at " + middle + " in " + at);
        }
    }

    // ---- end of words on the page's own colour, result words, empty notes, intro pages ----

    // ---- rows at the screen's edge ----

    /**
     * Full-width rows as the code fills them keep their words and controls within the page's margins (12dp): a storage row
     * (Storage used) with its name at the start and its size on the same line at the end; a cloud album page's header, at
     * the height its adapter forces, with the album's name larger than the dates below it, which read on white (4.5:1);
     * an album lock app row with its switch, and the list's More apps row.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsKeepTheirWordsAndControlsWithinThePagesMargins() {
        List<String> found = new ArrayList<>();
        View storage = inflate(R.layout.item_storage_detail);
        storage.findViewById(R.id.iv_store_item_icon).setVisibility(View.GONE); // as the code leaves a row without a picture
        TextView name = storage.findViewById(R.id.tv_store_item_name);
        TextView size = storage.findViewById(R.id.tv_store_item_size);
        name.setText("Backup");
        size.setText("40KB");
        layOutAgain(storage);
        if (box((ViewGroup) storage, size).top >= box((ViewGroup) storage, name).bottom || box((ViewGroup) storage, size).right < 1080 * 9 / 10) {
            found.add("storage row: name " + box((ViewGroup) storage, name) + ", size " + box((ViewGroup) storage, size));
        }
        FrameLayout list = new FrameLayout(context);
        int height = context.getResources().getDimensionPixelSize(R.dimen.cloud_album_detail_header_height);
        View header = LayoutInflater.from(context).inflate(R.layout.holder_album_detail_header_view, list, false);
        list.addView(header, new FrameLayout.LayoutParams(1080, height));
        header.findViewById(R.id.et_head_title).setVisibility(View.GONE); // shown only while renaming
        TextView title = header.findViewById(R.id.tv_head_title);
        TextView dates = header.findViewById(R.id.foot_print_sub_title_tv);
        title.setText("My cloud album");
        dates.setText("2024.3.9 - 2024.7.3");
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        if (title.getTextSize() < dates.getTextSize() * 1.2f || dates.getTop() < title.getBottom() || dates.getBottom() > height
                || contrast(0xffffffff, dates.getCurrentTextColor()) < 4.5) {
            found.add("cloud album header: title " + title.getTextSize() + " px, dates " + dates.getTextSize() + " px at "
                    + dates.getTop() + "-" + dates.getBottom() + " in " + height + ", " + Integer.toHexString(dates.getCurrentTextColor()));
        }
        View app = inflate(R.layout.holder_album_lock_app);
        ((TextView) app.findViewById(R.id.soft_lock_app_list_item_name)).setText("Photo viewer");
        ((ImageView) app.findViewById(R.id.soft_lock_app_list_item_locked)).setImageResource(R.drawable.new_switch_selector);
        layOutAgain(app);
        View more = inflate(R.layout.holder_album_lock_app_more); // the list's last row, More apps (seen by use)
        ((TextView) more.findViewById(R.id.soft_lock_app_list_item_name)).setText(R.string.soft_lock_more_software);
        layOutAgain(more);
        int margin = Math.round(12 * context.getResources().getDisplayMetrics().density);
        for (View view : new View[]{name, size, title, dates, app.findViewById(R.id.soft_lock_app_list_item_icon),
                app.findViewById(R.id.soft_lock_app_list_item_name), app.findViewById(R.id.soft_lock_app_list_item_locked),
                more.findViewById(R.id.soft_lock_app_list_item_name)}) {
            android.graphics.Rect at = box((ViewGroup) view.getRootView(), view);
            if (view instanceof TextView) {
                int start = at.left + ((TextView) view).getTotalPaddingLeft();
                at.set(start + (int) ((TextView) view).getLayout().getLineLeft(0), at.top, start + (int) ((TextView) view).getLayout().getLineRight(0), at.bottom);
            }
            if (at.left < margin || at.right > 1080 - margin) {
                found.add(context.getResources().getResourceEntryName(view.getId()) + " from x=" + at.left + " to " + at.right);
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    // ---- end of rows at the screen's edge ----

    // ---- popups, dialogs and rows holding copies of their screen's views ----

    /**
     * A popup, dialog, toast or list row holds its own views, not a copy of the screen (or dialog) whose code inflates
     * it too: the two layouts of each such pair share no view id (a person's More menu held the title bar's back,
     * close and more, the mosaic menu and the story menu the drawing and story screens' bars, a tab row the sheet's
     * pager, the screens the menus' hidden items, and Add idol's result popup the Add idol screen).
     */
    @Test
    public void popupsDialogsAndRowsHoldNoCopyOfTheirScreensViews() throws Exception {
        int[][] pairs = {{R.layout.layout_face_detail_popup, R.layout.activity_face_cluster_detail},
                {R.layout.layout_story_detail_menu, R.layout.activity_classify_detail},
                {R.layout.layout_classify_common_menu, R.layout.activity_classify_common_detail},
                {R.layout.layout_classify_common_menu, R.layout.activity_classify_spanned_detail},
                {R.layout.layout_album_detail_popup_menu, R.layout.include_top_editor_bar_view},
                {R.layout.layout_mosaic_size_popup_menu, R.layout.activity_draw_man},
                {R.layout.layout_darw_man_guide_toast, R.layout.activity_draw_man},
                {R.layout.pic_detail_popup, R.layout.activity_detail_photo},
                {R.layout.pic_detail_popup, R.layout.activity_privacy_photo_view},
                {R.layout.dialog_verify_debug, R.layout.activity_more_setting},
                {R.layout.lately_added_toast, R.layout.bottom_main_editor_bar_view},
                {R.layout.private_space_tips, R.layout.lately_added_toast},
                {R.layout.holder_music_tab_item, R.layout.moment_music_all_bottom_dialog_fragment},
                {R.layout.moment_music_holder, R.layout.moment_music_all_bottom_dialog_fragment},
                {R.layout.moment_music_holder, R.layout.moment_music_local_bottom_dialog_fragment},
                {R.layout.holder_face_tab_item, R.layout.moment_face_bottom_dialog_fragment},
                {R.layout.holder_moment_edit_template_topic_item, R.layout.moment_edit_select_templ},
                {R.layout.layout_redeem_history_item, R.layout.activity_redeem_history},
                {R.layout.permissions_list_item, R.layout.activity_permissions},
                {R.layout.activity_relation_test_item, R.layout.activity_relation_test2},
                {R.layout.holder_tag_selected, R.layout.activity_backup_photo},
                {R.layout.item_share, R.layout.dialog_share_list},
                {R.layout.baby_account_opt_item, R.layout.baby_account_opt_dialog},
                {R.layout.holder_baby_album_delete, R.layout.baby_account_edit_item},
                {R.layout.baby_album_feed_image_item, R.layout.baby_album_timeline_guide},
                {R.layout.add_idol_popup, R.layout.activity_add_idol}};
        List<String> found = new ArrayList<>();
        for (int[] pair : pairs) {
            List<Integer> screen = layoutIds(pair[1]);
            for (int id : layoutIds(pair[0])) {
                if (screen.contains(id)) {
                    found.add(context.getResources().getResourceEntryName(pair[0]) + " and " + context.getResources()
                            .getResourceEntryName(pair[1]) + " both hold " + context.getResources().getResourceEntryName(id));
                }
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    /** The view ids a layout declares, read from its compiled XML. */
    private List<Integer> layoutIds(int layout) throws Exception {
        List<Integer> ids = new ArrayList<>();
        android.content.res.XmlResourceParser parser = context.getResources().getLayout(layout);
        for (int event = parser.next(); event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; event = parser.next()) {
            int id = event == org.xmlpull.v1.XmlPullParser.START_TAG
                    ? parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0) : 0;
            if (id != 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Seen by use: a ViewStub's layout is a view the code can cast, not a {@code <merge>} (the baby album's
     * local tab threw InflateException on a long-press).
     */
    @Test
    public void viewStubsInflateAView() throws Exception {
        String android = "http://schemas.android.com/apk/res/android";
        List<String> found = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            if (!new java.io.File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                continue;
            }
            int layout = field.getInt(null);
            android.content.res.XmlResourceParser parser = context.getResources().getLayout(layout);
            for (int event = parser.next(); event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; event = parser.next()) {
                int stubbed = event == org.xmlpull.v1.XmlPullParser.START_TAG && parser.getName().endsWith("ViewStub")
                        ? parser.getAttributeResourceValue(android, "layout", 0) : 0;
                if (stubbed == 0) {
                    continue;
                }
                android.content.res.XmlResourceParser root = context.getResources().getLayout(stubbed);
                while (root.next() != org.xmlpull.v1.XmlPullParser.START_TAG) {
                }
                if ("merge".equals(root.getName())) {
                    found.add(field.getName() + "'s stub inflates a <merge>, " + context.getResources().getResourceEntryName(stubbed));
                }
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    // ---- end of popups, dialogs and rows holding copies of their screen's views ----

    /**
     * Seen by use: Recently deleted's select bar, which the code shows while it leaves the top bar shown,
     * lies in the top bar's place and covers it (it lay under it); local search's voice hint, sized to its words by
     * the code, lies centred and clear of the mic button (it lay under the ball).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectBarsLieInTheTopBarsPlaceAndTheVoiceHintClearOfTheMic() {
        List<String> found = new ArrayList<>();
        View bin = inflate(R.layout.activity_recent_delete);
        View editor = bin.findViewById(R.id.include_editor_top_bar);
        editor.setVisibility(View.VISIBLE);
        layOutAgain(bin);
        android.graphics.Rect bar = box((ViewGroup) bin, editor), top = box((ViewGroup) bin, bin.findViewById(R.id.include_top_bar));
        if (!bar.equals(top) || editor.getBackground() == null || !editor.isClickable()) {
            found.add("recently deleted's select bar " + bar + ", top bar " + top);
        }
        View search = inflate(R.layout.activity_local_search);
        TextView hint = search.findViewById(R.id.tv_voice_hint);
        hint.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        hint.setText(R.string.tell_me_pic_u_r_looking_4);
        layOutAgain(search);
        android.graphics.Rect words = box((ViewGroup) search, hint), mic = box((ViewGroup) search, search.findViewById(R.id.vb_voice_button));
        if (android.graphics.Rect.intersects(words, mic) || Math.abs(words.centerX() - 540) > 2) {
            found.add("voice hint " + words + ", mic button " + mic);
        }
        assertEquals(new ArrayList<String>(), found);
    }

    /**
     * Seen by use: the ad app detail page, opened as its launch opens it and its detail (2237) not
     * answered, shows its no-content picture and words centred below its top bar (it threw: its layout had no
     * vs_none_photo_layout stub).
     */
    @Test
    @Config(application = GalleryAppLike.class)
    public void theAdAppDetailPageWithoutItsDetailShowsItsNoContentWords() throws Exception {
        com.tencent.qqpim.discovery.AdDisplayModel ad = new com.tencent.qqpim.discovery.AdDisplayModel();
        ad.P = "org.example.quinceplanner";
        com.tencent.gallerymanager.business.advertisement.appdetails.AdAppDetailActivity.launch(context, ad, 0);
        Activity page = Robolectric.buildActivity(com.tencent.gallerymanager.business.advertisement.appdetails.AdAppDetailActivity.class,
                org.robolectric.Shadows.shadowOf(context).getNextStartedActivity()).setup().get();
        TextView words = null;
        for (long until = System.currentTimeMillis() + 30000; (words == null || words.length() == 0) && System.currentTimeMillis() < until; ) {
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            words = page.findViewById(R.id.none_photo_tv);
        }
        View picture = page.findViewById(R.id.none_photo_iv);
        assertEquals(context.getString(R.string.ad_app_no_content), words.getText().toString());
        assertTrue(words.isShown() && picture.isShown() && picture.getHeight() > 0
                && Math.abs(box((ViewGroup) page.getWindow().getDecorView(), picture).centerX() - 540) <= 2);
    }
}
