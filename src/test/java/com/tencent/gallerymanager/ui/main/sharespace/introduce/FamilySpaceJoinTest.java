package com.tencent.gallerymanager.ui.main.sharespace.introduce;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.app;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.more.AccountActivity;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.LoginSelectActivity;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceApi;
import com.tencent.gallerymanager.ui.main.sharespace.manager.ShareSpaceMgrActivity;
import com.tencent.gallerymanager.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import BELNONOR.Invite2SSResp;
import BELNONOR.QuerySSResp;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * A QQ account creates its family space as the app does (7629, then 7628) and asks an invite code
 * (7630); signed in with WeChat, another account types a wrong code into the join dialog (7631: the
 * app's "not right" tip) and then the right one, which opens the space's manager screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilySpaceJoinTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    private static void confirm(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.dialog_et_input)).setText(code);
        dialog.findViewById(R.id.dialog_btn_invite_confirm).performClick();
    }

    @Test
    public void wrongCodeIsRefusedAndTheInvitedCodeJoins() throws Exception {
        SignInHost.signInWithQq();
        QuerySSResp space = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> ShareSpaceApi.INSTANCE.queryWithCreateShareSpace(cont));
        assertEquals(0, space.iRet);
        Invite2SSResp invite = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> ShareSpaceApi.INSTANCE.invite2SharedSpace(cont));
        String code = invite.inviteCode;

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.btn_logout).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), account.getString(R.string.more_string_logout)).performClick();
        waitFor(account::isFinishing);
        LoginSelectActivity login = SignInHost.loginScreen();
        login.findViewById(R.id.tv_login_use_wx).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.dialog_login_tips_go)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(waitFor(login::isFinishing));

        ShareSpaceIntroActivity intro = Robolectric.buildActivity(ShareSpaceIntroActivity.class).setup().get();
        intro.findViewById(R.id.btn_sp_intro_blue).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        confirm(dialog, "abcdef123456");
        View tip = dialog.findViewById(R.id.dialog_tv_invite_tip);
        assertTrue(waitFor(() -> tip.getVisibility() == View.VISIBLE));
        assertNotNull(withText(tip, intro.getString(R.string.share_space_input_tip_error)));
        View decor = dialog.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/family-join-refused.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        confirm(dialog, code);
        assertTrue(waitFor(intro::isFinishing));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(ShareSpaceMgrActivity.class.getName(), next.getComponent().getClassName());
        QuerySSResp joined = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> ShareSpaceApi.INSTANCE.querySharedSpace(cont));
        assertEquals(2, joined.sharedSpaceInfo.memberInfoVec.size());
    }
}
