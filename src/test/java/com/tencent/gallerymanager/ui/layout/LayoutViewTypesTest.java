package com.tencent.gallerymanager.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.ui.dialog.SvipRecommendDialog;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceNotifyBusiness;
import com.tencent.gallerymanager.util.DeviceInfo2;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The layouts outside the activities (dialogs, fragments, list holders, bars, stubs' targets): each
 * inflates, the views the code casts have those types, and the screens that use them show content.
 */
@RunWith(RobolectricTestRunner.class)
// The app loads the phone's photos once a process: the photos tab's test runs before the SVIP one starts the main screen.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LayoutViewTypesTest {
    /** No code inflates these, and they name view classes the sources lack (FixTextView, ShinePlumbTextView). */
    private static final List<String> NOT_INFLATED = Arrays.asList("moment_ending_logo", "moment_ending_sign",
            "moment_japanese2_view");

    /**
     * layout:id=Type (the type the code casts the view to) or id^Type (the type of the parent, whose
     * LayoutParams the code casts); "." is the layout's root. Each of these stood wrong before.
     */
    private static final String[] CASTS = {
            "dialog_checkbox:dialog_checkbox_button_button=Button,dialog_checkbox_button_button1=Button,dialog_checkbox_button_button2=Button",
            "dialog_guest_invited:group_gi_tip=androidx.constraintlayout.widget.Group,iv_gi_head=com.tencent.gallerymanager.ui.view.CircleImageView,tv_gi_nickname=TextView,tv_gi_subtitle_1=TextView,tv_gi_tip=TextView,tv_gi_negative=TextView,tv_gi_positive=TextView",
            "dialog_svip_new_func:tv_snf_positive=TextView",
            "dialog_svip_recommend:tv_sr_title=TextView,tv_sr_subtitle_2=TextView,tv_sr_positive=TextView",
            "dialog_two_text_bottom:dialog_message=TextView,dialog_button_button1=TextView,dialog_button_button2=TextView,dialog_button_title=TextView",
            "dialog_vip_upgrade:tv_title=TextView,tv_content=TextView,tv_negative=TextView,tv_positive=TextView",
            "dialog_lottie_red_pack:tv_message^RelativeLayout",
            "dialog_vip_pay_result:tv_positive^RelativeLayout",
            "fragment_moment_edit:moment_video_player=com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer,cv_player^RelativeLayout",
            "holder_edit_bar_item:tv_tab=TextView,iv_tab_icon=ImageView",
            "holder_classify_item_view:quadra_pic_0=ImageView,quadra_pic_1=ImageView,quadra_pic_2=ImageView,quadra_pic_3=ImageView",
            "holder_classify_relative_all_item:head_portrait_iv_1=com.tencent.gallerymanager.ui.view.CircleImageView,head_portrait_iv_2=com.tencent.gallerymanager.ui.view.CircleImageView",
            "holder_family_tree_head:iv_me=com.tencent.gallerymanager.ui.view.CircleImageView,tv_me=TextView,rl_me^RelativeLayout,iv_me^RelativeLayout,iv_bgn^RelativeLayout",
            "holder_moment_filter_light:iv_share_holder_filter_mask=ImageView",
            "holder_select_item_view:photo_thumb_iv=ImageView,photo_thumb_iv^RelativeLayout,vs_photo_gif_iv=ViewStub,vs_photo_play_iv=ViewStub",
            "baby_portrait_correct_item:photo_thumb_iv^RelativeLayout",
            "babyguide_more_item:baby_guide_head_portrait_check=TextView",
            "epvip_layout_product_item:wrapper^RelativeLayout",
            "activity_backup_photo:top_bar^RelativeLayout,include_editor_bottom_bar^RelativeLayout",
            "item_area_code:area_icon=CheckBox,btn_area=TextView",
            "activity_story_moment_save:share_layout^RelativeLayout,rl_wrap_main^RelativeLayout",
            "lately_added_toast:.=RelativeLayout,lately_added_toast_wrap^RelativeLayout",
            "private_space_tips:.=RelativeLayout,back_up_safe_tip_wrap^RelativeLayout",
            "layout_album_detail_popup_menu:modify_tv=TextView,delete_album_tv=TextView",
            "layout_baby_album_menu:menu_item_add_baby=TextView,menu_item_photo_correct=TextView",
            "activity_baby_album_local:vs_bottom_editor_bar=ViewStub,baby_album_main_recycler_view^RelativeLayout",
            "activity_baby_album_main_timeline:vs_include_top_editor_bar=ViewStub",
            "layout_idol_add_popupar_toast:toast_root=RelativeLayout",
            "moment_edit_music_fragment:bgm_volume_bar=com.tencent.gallerymanager.ui.main.moment.music.audioedit.VolumeBarVertical,video_volume_bar=com.tencent.gallerymanager.ui.main.moment.music.audioedit.VolumeBarVertical",
            "moment_music_local_bottom_dialog_fragment:rv_music_list=androidx.recyclerview.widget.RecyclerView",
            "moment_tab_guide_pop:demo_player=com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayer,moment_player=com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer",
            "activity_privacy_photo_view:detail_photo_top_normal_view^RelativeLayout,detail_photo_bottom_view^RelativeLayout",
            "view_template_guide:ly_beauty^androidx.constraintlayout.widget.ConstraintLayout",
            "view_sign:siv_item_2^RelativeLayout,siv_item_7^RelativeLayout",
            "viewpager_bottom_sheet_dialog:.=androidx.coordinatorlayout.widget.CoordinatorLayout,viewpager_bottom_sheet=FrameLayout",
    };

    @Test
    public void everyLayoutOutsideTheActivitiesInflates() throws Exception {
        Activity activity = themedActivity();
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            if (name.startsWith("activity_") || NOT_INFLATED.contains(name)
                    || !new File("src/main/res/layout/" + name + ".xml").exists()) {
                continue;
            }
            try {
                inflate(activity, field.getInt(null));
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(name + ": " + cause + " at " + cause.getStackTrace()[0]);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    @Test
    public void viewsHaveTheTypesTheCodeCastsThemTo() throws Exception {
        Activity activity = themedActivity();
        List<String> wrong = new ArrayList<>();
        for (String entry : CASTS) {
            String layout = entry.substring(0, entry.indexOf(':'));
            View root = inflate(activity, R.layout.class.getField(layout).getInt(null));
            for (String item : entry.substring(entry.indexOf(':') + 1).split(",")) {
                boolean parent = item.contains("^");
                String[] pair = item.split("[=^]");
                View view = pair[0].equals(".") ? root : root.findViewById(R.id.class.getField(pair[0]).getInt(null));
                Object checked = view == null ? null : parent ? view.getParent() : view;
                if (checked == null || !viewClass(pair[1]).isInstance(checked)) {
                    wrong.add(layout + ": " + item + " is " + (checked == null ? "missing" : checked.getClass().getName()));
                }
            }
        }
        assertEquals(String.join("\n", wrong), 0, wrong.size());
    }

    /** Names whose words are what the screens say. */
    private static final List<String> PLAIN_NAMES = Arrays.asList("activate_now", "add_idol", "add_location",
            "add_nickname", "add_now", "add_subtitle", "add_to", "add_to_album", "album_lock", "area_code",
            "auto_backup", "auto_scan", "batch_edit", "bind_now", "bind_ok", "camera_permission_not_granted",
            "cancel_share", "cancel_upload", "change_album", "change_secure_phone", "cloud_photo_albums",
            "default_music", "delete_album", "delete_wallpaper", "diamond_vip", "download_now", "enter_privacy_space",
            "gold_vip", "high_quality", "last_year", "local_music", "make_gif", "merge_people", "my_country",
            "my_photo", "no_network", "no_photo_selected", "pay_now", "play_this_moment", "please_wait", "qq_svip",
            "qq_vip", "replace_wallpaper", "set_as_wallpaper", "set_secure_phone", "share_now", "share_to",
            "smart_beauty", "storage_permission_not_granted", "upgrade_now", "use_now", "wrong_password",
            "wrong_phone_number");

    /** No string is its resource name turned into words ("Cloud big photo delete" for a Delete button). */
    @Test
    public void noStringIsItsResourceNameInWords() throws Exception {
        List<String> found = new ArrayList<>();
        for (File file : new File("src/main/res/values").listFiles((dir, name) -> name.startsWith("strings_"))) {
            String xml = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<string name=\"(\\w+)\"[^>]*>([^<]*)</string>").matcher(xml);
            while (m.find()) {
                if (m.group(1).contains("_") && !PLAIN_NAMES.contains(m.group(1))
                        && m.group(2).trim().equalsIgnoreCase(m.group(1).replace('_', ' '))) {
                    found.add(file.getName() + ": " + m.group(1));
                }
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }

    /** After sign-in the coupon queue offers the SVIP; the dialog opens, shows its words and closes on its button. */
    @Test
    public void svipRecommendDialogOpensAndItsButtonLeadsOn() {
        DeviceInfo2.setAgreed(true);
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
        ShareSpaceNotifyBusiness.showMemberRecommendDialog(frame, CouponManager.getInstance());
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SvipRecommendDialog);
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.tv_sr_title);
        TextView positive = dialog.findViewById(R.id.tv_sr_positive);
        assertFalse(title.getText().toString().isEmpty());
        assertFalse(positive.getText().toString().isEmpty());
        View card = (View) title.getParent();
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        assertTrue(card.getMeasuredHeight() < 1920 / 2);
        TextView close = dialog.findViewById(R.id.ib_close);
        assertFalse(close.getText().toString().isEmpty());

        positive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** The photos tab lists the device's photos in cells whose thumbnail fills the cell. */
    @Test
    public void photosTabShowsItsCells() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        DeviceMediaStore.install();
        DeviceMediaStore.putPhoto(RuntimeEnvironment.getApplication(), "DCIM/Camera", "IMG_1.jpg",
                System.currentTimeMillis(), 0xff3f7fbf, 640, 480);
        DeviceInfo2.setAgreed(true);
        AppManager.getInstance().onCreate();
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)).setup().get();
        RecyclerView list = frame.findViewById(R.id.rv_recycler_view);
        ImageView thumb = null;
        for (int i = 0; i < 50 && thumb == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            thumb = findThumb(list);
        }
        assertTrue(list.getHeight() > 0);
        ViewGroup cell = (ViewGroup) thumb.getParent();
        assertTrue(cell.getWidth() > 0);
        assertEquals(cell.getWidth(), thumb.getWidth());
        assertEquals(cell.getHeight(), thumb.getHeight());
    }

    private static ImageView findThumb(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View thumb = list.getChildAt(i).findViewById(R.id.img_photo_thumb);
            if (thumb instanceof ImageView && thumb.getWidth() > 0) {
                return (ImageView) thumb;
            }
        }
        return null;
    }

    private static Activity themedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    /** A merge layout is inflated into a parent, as its custom view does. */
    private static View inflate(Activity activity, int id) throws Exception {
        XmlResourceParser parser = activity.getResources().getLayout(id);
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        boolean merge = "merge".equals(parser.getName());
        return LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), merge);
    }

    private static Class<?> viewClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        try {
            return Class.forName("android.widget." + name);
        } catch (ClassNotFoundException e) {
            return Class.forName("android.view." + name);
        }
    }
}
