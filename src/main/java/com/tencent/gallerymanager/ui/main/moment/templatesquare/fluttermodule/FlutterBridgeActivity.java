/*
 * Hosts a Flutter screen and bridges it to the Android app. configureFlutterEngine wires three
 * channels on the engine: a method channel whose calls handleMethodCall dispatches to sharing,
 * navigation, login, photo picking, reporting and data queries; an event channel that pushes font
 * paths and daily data to Dart once Dart listens; and a CalteTro channel whose numbered messages
 * messageHandler forwards to CommunityManager. onCreate reads the route and source from the launch
 * intent. The day-sign routes also get immersive mode, a data refresh and a one-time notification
 * guide. On the day-sign route, back presses and finish requests go through a rate-limited dialog,
 * and onDestroy reports how long the day-sign or community screen stayed open.
 */
package com.tencent.gallerymanager.ui.main.moment.templatesquare.fluttermodule;

import DrabeLor.UserInfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.caltetro.CalteTro;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.community.CommunityManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.daily.DailyDataMgr;
import com.tencent.gallerymanager.jump.router.UniJumper;
import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.wechat.ShareFileUtil;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.drawman.font.FontConfig.FontType;
import com.tencent.gallerymanager.ui.main.moment.f0.ReportHelper;
import com.tencent.gallerymanager.ui.main.moment.f0.c.FlagEvent;
import com.tencent.gallerymanager.ui.main.moment.f0.d.ChouQianUserManager;
import com.tencent.gallerymanager.ui.main.moment.f0.d.LunarCalendar;
import com.tencent.gallerymanager.ui.main.moment.f0.d.ShareHelper;
import com.tencent.gallerymanager.ui.main.more.MoreSettingActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.NotificationUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import kotlin.Unit;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FlutterBridgeActivity extends FlutterActivity {
    private static final String TAG = FlutterBridgeActivity.class.getSimpleName();
    /**
     * Uptime in milliseconds when a day-sign route was opened, or -1 when none was; onDestroy
     * reports the elapsed time only while it is positive and then resets it.
     */
    long daySignStartTime = -1L;
    /**
     * Kept from configureFlutterEngine so the channel registration methods can reach the engine's
     * Dart executor.
     */
    protected FlutterEngine flutterEngine;
    private String selectedImagePath;
    /**
     * Set when Dart starts listening on the event channel; the push helpers check it for null
     * before scheduling a send.
     */
    private EventChannel.EventSink eventSink;
    /**
     * Taken from the intent's "from" extra, default 2; the value 117 makes share, photo-pick and
     * web-view actions finish the current AI task.
     */
    private int fromSource = 2;
    /**
     * Defaults to the day-sign route, but handleIntent overwrites it with the "route" extra
     * whenever the intent has extras, which can leave it null if that key is absent.
     */
    private String route = DRAW_MAN_ROUTE;
    /**
     * Set by the UPLOAD_EMID call; decides whether the day-sign dialog buttons leave through
     * onBackPressed or through finish.
     */
    private boolean isDaySignShare = false;
    /**
     * Shared between the DailyDataMgr refresh callback and the GET_DEFAULT_IMAGE call, which polls
     * it briefly before answering.
     */
    private boolean initFinished = false;

    private static final String DRAW_MAN_ROUTE = "day_sign"; // 日签
    private static final String SHARE_TO_APP = "shareToApp";
    private static final String FINISH_ACTIVITY = "finishActivity";
    private static final String CHECK_NET_STATE = "check_net_state";
    private static final String SELECT_PHOTO_ACTIVITY = "selectPhotoActivity";
    private static final String UPLOAD_EMID = "upload_emid";
    private static final String UPLOAD_EMID_STR = "upload_emid_str";
    private static final String GET_DEFAULT_IMAGE = "getDefaultImage";
    private static final String GET_USER_INFO = "get_user_info";
    private static final String GO_LOGIN = "go_login";
    private static final String GO_TO_WEB_VIEW = "go_to_webview";
    private static final String GO_TO_JUMP = "go_to_jump";
    private static final String GO_TO_SETTING = "go_to_setting";
    private static final String GET_AVATAR_URL = "get_avatar_url";
    private static final String get_community_switch = "get_community_switch";
    private static final String getChineseDate = "getChineseDate";
    private static final String getNetState = "getNetState";
    private static final String getHeightScale = "getHeightScale";

    /**
     * Handles numbered CalteTro messages by unpacking positional arguments and forwarding them
     * with the callback to CommunityManager, which answers through that callback.
     */
    private CalteTro.Interceptor2 messageHandler = new CalteTro.Interceptor2() {
        // Every path returns true, so the message always counts as handled; unknown ids are
        // answered at once with code -11112 and an empty JSON object. Missing arguments leave the
        // defaults of 0 or an empty string in place.
        @Override
        public boolean intercept(int msgId, List<Object> args, CalteTro.ResultCallback callback) {
            switch (msgId) {
                case 7724:
                    int page = 0;
                    long ts = 0;
                    if (args != null && !args.isEmpty()) {
                        // The first argument must be an Integer here; any other boxed type makes
                        // this cast throw.
                        page = (int) args.get(0);
                        if (args.size() > 1) {
                            Object tsArg = args.get(1);
                            // Dart integers can arrive as Integer or Long depending on their size,
                            // so both are widened to long; for example 5 arrives as Integer and
                            // 5000000000 as Long. Any other type leaves ts at 0.
                            if (tsArg instanceof Integer) {
                                ts = (int) tsArg;
                            } else if (tsArg instanceof Long) {
                                ts = (long) tsArg;
                            }
                        }
                    }
                    CommunityManager.getInstance().queryFriendMediaInfo(page, ts, callback);
                    return true;

                case 7725:
                    String time = "";
                    if (args != null && !args.isEmpty()) {
                        // toString is called on the argument, so a numeric time from Dart is
                        // passed on as its decimal text.
                        time = args.get(0).toString();
                    }
                    CommunityManager.getInstance().queryMediaInfoListByTime(time, callback);
                    return true;

                case 7726:
                    int direct = 0;
                    // Reuses the time variable declared in the previous case, since every case
                    // shares the switch's scope.
                    time = "";
                    if (args != null && !args.isEmpty()) {
                        direct = (int) args.get(0);
                        if (args.size() > 1) {
                            time = args.get(1).toString();
                        }
                    }
                    CommunityManager.getInstance().queryMediaInfoListByPage(direct, time, callback);
                    return true;

                case 7727:
                    // Cases 7727 to 7730 share one argument shape, an album id and an optional
                    // time, both turned into strings.
                    String albumId = "";
                    time = "";
                    if (args != null && !args.isEmpty()) {
                        albumId = args.get(0).toString();
                        if (args.size() > 1) {
                            time = args.get(1).toString();
                        }
                    }
                    CommunityManager.getInstance().fetchFriendMediaInfo(albumId, time, callback);
                    return true;

                case 7728:
                    albumId = "";
                    time = "";
                    if (args != null && !args.isEmpty()) {
                        albumId = args.get(0).toString();
                        if (args.size() > 1) {
                            time = args.get(1).toString();
                        }
                    }
                    CommunityManager.getInstance().reportViewEvent(albumId, time, callback);
                    return true;

                case 7729:
                    albumId = "";
                    time = "";
                    if (args != null && !args.isEmpty()) {
                        albumId = args.get(0).toString();
                        if (args.size() > 1) {
                            time = args.get(1).toString();
                        }
                    }
                    CommunityManager.getInstance().reportViewEndEvent(albumId, time, callback);
                    return true;

                case 7730:
                    albumId = "";
                    time = "";
                    if (args != null && !args.isEmpty()) {
                        albumId = args.get(0).toString();
                        if (args.size() > 1) {
                            time = args.get(1).toString();
                        }
                    }
                    CommunityManager.getInstance().reportHeartBeatEvent(albumId, time, callback);
                    return true;

                case 7731:
                    long dateline = 0;
                    if (args != null && !args.isEmpty()) {
                        Object datelineArg = args.get(0);
                        // Same Integer-or-Long widening as for the timestamp in case 7724.
                        if (datelineArg instanceof Integer) {
                            dateline = (int) datelineArg;
                        } else if (datelineArg instanceof Long) {
                            dateline = (long) datelineArg;
                        }
                    }
                    CommunityManager.getInstance().uploadOwnerMedia(dateline, callback);
                    return true;

                case 7732:
                    CommunityManager.getInstance().fetchFriendNotifyInfo(callback);
                    return true;

                default:
                    callback.onResult(-11112, "{}");
            }
            return true;
        }
    };

    static {
        // Installs a FlutterInjector with CustomFlutterLoader when the class loads, before any
        // instance exists, so the loader used in onCreate is the custom one.
        FlutterInjector.setInstance(new FlutterInjector.Builder()
                .setFlutterLoader(new CustomFlutterLoader())
                .build()
        );
    }

    /**
     * 显示日签弹窗
     */
    private void showDaySignDialog() {
        // Three early exits fall back to the normal back behaviour: the dialog was already shown
        // today, it has been shown three times (counts 0, 1 and 2 pass, 3 does not), or the stored
        // switch is true, which is also its default. Calling super.onBackPressed skips this
        // class's override, which would otherwise call back into this method.
        long lastTime = PrefStore.getInstance().getLong("I_R_Q_O_T_T", 0L);
        if (TimelineDateUtil.isSameDay(lastTime, System.currentTimeMillis())) {
            super.onBackPressed();
            return;
        }
        int times = PrefStore.getInstance().getInt("I_R_Q_O_T", 0);
        if (times > 2) {
            super.onBackPressed();
            return;
        }
        boolean channelSwitch = PrefStore.getInstance().getBoolean("IS_H_O_R_Q", true);
        if (channelSwitch) {
            super.onBackPressed();
            return;
        }

        // The time and count are written before the dialog appears, so a showing counts even if it
        // is dismissed without a choice.
        PrefStore.getInstance().putLong("I_R_Q_O_T_T", System.currentTimeMillis());
        PrefStore.getInstance().putInt("I_R_Q_O_T", times + 1);

        ReportFacade.report(84961);
        ReportFacade.report(82587);

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(FlutterBridgeActivity.this, this.getClass());
        builder.setTitleRes(R.string.day_sign_dialog_title);
        // Both buttons end the screen; accepting also turns the switch on and may open
        // notification settings, giving up turns it off.
        builder.setPositiveButton(R.string.day_sign_accept, this::onDaySignAccept);
        builder.setNegativeButton(R.string.day_sign_give_up, this::onDaySignGiveUp);
        builder.create(2).show();
    }

    /**
     * 获取个人信息
     */
    private String getUserInfoJson() {
        // Serialises the account's user id, head URL and nickname into a JSON string with fastjson
        // for the Dart side.
        AccountInfoManager manager = AccountInfoManager.getInstance();
        String jsonobj = com.alibaba.fastjson.JSON.toJSONString(new UserInfo(manager.getUserId(), manager.getHeadUrl(), manager.getNickname()));
        return jsonobj;
    }

    /**
     * Never returns null: when no account manager exists, the user is logged out, or the head URL
     * is null, the result is an empty string.
     */
    private String getAvatarUrl() {
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        String avatarUrl = null;
        if (accountInfoManager != null && accountInfoManager.isLoggedIn()) {
            avatarUrl = accountInfoManager.getHeadUrl();
        }
        if (avatarUrl == null) {
            avatarUrl = "";
        }
        return avatarUrl;
    }

    private void fetchDefaultImage() {
        // Refreshes daily data with no first callback; the second callback only marks
        // initialisation as finished for GET_DEFAULT_IMAGE.
        DailyDataMgr.refreshAll(null, this::onInitFinished);
    }

    private void handleIntent() {
        try {
            if (getIntent() != null) {
                // Errors while reading extras are caught and printed, so a bad intent still leaves
                // the defaults for from and route.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    extras.getInt("tid", -1);
                    fromSource = extras.getInt("from", 2);
                    route = extras.getString("route");
                }
                if (DRAW_MAN_ROUTE.equals(route)) {
                    ReportFacade.report(84924);
                    ReportFacade.report(84923);
                    // Both day-sign entry routes start the dwell timer that onDestroy reports; the
                    // shortcut route reports its entry but starts no timer.
                    daySignStartTime = SystemClock.uptimeMillis();
                } else if ("day_sign_push".equals(route)) {
                    ReportFacade.report(84925);
                    ReportFacade.report(84923);
                    daySignStartTime = SystemClock.uptimeMillis();
                } else if ("day_sign_shortcut".equals(route)) {
                    ReportFacade.report(84987);
                } else if ("community_main".equals(route) || "community_msg".equals(route)) {
                    // Community routes start their own timer, reported under a separate id in
                    // onDestroy.
                    communityStartTime = SystemClock.uptimeMillis();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


        // Runs outside the try so it uses whatever route was settled on, including the default
        // when the intent had no extras.
        if (DRAW_MAN_ROUTE.equals(route) || "day_sign_push".equals(route)) {
            if (ScreenUtils.hasNavigationBar(this)) {
                setImmersiveUi();
            }
            fetchDefaultImage();
            showNotiGuideDialog();
        }
    }

    /**
     * Refuses to launch and shows a retry tip until FlutterReadyChecker reports ready. SINGLE_TOP
     * with CLEAR_TOP reuses a running instance, which only receives onNewIntent, so its route and
     * source are not read again.
     */
    public static void start(Activity activity, int from, String route) {
        if (!FlutterReadyChecker.isReady()){
            ToastUtils.showBottomTip("请稍后重试", ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        Intent intent = new Intent(activity, FlutterBridgeActivity.class);
        intent.setAction(Intent.ACTION_RUN);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The route is put on the intent directly and again inside the bundle under the same key;
        // the bundle also carries the source.
        intent.putExtra("route", route);
        Bundle bundle = new Bundle();
        bundle.putString("route", route);
        bundle.putInt("from", from);
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completion callback for the refresh started by fetchDefaultImage; it sets the flag that
     * GET_DEFAULT_IMAGE waits on and returns null as its Unit result.
     */
    private Unit onInitFinished(String json) {
        initFinished = true;
        return null;
    }

    /**
     * Dispatches one Dart method call by name; some branches reply through result, some start
     * another screen, and some only report or show a tip.
     */
    private void handleMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        //调用get方法的时候通过result.success(map值)方式回调,这个是回调到flutter那方去了
        switch (methodCall.method) {
            case SHARE_TO_APP:
                String shareType = methodCall.argument("shareType");
                String path = methodCall.argument("path");
                // From ShareFileUtil's SDK threshold upward the file is first moved into the share
                // cache and the new path is shared; onCreate clears that cache each time the
                // activity is created.
                if (Build.VERSION.SDK_INT >= ShareFileUtil.sdkVersionThreshold) {
                    path = ShareFileUtil.moveToShareCacheDir(path);
                    String pathLog = "path=" + path;
                }
                ShareHelper.shareToChannel(this, path, shareType);

                TaskManager.getInstance().recordClick(6000);
                if (fromSource == 117) {
                    AiTaskManager.getInstance().finishCurrentTask();
                }

                break;

            case FINISH_ACTIVITY:
                // On the day-sign route a finish request behaves like a back press: it posts
                // FlagEvent(true) and goes through the rate-limited dialog instead of finishing at
                // once.
                if (route != null && route.equals(DRAW_MAN_ROUTE)) {
                    EventBus.getDefault().post(new FlagEvent(true));
                    showDaySignDialog();
                } else {
                    finish();
                    // The reply is sent after finish is called, while the channel is still
                    // attached.
                    result.success(true);
                }
                break;

            case CHECK_NET_STATE:
                //如果网络不通，提示
                boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
                // Only shows a tip when offline; Dart gets its answer from getNetState instead.
                if (!isNetworkAvailable) {
                    ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.no_network_go_to_check), ToastUtils.TipType.TYPE_ORANGE);
                }
                break;

            case SELECT_PHOTO_ACTIVITY:
                //跳转到本地相册
                selectPhoto(result);
                TaskManager.getInstance().recordClick(6000);
                if (fromSource == 117) {
                    AiTaskManager.getInstance().finishCurrentTask();
                }
                break;

            case UPLOAD_EMID:
                // The trimmed argument decides the share flag, while the untrimmed text is what
                // gets reported.
                String emid = methodCall.arguments.toString().trim();
                isDaySignShare = "day_sign_share".equals(emid);
                ReportHelper.reportId(methodCall.arguments.toString());
                break;

            case UPLOAD_EMID_STR:
                try {
                    String emidstr = (String) methodCall.argument("key_emid");
                    String datastr = (String) methodCall.argument("key_datastr");
                    // A null or non-numeric key_emid makes Integer.valueOf throw; the exception is
                    // caught and printed, and nothing is reported.
                    ReportFacade.addParamValues(Integer.valueOf(emidstr), datastr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case GET_USER_INFO:
                String userinfo = getUserInfoJson();
                result.success(userinfo);
                break;

            case GO_LOGIN:
                AccountInfoManager manager = AccountInfoManager.getInstance();
                // A logged-out user gets the login prompt, and each of its three outcomes answers
                // with whatever user info exists afterwards, which may still be logged out. A
                // logged-in user is answered at once.
                if (!manager.isLoggedIn()) {
                    LoginPrompt.fromActivity(this).show(new LoginCallback() {
                        @Override
                        public void onLoginCancelled() {
                            try {
                                String userinfo = getUserInfoJson();
                                result.success(userinfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoginSkipped() {
                            try {
                                String userinfo = getUserInfoJson();
                                result.success(userinfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoginResult(boolean success) {
                            try {
                                String userinfo = getUserInfoJson();
                                result.success(userinfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Reuses the userinfo variable declared in the GET_USER_INFO case, since all
                    // cases share one switch scope.
                    userinfo = getUserInfoJson();
                    result.success(userinfo);
                }
                break;
            case GO_TO_WEB_VIEW:
                String url = "";
                try {
                    // String.valueOf turns a null argument into the text "null", which is then
                    // passed on as the URL.
                    String arg = String.valueOf(methodCall.arguments);
                    url = arg;
                } catch (Exception e) {
                }
                SecureWebViewActivity.startBasic(this, 0, "", url);
                TaskManager.getInstance().recordClick(6000);
                if (fromSource == 117) {
                    AiTaskManager.getInstance().finishCurrentTask();
                }
                break;

            case GO_TO_JUMP:
                try {
                    String arg = String.valueOf(methodCall.arguments);
                    // Hands the raw argument text to the app's jump router; any exception it
                    // throws is caught and printed so the channel call does not fail.
                    UniJumper.jumpToUrl(this, arg);
                } catch (Exception e) {
                    String err = "go_to_jump error = " + e.getMessage();
                    e.printStackTrace();
                }
                break;

            case GO_TO_SETTING:
                MoreSettingActivity.launch(this);
                ReportFacade.report(83733);
                break;

            case GET_AVATAR_URL:
                String avatarUrl = getAvatarUrl();
                result.success(avatarUrl);
                break;

            case get_community_switch:
                result.success(CommunityManager.getInstance().isCommunityOpen());
                break;

            case getChineseDate:
                // Expects epoch milliseconds as text; unparseable input such as "abc" falls back
                // to the current time before the lunar date is computed.
                String timex = methodCall.arguments.toString().trim();
                long ts = System.currentTimeMillis();
                try {
                    ts = Long.valueOf(timex);
                } catch (Exception e) {
                }
                String s = LunarCalendar.getLunarDate(ts);
                result.success(s);
                break;

            case getNetState:
                boolean netAvailable = NetworkUtils.isNetworkAvailable(this);
                result.success(netAvailable);
                break;
            case getHeightScale:
                float heightScale = ScreenUtils.getHeightScale();
                result.success(heightScale);
                break;

            case GET_DEFAULT_IMAGE:
                // When the daily data has not finished loading, the calling thread sleeps up to
                // three times 300 ms, about 900 ms in all, stopping early once the flag turns
                // true; it answers either way.
                if (!initFinished) {
                    for (int i = 3; i > 0; i--) {
                        try {
                            Thread.sleep(300); // 数据可能尚未初始化完成，稍微等一下
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (initFinished) {
                            break;
                        }
                    }
                }

                String imageTagStr = methodCall.arguments.toString().trim();
                // An unparseable tag stays -1 and is still passed to pickSharePath; the text "2",
                // for example, picks tag 2.
                int imageTag = -1;
                try {
                    imageTag = Integer.parseInt(imageTagStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String logMsg = "GET_DEFAULT_IMAGE imageTag = " + imageTag + ", mInitFinish = " + initFinished;
                String sharePath = ShareHelper.pickSharePath(imageTag);
                result.success(sharePath);
                break;
        }
    }

    /**
     * Positive button of the notification guide: adds the user to ChouQianUserManager, reports it
     * and opens the system notification settings.
     */
    private void onNotiGuideAccept(DialogInterface dialog, int which) {
        ChouQianUserManager.addUser();
        ReportFacade.report(82591);
        NotificationUtils.openNotificationSettings(this);
    }

    /**
     * When the day-sign screen was reached through a share, leaving goes through onBackPressed; by
     * then the dialog's timestamp is already today, so showDaySignDialog exits at once through the
     * normal back behaviour.
     */
    private void onDaySignAccept(DialogInterface dialog, int which) {
        if (isDaySignShare) {
            onBackPressed();
        } else {
            finish();
        }

        ChouQianUserManager.addUser();

        ReportFacade.report(82588);
        if (NotificationUtils.areNotificationsEnabled2(this)) {
            // The switch is set to true in both branches, so later back presses skip the dialog;
            // only the disabled branch also sets the second flag and opens the settings.
            PrefStore.getInstance().putBoolean("IS_H_O_R_Q", true);// 已经打开了通知的开关
            ReportFacade.report(82592);
        } else {
            PrefStore.getInstance().putBoolean("IS_H_O_R_Q", true);
            ReportFacade.report(82591);
            PrefStore.getInstance().putBoolean("IS_D_S_N_F", true);
            NotificationUtils.openNotificationSettings(this);
        }

        ReportFacade.report(84962);
    }

    private void onDaySignGiveUp(DialogInterface dialog, int which) {
        // Turns the switch off and removes the user, which lets the dialog show again on a later
        // day while the three-show limit allows it.
        PrefStore.getInstance().putBoolean("IS_H_O_R_Q", false);
        ChouQianUserManager.deleteUser();

        if (isDaySignShare) {
            onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * Dart opens the event stream, and listening triggers a daily-data refresh whose results are
     * pushed as maps.
     */
    private void registerEventChannel() {

        new EventChannel(flutterEngine.getDartExecutor(), "com.tencent.gallerymanager/event_channel")
                .setStreamHandler(new EventChannel.StreamHandler() {

                    private void sendPayload(Map map) {
                        // Assumes eventSink is set; the callers only schedule this after checking
                        // it.
                        eventSink.success(map);
                    }

                    private void sendJson(Map map) {
                        eventSink.success(map);
                    }

                    // Sends the FANGSONG and DIDOT font paths, whether the device has a navigation
                    // bar, and the JSON under "json2".
                    private Unit pushDrawmanInfo(String json2) {
                        Map map = new HashMap<>();
                        boolean hasNavigationBar = ScreenUtils.hasNavigationBar(FlutterBridgeActivity.this);
                        map.put("song", com.tencent.gallerymanager.ui.main.moment.FontManager.getFontPath(FontType.FANGSONG));
                        map.put("didot", com.tencent.gallerymanager.ui.main.moment.FontManager.getFontPath(FontType.DIDOT));
                        map.put("hasNav", hasNavigationBar);
                        map.put("json2", json2);
                        if (null != eventSink) {
                            // The send is delayed 100 ms through a Handler; the null check happens
                            // only when scheduling, not when the send runs.
                            new Handler().postDelayed(() -> {
                                sendPayload(map);
                            }, 100);
                        }
                        return null;
                    }

                    private Unit pushJsonOnly(String json2){
                        // Empty or null JSON sends nothing.
                        if (TextUtils.isEmpty(json2)){
                            return null;
                        }
                        Map map = new HashMap<>();
                        map.put("json2", json2);
                        if (null != eventSink) {
                            new Handler().postDelayed(() -> {
                                sendJson(map);
                            }, 100);
                        }
                        return null;
                    }

                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        // The sink must be stored before the refresh starts, because the refresh
                        // callbacks read it to decide whether to push.
                        eventSink = events;
                        DailyDataMgr.refreshAll(s -> {
                            return pushDrawmanInfo(s);
                        }, s -> {
                            return pushJsonOnly(s);
                        });
                    }

                    @Override
                    public void onCancel(Object arguments) {
                    }
                });

    }

    private void registerMethodChannel() {
        //注册MethodChannel并拦截Flutter返回的数据
        new MethodChannel(flutterEngine.getDartExecutor(), "com.tencent.gallerymanager/method_channel")
                /**
                 * 当flutter端调用Android端方法后回调的监听
                 *
                 * MethodCall methodCall  方法调用对象
                 * MethodChannel.Result result  方法调用回调
                 */
                .setMethodCallHandler((methodCall, result) -> {
                    // Every Dart call on this channel goes through handleMethodCall.
                    handleMethodCall(methodCall, result);
                });
    }

    /**
     * Opens a single-image picker with camera, video, cloud, edit and GIF options turned off, and
     * preview on.
     */
    private void selectPhoto(final MethodChannel.Result result) {
        ReportFacade.report(83084);
        SelectPhotoManager.create()
                .setSinglePick(true)
                .setOnlyImage(true)
                .setShowCamera(false)
                .setShowPreview(true)
                .setShowVideo(false)
                .setShowCloud(false)
                .setShowEdit(false)
                .setShowGif(false)
                .start(this, new SelectListener() {
                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> selectList) {
                        // Answers Dart only when at least one image was confirmed, using the first
                        // item's path, which is also kept in selectedImagePath; other outcomes
                        // send no reply here.
                        if (selectList != null && selectList.size() > 0) {
                            selectedImagePath = selectList.get(0).path;
                            if (null != result) {
                                ReportFacade.report(83085);
                                result.success(selectedImagePath);
                            }
                        }
                    }
                });
    }

    private void showNotiGuideDialog() {
        // With notifications already on, the user is added to ChouQianUserManager once, guarded by
        // a stored flag, and no dialog is shown.
        boolean areNotificationsEnabled = NotificationUtils.areNotificationsEnabled2(this);
        if (areNotificationsEnabled) {
            boolean flagSp = PrefStore.getInstance().getBoolean("H_A_D_S_U_D", false);
            if (!flagSp) {
                ChouQianUserManager.addUser();
                PrefStore.getInstance().putBoolean("H_A_D_S_U_D", true);
            }
            return;
        }
        // The guide dialog appears at most once: its flag is written before showing, so a
        // dismissed dialog is not offered again.
        boolean isShowSp = PrefStore.getInstance().getBoolean("H_G_D_S_N", false);
        if (isShowSp) {
            return;
        }

        ReportFacade.report(83739);

        PrefStore.getInstance().putBoolean("H_G_D_S_N", true);
        PrefStore.getInstance().putBoolean("IS_D_S_N_F", true);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
        builder.setTitleRes(R.string.day_sign_noti_guide_dialog_title);
        builder.setPositiveButton(R.string.day_sign_accept, this::onNotiGuideAccept);
        // The negative button gets no handler.
        builder.setNegativeButton(R.string.day_sign_give_up, null);
        builder.create(2).show();
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        //Flutter插件的自动注册
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Must be set before the two register calls below, which read the engine from this field.
        this.flutterEngine = flutterEngine;

        //注册MethodChannel
        registerMethodChannel();
        registerEventChannel();

        // This is paired with CalteTro.release in onDestroy.
        CalteTro.getInstance().initChannel(flutterEngine, false, messageHandler);
    }

    /**
     * 转为全屏（沉浸式）
     */
    protected void setImmersiveUi() {
        // Only called on day-sign routes when the device has a navigation bar; from KitKat on it
        // hides the navigation and status bars with sticky immersive mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 拦截返回事件
     */
    @Override
    public void onBackPressed() {
        // Only the day-sign route is intercepted, posting FlagEvent(true) and showing the dialog;
        // every other route, including a null one, uses the normal back behaviour.
        if (route != null && route.equals(DRAW_MAN_ROUTE)) {
            EventBus.getDefault().post(new FlagEvent(true));
            showDaySignDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Uptime when a community route was opened, or -1; handleIntent sets it and onDestroy reports
     * the elapsed time.
     */
    long communityStartTime = -1L;

    @Override
    protected void onCreate(Bundle b) {
        // Starts the loader installed by the static block before super.onCreate, which sets up the
        // Flutter engine.
        FlutterInjector.instance().flutterLoader().startInitialization(getApplicationContext());
        super.onCreate(b);

        // 错误提示
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (!isNetworkAvailable) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.no_network_go_to_check),
                    ToastUtils.TipType.TYPE_ORANGE);
        }

        // Runs after super.onCreate, so the engine and its channels are already set up when the
        // intent is read.
        handleIntent();

        ShareFileUtil.clearShareCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (daySignStartTime > 0 && route != null && (route.equals(DRAW_MAN_ROUTE) || route.equals("day_sign_push"))) {
            // Reports the dwell time in milliseconds as text; for example an open at uptime 10000
            // and a destroy at 25000 reports "15000".
            ReportFacade.addParamValues(84926, String.valueOf(SystemClock.uptimeMillis() - daySignStartTime));
        }
        if (communityStartTime > 0 && route != null && (route.equals("community_main") || route.equals("community_msg"))) {
            ReportFacade.addParamValues(85132, String.valueOf(SystemClock.uptimeMillis() - communityStartTime));
        }
        // Reset so the same start time is not reported twice; communityStartTime is not reset
        // here.
        daySignStartTime = -1L;

        CalteTro.getInstance().release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent; handleIntent is not called again, so route and
        // fromSource keep their values from onCreate.
        setIntent(intent);
    }
}
