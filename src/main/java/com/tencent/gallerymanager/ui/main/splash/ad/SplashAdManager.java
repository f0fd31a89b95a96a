/*
 * Provides a readiness check and a setup step that does nothing while f_2.i() returns true;
 * otherwise it calls f_2.l with the app info and 92, then registers two callbacks on the instance
 * returned by f_2.f(). The first callback's a() answers true only for a logged-in VIP account. The
 * second turns ad actions into in-app navigation from the activity on top of ActivityStack: a web
 * page, a URI, a browser, an app detail page, an inner page or a mini program. Each of these posts
 * a SplashEvent whose type says which path ran, and -1 marks a jump that could not be made.
 */
package com.tencent.gallerymanager.ui.main.splash.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.advertisement.appdetails.AdAppDetailActivity;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.appinfo.AppInfoProvider;
import com.tencent.gallerymanager.jump.router.UniJumper;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.DeskGuideActivity;
import com.tencent.gallerymanager.ui.main.splash.SplashActivity;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.f_2;
import com.tencent.qqpim.discovery.h_2;
import com.tencent.qqpim.discovery.j_2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SplashAdManager {
    /**
     * Uses the same check as the guard in initAdSdk, and SplashAdRequester calls it before it asks
     * for ads.
     */
    public static boolean isAdSdkReady() {
        return f_2.i();
    }

    /**
     * Callbacks are registered only by a call that finds f_2.i() false, so later calls while it
     * returns true leave the earlier registrations in place.
     */
    public static void initAdSdk() {
        if (!f_2.i()) {
            f_2.l(AppInfoProvider.get(AppManager.getInstance().application), 92);
            f_2 sdk = f_2.f();
            sdk.n(new j_2() {
                @Override
                public void b() {
                }

                @Override
                public boolean a() {
                    // Both checks must pass: a logged-in account without VIP, or no login at all,
                    // gives false.
                    return AccountInfoManager.getInstance().isLoggedIn() && AccountInfoManager.getInstance().isVip();
                }
            });
            sdk.m(new h_2() {
                @Override
                public void c(String url, boolean flag, int code, boolean extraFlag, Bundle bundle) {
                    // A null bundle, or one without the key (Bundle.getInt then returns 0),
                    // selects the plain web page path.
                    int jumpType;
                    String logMsg = " openH5 url = " + url + ", bundle = " + bundle;
                    if (!TextUtils.isEmpty(url)) {
                        if (bundle != null) {
                            jumpType = bundle.getInt("jumpType");
                        } else {
                            jumpType = 0;
                        }
                        Activity topActivity = ActivityStack.getInstance().getTopActivity();
                        // Without a top activity that is still alive nothing can be launched, so
                        // control drops to the -1 event at the end.
                        if (topActivity != null && !topActivity.isFinishing()) {
                            if (jumpType == 0) {
                                String encodedUrl = "";
                                try {
                                    // The whole url is encoded so it fits in the url field of the
                                    // JSON inside the jump link; for example a"b becomes a%22b and
                                    // x=1 becomes x%3D1. If encoding throws, encodedUrl stays
                                    // empty and the -1 event is posted.
                                    encodedUrl = URLEncoder.encode(url, "UTF-8");
                                } catch (UnsupportedEncodingException ignored) {
                                }
                                if (!TextUtils.isEmpty(encodedUrl)) {
                                    // With FrameActivity on the stack, the jump goes through
                                    // jumpToUrl with jumpmain -1; otherwise it uses openUrl
                                    // with jumpmain 0.
                                    if (ActivityStack.getInstance().hasActivity(FrameActivity.class)) {
                                        UniJumper.jumpToUrl(topActivity, String.format("gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"webview\",\"p\":{\"url\":\"%1$s\",\"jumpmain\":-1}}]}", encodedUrl));
                                    } else {
                                        UniJumper.openUrl(topActivity, String.format("gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"webview\",\"p\":{\"url\":\"%1$s\",\"jumpmain\":0}}]}", encodedUrl));
                                    }
                                    // Each successful branch returns right after posting, so the
                                    // final -1 event is reached only when no branch could jump.
                                    EventBus.getDefault().post(new SplashEvent(0));
                                    return;
                                }
                            } else if (jumpType == 1) {
                                // jumpUri is opened exactly as stored, with no encoding; an empty
                                // or missing value falls through to -1.
                                String jumpUri = bundle != null ? bundle.getString("jumpUri") : null;
                                if (!TextUtils.isEmpty(jumpUri)) {
                                    UniJumper.openUrl(topActivity, jumpUri);
                                    EventBus.getDefault().post(new SplashEvent(1));
                                    return;
                                }
                            } else if (jumpType == 2) {
                                String encodedParams = "";
                                try {
                                    // Encoded the same way as the web page url, but passed as
                                    // params to the browser jumper with jumpmain 0.
                                    encodedParams = URLEncoder.encode(url, "UTF-8");
                                } catch (UnsupportedEncodingException ignored) {
                                }
                                if (!TextUtils.isEmpty(encodedParams)) {
                                    UniJumper.openUrl(topActivity, String.format("gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"browser\",\"p\":{\"params\":\"%1$s\",\"jumpmain\":0}}]}", encodedParams));
                                    EventBus.getDefault().post(new SplashEvent(2));
                                    return;
                                }
                            }
                        }
                    }
                    // Reached for an empty url, no usable top activity, a jumpType other than 0, 1
                    // or 2, or a branch whose value came out empty.
                    EventBus.getDefault().post(new SplashEvent(-1));
                }

                @Override
                public void b(AdDisplayModel adDisplayModel) {
                    // Starts the first frame tab when no FrameActivity exists, then reads the top
                    // activity again for the detail page; the event type is 3.
                    if (!ActivityStack.getInstance().hasActivity(FrameActivity.class)) {
                        FrameActivityLauncher.startFrameTab(ActivityStack.getInstance().getTopActivity(), 0);
                    }
                    AdAppDetailActivity.launch(ActivityStack.getInstance().getTopActivity(), adDisplayModel, 0);
                    EventBus.getDefault().post(new SplashEvent(3));
                }

                @Override
                public void a(String param, String extra) {
                    String logMsg = "openAppInnerPage param = " + param;
                    // The page opens only when a FrameActivity or SplashActivity is on the stack;
                    // otherwise nothing happens and no event is posted, unlike c, which posts -1.
                    if (ActivityStack.getInstance().hasActivity(FrameActivity.class) || ActivityStack.getInstance().hasActivity(SplashActivity.class)) {
                        UniJumper.openUrl(ActivityStack.getInstance().getTopActivity(), param);
                        EventBus.getDefault().post(new SplashEvent(1));
                    }
                }

                @Override
                public void d(final String appId, final String path) {
                    String logMsg = " openMiniProgram s = " + appId + ", s1 = " + path;
                    // Unlike b, this starts the frame tab only when neither FrameActivity nor
                    // SplashActivity is present.
                    if (!ActivityStack.getInstance().hasActivity(FrameActivity.class) && !ActivityStack.getInstance().hasActivity(SplashActivity.class)) {
                        FrameActivityLauncher.startFrameTab(ActivityStack.getInstance().getTopActivity(), 0);
                    }
                    // The top activity is read once here and reused by the dialog and by the jump
                    // button's handler.
                    final Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(topActivity, DeskGuideActivity.class);
                    dialogBuilder.setTitleRes(R.string.tips);
                    dialogBuilder.setMessageRes(R.string.splash_open_mini_program);
                    // The button labelled R.string.arrow makes the jump and posts 11; the
                    // R.string.cancel button below only posts 10.
                    dialogBuilder.setNegativeButton(R.string.arrow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Activity activity = topActivity;
                            if (activity == null || activity.isFinishing()) {
                                EventBus.getDefault().post(new SplashEvent(-1));
                                return;
                            }
                            String encodedPath = path;
                            try {
                                if (path != null) {
                                    // JSONObject.quote escapes the path as a JSON string and wraps
                                    // it in quotes, and the substring drops those two quotes
                                    // before URL encoding, so a"b becomes a\"b and then a%5C%22b.
                                    // A null path stays null and String.format writes it as
                                    // "null"; if encoding throws, the raw path is used.
                                    String quoted = JSONObject.quote(path);
                                    encodedPath = URLEncoder.encode(quoted.substring(1, quoted.length() - 1), "UTF-8");
                                }
                            } catch (UnsupportedEncodingException ignored) {
                            }
                            // appId goes into the link as given, while the path has been escaped
                            // and encoded as above.
                            UniJumper.openUrl(topActivity, String.format("gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"openminapp\",\"p\":{\"miniappid\":\"%1$s\",\"path\":\"%2$s\",\"release_type\":0,\"jumpmain\":0,\"source\":\"splash\"}}]}", appId, encodedPath));
                            EventBus.getDefault().post(new SplashEvent(11));
                        }
                    });
                    dialogBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            EventBus.getDefault().post(new SplashEvent(10));
                        }
                    });
                    Dialog createDialog = dialogBuilder.createDialog(2);
                    // A touch outside the dialog does not dismiss it.
                    createDialog.setCanceledOnTouchOutside(false);
                    createDialog.show();
                }
            });
        }
    }
}
