package com.tencent.gallerymanager.ui.main.cloudoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudlog.CloudOperationLogger;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.event2.LoadEvent;
import com.tencent.gallerymanager.ui.main.account.LoginDialog;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudOperationActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    /** Opened from the recycle bin while logged out: asks for login, drops a list for another account, a load error stops the spinner. */
    @Test
    public void loggedOutAsksLoginAndLoadErrorHidesSpinner() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CloudOperationActivity.start(caller, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(CloudOperationActivity.class.getName(), intent.getComponent().getClassName());

        CloudOperationActivity screen = Robolectric.buildActivity(CloudOperationActivity.class, intent).setup().get();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginDialog.class.getName(), login.getComponent().getClassName());
        View spinner = screen.findViewById(R.id.clv_loading_view);
        assertEquals(View.VISIBLE, spinner.getVisibility());

        LoadEvent foreign = new LoadEvent(1);
        foreign.tag = "someone-else";
        foreign.eventTuples = new HashMap<>();
        EventBus.getDefault().post(foreign);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_recycler_view)).getAdapter().getItemCount());

        EventBus.getDefault().post(new LoadEvent(2));
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /** Signed in: the photos downloaded (the count the app reports, 7543) come back in the log the screen asks for (7544). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signedInSeesItsDownloadsInTheLog() throws Exception {
        SignInHost.setUp();
        try {
            SignInHost.signInWithQq();
            String account = AccountInfoManager.getInstance().getLoginAccount();
            CloudOperationLogger.getInstance().scheduleEventCountReport(SignInHost.app, 3, account);

            CloudOperationActivity screen = Robolectric.buildActivity(CloudOperationActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.rv_recycler_view);
            List<String> texts = new ArrayList<>();
            assertTrue(SignInHost.waitFor(() -> {
                texts.clear();
                SignInHost.collect(list, texts);
                return texts.contains("Downloaded 3");
            }));
            SignInHost.picture(screen, "cloud-operation-log");
        } finally {
            SignInHost.tearDown();
        }
    }
}
