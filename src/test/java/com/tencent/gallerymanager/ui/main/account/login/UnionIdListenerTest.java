package com.tencent.gallerymanager.ui.main.account.login;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.tauth.UiError;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The QQ login step that fetches the union id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnionIdListenerTest {
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage m) {
        events.add(m.getType());
    }

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** A failed union id request ends the login with failure event 2, as the other error paths do. */
    @Test
    public void errorPostsLoginFailure() {
        new UnionIdListener(null, "open", "token").onError(new UiError(-6, "timeout", null));
        assertEquals(1, events.size());
        assertEquals(2, (int) events.get(0));
    }
}
