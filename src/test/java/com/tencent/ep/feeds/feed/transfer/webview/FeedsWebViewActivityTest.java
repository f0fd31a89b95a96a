package com.tencent.ep.feeds.feed.transfer.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedsWebViewActivityTest {

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void feedPageLoadsItsUrlAndReportsItsLifecycle() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.context = app;
        Intent intent = new Intent(app, FeedsWebViewActivity.class)
                .putExtra("feed_extra_url", "https://example.com/feed/1")
                .putExtra("feed_extra_item_type", 1);
        ActivityController<FeedsWebViewActivity> controller =
                Robolectric.buildActivity(FeedsWebViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        WebView webView = findWebView(controller.get().getWindow().getDecorView());
        assertEquals("https://example.com/feed/1", shadowOf(webView).getLastLoadedUrl());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("qqpimsecure.action.webview_lifecycle_event", sent.get(0).getAction());
        assertEquals(1, sent.get(0).getIntExtra("feed_extra_web_view_lifecycle_event", 0));
    }

    @Test
    public void pageWithoutUrlClosesAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<FeedsWebViewActivity> controller = Robolectric.buildActivity(FeedsWebViewActivity.class,
                new Intent(app, FeedsWebViewActivity.class)).create();
        assertTrue(controller.get().isFinishing());
    }
}
