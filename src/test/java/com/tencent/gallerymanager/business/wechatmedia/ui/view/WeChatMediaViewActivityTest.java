package com.tencent.gallerymanager.business.wechatmedia.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.wechatmedia.model.WxStoryItem;
import com.tencent.gallerymanager.database.helper.DatabaseManager;
import com.tencent.gallerymanager.story.WxStoryDao;
import com.tencent.gallerymanager.wechat.cache.ChatImageTable;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The WeChat media screen, opened the way the album tools and the story jumper open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeChatMediaViewActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init(); // as the app does at start
    }

    private WeChatMediaViewActivity open(boolean cloudTab) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        if (cloudTab) {
            WeChatMediaViewActivity.launchCloudTab(caller, ""); // as MyHistorySeniorTool does
        } else {
            WeChatMediaViewActivity.launch(caller, ""); // as WXAlbumSeniorTool does
        }
        Intent intent = shadowOf(caller).getNextStartedActivity();
        WeChatMediaViewActivity activity =
                Robolectric.buildActivity(WeChatMediaViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment pageFragment(WeChatMediaViewActivity activity, int page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().endsWith(":" + page)) {
                return f;
            }
        }
        return null;
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void withoutStoriesShowsOnlyTheWeChatListAndItsEmptyPage() {
        WeChatMediaViewActivity activity = open(false);

        assertEquals(View.GONE, activity.findViewById(R.id.tab_cloud).getVisibility());
        ViewPager pager = activity.findViewById(R.id.vp_recent_delete);
        assertEquals(1, pager.getAdapter().getCount());
        Fragment list = pageFragment(activity, 0);
        assertTrue(list instanceof WeChatMediaPhotoFragment);
        TextView none = list.getView().findViewById(R.id.none_photo_tv);
        assertEquals(activity.getString(R.string.photo_thumb_none_photo), none.getText().toString());
    }

    @Test
    public void storedStoryOpensTheStoryTabWhenAskedFor() throws Exception {
        File photo = File.createTempFile("wxstory", ".jpg");
        WxStoryItem story = new WxStoryItem();
        story.name = "trip";
        story.tags = new ArrayList<>();
        story.tags.add(photo.getAbsolutePath());
        WxStoryDao.getInstance().insert(story);

        WeChatMediaViewActivity activity = open(true);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_cloud).getVisibility());
        ViewPager pager = activity.findViewById(R.id.vp_recent_delete);
        assertEquals(1, pager.getCurrentItem());
        Fragment stories = pageFragment(activity, 1);
        assertTrue(stories instanceof WxStoryOrganizeFragment);
        assertTrue(stories.getView().findViewById(R.id.file_organize_rv).isShown());
        // The story list loads off the main thread and is then laid out row by row.
        for (int i = 0; i < 50 && !showsText(stories.getView(), "trip"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(showsText(stories.getView(), "trip"));
    }

    @Test
    public void storyWhosePhotosAreGoneIsDroppedAndTheListTabStays() {
        WxStoryItem story = new WxStoryItem();
        story.name = "gone";
        story.tags = new ArrayList<>();
        story.tags.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted.jpg").getAbsolutePath());
        WxStoryDao.getInstance().insert(story);

        WeChatMediaViewActivity activity = open(true);

        assertEquals(View.GONE, activity.findViewById(R.id.tab_cloud).getVisibility());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_recent_delete)).getCurrentItem());
        assertTrue(pageFragment(activity, 0) instanceof WeChatMediaPhotoFragment);
        assertTrue(WxStoryDao.getInstance().queryAll().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storyCardCropOfAWidePhotoFillsTheWholeCard() {
        StoryCardView card = new StoryCardView(RuntimeEnvironment.getApplication(), null);
        card.viewWidth = 100;
        card.viewHeight = 100;
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);

        Bitmap cropped = card.centerCrop(wide);

        assertEquals(Color.RED, cropped.getPixel(50, 90));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storyCardCropKeepsTheMiddleOfAWidePhoto() {
        StoryCardView card = new StoryCardView(RuntimeEnvironment.getApplication(), null);
        card.viewWidth = 100;
        card.viewHeight = 100;
        // Red, green and blue thirds, each 100 x 100.
        int[] colors = new int[300 * 100];
        for (int i = 0; i < colors.length; i++) {
            int x = i % 300;
            colors[i] = x < 100 ? Color.RED : x < 200 ? Color.GREEN : Color.BLUE;
        }
        Bitmap wide = Bitmap.createBitmap(colors, 300, 100, Bitmap.Config.ARGB_8888);

        Bitmap cropped = card.centerCrop(wide);

        assertEquals(Color.GREEN, cropped.getPixel(50, 50));
    }

    /** The cache of chat media that the screen's scan fills is kept in the app's own storage. */
    @Test
    public void scanCacheIsKeptInTheAppsOwnStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseManager manager = new DatabaseManager("wfo"); // as ClsCenter builds it
        new ChatImageTable(manager);
        manager.initHelper();

        String path = manager.dbHelper.getWritableDatabase().getPath();
        assertTrue(path, path.startsWith(RuntimeEnvironment.getApplication().getDataDir().getPath()));
    }
}
