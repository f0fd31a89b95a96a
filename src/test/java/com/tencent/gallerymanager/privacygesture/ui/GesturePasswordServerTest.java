package com.tencent.gallerymanager.privacygesture.ui;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyAlbumActivity;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyGestureStartHelper;
import com.tencent.gallerymanager.ui.main.privacy.secret.PrivacyAlbumSettingActivity;

import com.tencent.gallerymanager.ui.main.privacy.PrivacySpaceTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * After a QQ sign-in, a gesture password set from the privacy space's settings is kept by the
 * server replacement for the signed-in account, and the privacy entry's check asks that server: a
 * wrong gesture is refused, the one set opens the privacy album.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GesturePasswordServerTest {

    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        ActivityStack.getInstance().init();
        SignInHost.signInWithQq();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }


    private GesturePasswordActivity openGesture(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(GesturePasswordActivity.class.getName(), intent.getComponent().getClassName());
        GesturePasswordActivity screen = Robolectric.buildActivity(GesturePasswordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void gestureSetInSettingsIsCheckedByTheServer() throws Exception {
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyAlbumSettingActivity.start(album, "privacy_album_activity");
        PrivacyAlbumSettingActivity settings = Robolectric.buildActivity(PrivacyAlbumSettingActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        SignInHost.picture(settings, "privacy-settings");

        settings.findViewById(R.id.rl_change_gesture).performClick();
        GesturePasswordActivity set = openGesture(settings);
        SignInHost.picture(set, "gesture-set");
        View pattern = set.findViewById(R.id.lpv_lock_pattern_view);
        PrivacySpaceTest.draw(pattern, 0, 1, 2, 5, 8);
        PrivacySpaceTest.draw(pattern, 0, 1, 2, 5, 8);
        assertTrue("the set gesture is saved", waitFor(set::isFinishing));

        PrivacyGestureStartHelper.INSTANCE.checkLock(settings);
        assertTrue(waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null));
        GesturePasswordActivity check = openGesture(settings);
        TextView sub = check.findViewById(R.id.tv_gesture_wording_sub);
        View lock = check.findViewById(R.id.lpv_lock_pattern_view);

        PrivacySpaceTest.draw(lock, 0, 3, 6, 7, 8);
        assertTrue("a wrong gesture is refused", waitFor(() -> "Wrong gesture, try again".equals(sub.getText().toString())));
        SignInHost.picture(check, "gesture-wrong");
        assertEquals(null, shadowOf(check).peekNextStartedActivity());
        // The wrong pattern stays shown for half a second before it is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));

        PrivacySpaceTest.draw(lock, 0, 1, 2, 5, 8);
        boolean opened = waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        assertTrue("the gesture set opens the privacy album", opened);
        assertEquals(PrivacyAlbumActivity.class.getName(),
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }
}
