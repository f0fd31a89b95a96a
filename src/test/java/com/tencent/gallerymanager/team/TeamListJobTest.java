package com.tencent.gallerymanager.team;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.ui.main.account.LoginSelectActivity;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Share to a team from a photo: the WeChat auth, the team key exchange (7717) and the account's team list (7687), which holds none. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamListJobTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    /** Signed in with WeChat: long-press a photo, Share, Share album, Create team, Confirm the WeChat sign-in: no team yet, so WeChat is offered to make one. */
    @Test
    public void shareToTeamAsksForTheListAndOffersWeChatWhenEmpty() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        LoginSelectActivity screen = SignInHost.loginScreen();
        screen.findViewById(R.id.tv_login_use_wx).performClick();
        SignInHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.dialog_login_tips_go)).performClick();
        PhotoDevice.idle();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(SignInHost.waitFor(screen::isFinishing));

        RecyclerView grid = device.frame.findViewById(R.id.rv_recycler_view);
        assertTrue(PhotoDevice.await(() -> grid.getChildCount() > 2));
        View cell = grid.getChildAt(0);
        for (int i = 1; cell.findViewById(R.id.img_photo_thumb) == null; i++) {
            cell = grid.getChildAt(i);
        }
        cell.performLongClick();
        PhotoDevice.idle();
        device.frame.findViewById(R.id.bottom_bar_menu_id_3).performClick();
        assertTrue(PhotoDevice.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoShareAndProcessActivity.class.getName(), open.getComponent().getClassName());
        PhotoShareAndProcessActivity share = Robolectric.buildActivity(PhotoShareAndProcessActivity.class, open).setup().get();

        share.findViewById(R.id.share_to_team).performClick();
        PhotoDevice.idle();
        SignInHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), share.getString(R.string.share_to_team_create_team)).performClick();
        PhotoDevice.idle();
        Dialog signIn = ShadowDialog.getLatestDialog();
        SignInHost.withText(signIn.getWindow().getDecorView(), share.getString(R.string.confirm)).performClick();
        PhotoDevice.idle();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(SignInHost.waitFor(() -> ShadowDialog.getLatestDialog() != signIn));
        SignInHost.picture(share, "team-list-empty");
        assertNotNull(SignInHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), share.getString(R.string.team_create_go_wechat)));
        assertTrue(TeamAlbumManager.getInstance().getAccountInfo().login_key.length() > 0);
        assertTrue(TeamAlbumManager.getInstance().getTeamList().isEmpty());
    }
}
