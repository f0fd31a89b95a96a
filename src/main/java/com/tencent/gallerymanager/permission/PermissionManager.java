/*
 * Checks and requests runtime and device-specific permissions, keyed by integer permission IDs,
 * through static methods. Most methods first require DeviceInfo2.hasAgreed() and return a neutral
 * value when it is false. getPermissionState and getPermissionStates also wait for init to set the
 * shared initialized flag, and return state 2 until then. Availability and requests go to
 * PermissionGuide when it reports an adapter solution for the ID; otherwise local handlers take
 * over for IDs 3, 4, 5 and 6. needsGuide and needsAuthorization combine the guide state with
 * per-ID flags kept in PrefStore under the "H_S_PPID" prefix.
 */
package com.tencent.gallerymanager.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.syncaccount.SyncAccountSwitch;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.autostart.AutoStartPermissionManager;
import com.tencent.gallerymanager.autostart.AutoStartSwitch;
import com.tencent.gallerymanager.autostart2.AutoStartReporter;
import com.tencent.gallerymanager.taiji.callback.GuidePageCallback;
import com.tencent.gallerymanager.taiji.callback.GuideWindowCallback;
import com.tencent.gallerymanager.usage.UsageAccessHelper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.survive.AliveTimeTracker;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.FloatWindowGuideActivity;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution.OemGuide;
import com.tencent.gallerymanager.util.RomChecker;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.DiagnosticReporter;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import common.foundation.platform.app.base.context.AppContextHolder;
import pelmelix.common.module.pgsdk.PermissionGuide;
import pelmelix.common.module.pgsdk.RequestCallback;
import pelmelix.common.module.pgsdk.manager.ITaijiPrivacyManager;

public class PermissionManager {

    /**
     * Set to true only at the end of init. While it is false, the state queries return the default
     * 2 instead of calling PermissionGuide.
     */
    private static volatile AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Flags default to true, so a flag never written by saveFlag reads as enabled.
     */
    public static boolean isFlagEnabled(String flag) {
        return PrefStore.getInstance().getBoolean(flag, true);
    }

    /**
     * Sync being enabled short-circuits to true. Otherwise the stored "L_T_G_A_S" value is
     * compared with 180000, and the current elapsedRealtime is the default when nothing is stored.
     * With nothing stored, a call 120000 ms after boot gives true and one 200000 ms after boot
     * gives false.
     */
    private static boolean shouldSkipPrompt() {
        if (SyncAccountSwitch.isSyncEnabled()) {
            return true;
        }

        long elapsedRealtime = SystemClock.elapsedRealtime();
        long lastGuideTime = PrefStore.getInstance().readLong("L_T_G_A_S", elapsedRealtime);
        // Skip prompt while the stored value is within 3 minutes
        return lastGuideTime <= 180000L;
    }

    /**
     * Returns 2 without consulting PermissionGuide when the agreement is missing or init has not
     * run yet. An exception from the guide is printed and also leaves 2.
     */
    public static int getPermissionState(int permissionID) {
        int state = 2;

        if (!DeviceInfo2.hasAgreed()) {
            return state;
        }

        if (!initialized.get()) {
            return state;
        }

        try {
            state = PermissionGuide.checkPermission(permissionID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Every slot is prefilled with 2, so a missing agreement or pending init returns an array as
     * long as the input, filled with 2. On success the guide's array replaces it whole, so its
     * length is whatever the guide returns and callers should check it.
     */
    public static int[] getPermissionStates(int... permissionIDs) {
        int[] states = new int[permissionIDs.length];
        Arrays.fill(states, 2);

        if (!DeviceInfo2.hasAgreed()) {
            return states;
        }

        if (!initialized.get()) {
            return states;
        }

        try {
            states = PermissionGuide.checkPermissions(permissionIDs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return states;
    }

    /**
     * Any exception from the guide is printed and turned into false.
     */
    public static boolean isDefaultEnabled(int permissionID) {
        try {
            return PermissionGuide.isPermissionDefaultEnable(permissionID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The guide's adapter solution is tried first, and the local handlers in hasSpecialPermission
     * only when it reports none. An exception is printed, sent to DiagnosticReporter, and leaves
     * false.
     */
    public static boolean isAvailable(int permissionID) {
        if (!DeviceInfo2.hasAgreed()) {
            return false;
        }

        boolean result = false;
        try {
            result = hasAdapterSolution(permissionID);
            // 没有适配方案时检查本地方案
            if (!result) {
                result = hasSpecialPermission(permissionID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DiagnosticReporter.getInstance().reportException(e);
        }
        return result;
    }

    /**
     * Local fallback with no agreement check. ID 4 asks AutoStartPermissionManager whether
     * auto-start is supported, ID 3 reads AutoStartSwitch, and every other ID gives false.
     */
    public static boolean hasSpecialPermission(int permissionID) {
        switch (permissionID) {
            case 4:
                return AutoStartPermissionManager.isAutoStartSupported();
            case 3:
                return AutoStartSwitch.isEnabled();
            default:
                break;
        }
        return false;
    }

    /**
     * APP检测Rom是否支持权限检测
     *
     * @param permissionID Rom权限ID
     * @return true: 已支持，false: 未支持
     */
    public static boolean hasAdapterSolution(int permissionID) {
        // The guide answers with an int code. Any non-zero code counts as supported, while 0, a
        // missing agreement or an exception all give false.
        if (!DeviceInfo2.hasAgreed()) {
            return false;
        }

        boolean result = false;
        try {
            int solution = PermissionGuide.hasAdapterSolution(permissionID);
            result = solution != 0;
        } catch (Exception e) {
            e.printStackTrace();
            DiagnosticReporter.getInstance().reportException(e);
        }
        return result;
    }

    /**
     * Maps app IDs to manifest permission strings: 29 camera, 30 record audio, 2 both external
     * storage permissions from Jelly Bean up, and 1 phone state. 26 gives the launcher shortcut
     * permission from KitKat up, and 24 coarse location from M up. Unknown IDs add nothing, so the
     * result can be empty, and a repeated ID repeats its strings. For example, IDs (2, 29) give
     * READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA, in scan order.
     */
    public static String[] getManifestPermissions(int... permissionIDs) {
        int version = Build.VERSION.SDK_INT;
        ArrayList<String> manifestPermArr = new ArrayList<>();
        for (int permission : permissionIDs) {
            if (29 == permission) {
                manifestPermArr.add(Manifest.permission.CAMERA);
            }
            if (30 == permission) {
                manifestPermArr.add(Manifest.permission.RECORD_AUDIO);
            }
            if (2 == permission && version >= Build.VERSION_CODES.JELLY_BEAN) {
                manifestPermArr.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                manifestPermArr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (1 == permission) {
                manifestPermArr.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (26 == permission && version >= Build.VERSION_CODES.KITKAT) {
                manifestPermArr.add("com.android.launcher.permission.INSTALL_SHORTCUT");
            }
            if (24 == permission && version >= Build.VERSION_CODES.M) {
                manifestPermArr.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        String[] permissions = new String[manifestPermArr.size()];
        for (int i = 0; i < manifestPermArr.size(); i++) {
            permissions[i] = manifestPermArr.get(i);
        }
        return permissions;
    }

    /**
     * Delegates straight to the guide with no agreement or init check.
     */
    public static String getPermissionName(int permId) {
        String searchName = PermissionGuide.getPermissionName(permId);
        return searchName;
    }

    /**
     * Below Android M the method returns true without checking anything. From M up it returns
     * false at the first permission not granted, and an empty array loops zero times and yields
     * true.
     */
    public static boolean hasCommonPermissions(@NonNull Context context,
                                               @NonNull @Size(min = 1) String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The name most callers use for hasManifestPermission.
     */
    public static boolean hasPermission(@NonNull Context context, int permissionID) {
        return hasManifestPermission(context, permissionID);
    }

    /**
     * An ID with no manifest mapping gives an empty array, which hasCommonPermissions treats as
     * granted. Such an ID therefore reads as held once the agreement is given.
     */
    public static boolean hasManifestPermission(@NonNull Context context, int permissionID) {
        if (!DeviceInfo2.hasAgreed()) {
            return false;
        }
        return hasCommonPermissions(context, getManifestPermissions(permissionID));
    }

    /**
     * True as soon as any one permission needs a rationale; an empty list gives false.
     */
    public static boolean shouldShowRationale(@NonNull Activity act,
                                              @NonNull String... permissions) {
        boolean shouldRational = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(act, permission)) {
                shouldRational = true;
                break;
            }
        }
        return shouldRational;
    }

    /**
     * Writes the same PrefStore key that isFlagEnabled reads, keyed by the string given.
     */
    public static void saveFlag(String flag, boolean can) {
        PrefStore.getInstance().putBooleanValue(flag, can);
    }

    /** The user confirmed opening this permission in a guide (the "H_S_PPID" flag the guide callbacks store). */
    public static boolean isOpenConfirmed(int permissionID) {
        // Same "H_S_PPID" plus ID key that needsGuide reads; it defaults to false when never
        // stored.
        return PrefStore.getInstance().getBoolean("H_S_PPID" + permissionID, false);
    }

    /**
     * @param activity    Activity
     * @param permissions 请求的权限
     * @param requestCode 请求权限的requestCode 用于在Activity的onRequestPermissionsResult回调中传递
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // A null activity is ignored, so no onRequestPermissionsResult will follow for this call.
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Does nothing without the agreement. shown records whether some guide or local flow was
     * started, and success whether it was the guide path; both feed only the ID 4 reporting at the
     * end.
     */
    public static void requestPermission(final int permissionID, final RequestCallback callback, final int requestCode) {
        if (!DeviceInfo2.hasAgreed()) {
            return;
        }

        boolean shown = false;
        boolean success = false;

        // For ID 4, the wrapper reports the first result state before forwarding, so the flow must
        // deliver at least one state. Other IDs pass straight through to the caller's callback.
        RequestCallback callbackWrapper = new RequestCallback() {
            @Override
            public void onCallback(int[] permIDs, int[] states) {
                if (permissionID == 4) {
                    if (states[0] == 0) {
                        ReportFacade.addItem(82086);
                    } else if (states[0] == -1) {
                        ReportFacade.addItem(82085);
                    } else {
                        ReportFacade.addItem(82087);
                    }

                    AutoStartReporter.reportResult(states[0]);
                    ReportFacade.addParamValues(82099, ReportKeys.buildTripleKey(requestCode,
                            1, states[0]));
                }

                callback.onCallback(permIDs, states);
            }
        };

        if (hasAdapterSolution(permissionID)) {
            // The guide path counts as shown and successful at once; its outcome arrives later
            // through callbackWrapper.
            PermissionGuide.build(permissionID).request(callbackWrapper);
            shown = true;
            success = true;
        } else {
            switch (permissionID) {
                case 4:
                    // Without local auto-start support nothing is started and shown stays false,
                    // which the ID 4 report below records.
                    if (!hasSpecialPermission(permissionID)) {
                        break;
                    }
                    AutoStartPermissionManager.startProxyTypeFour(callbackWrapper);
                    shown = true;
                    break;

                case 3:
                    // 仅检查，不做引导
                    hasSpecialPermission(permissionID);
                    break;

                case 5:

                    // Here the local flow receives the caller's callback directly, not the
                    // wrapper; the wrapper only adds reporting for ID 4.
                    if (RomChecker.isOppo2()) {
                        AutoStartPermissionManager.startProxyTypeFive(callback);
                        shown = true;
                        break;
                    }
                    // Either path starts a guide activity over the current top activity or shows a
                    // tip. Neither sets shown or calls back, and neither does the ID 6 path, so
                    // the caller's callback is not invoked there.
                    if (OemGuide.hasSolution()) {
                        Activity act = ActivityStack.getInstance().getCurrentActivity();
                        FloatWindowGuideActivity.start(act, "");
                    } else {
                        ToastUtils.showTopTip(GalleryActionUtils.getStringRes(R.string.float_window_auth), ToastUtils.TipType.TYPE_ORANGE);
                    }
                    break;

                case 6:
                    UsageAccessHelper.openUsageAccessSettings(AppContextHolder.context);
                    break;

                default:
                    break;
            }
        }

        // Report data
        if (permissionID == 4) {
            // A shown flow for ID 4 stores the wall-clock time under "L_T_H_O_A_S" and records
            // whether it went through the guide. A flow not shown gets its own triple key. These
            // triples use 0 in the middle slot, while the wrapper's result report uses 1 together
            // with the state.
            ReportFacade.addItem(82084);
            if (shown) {
                PrefStore.getInstance().putLong("L_T_H_O_A_S", System.currentTimeMillis());
                AutoStartReporter.reportPageClosed();
                if (success) {
                    ReportFacade.addItem(82100);
                } else {
                    ReportFacade.addItem(82101);
                }
                ReportFacade.addParamValues(82099, ReportKeys.buildTripleKey(requestCode,
                        0, 0));
            } else {
                ReportFacade.addParamValues(82099, ReportKeys.buildTripleKey(requestCode,
                        0, 1));
                ReportFacade.addItem(82102);
            }
        }
    }

    /**
     * True when the ID can be handled at all, per isAvailable, yet needsGuide says no guide is
     * needed.
     */
    public static boolean needsAuthorization(int permissionID) {
        if (!DeviceInfo2.hasAgreed()) {
            return false;
        }
        return isAvailable(permissionID) && !needsGuide(permissionID);
    }

    /**
     * 判断是否应该引导前往权限设置界面
     */
    public static boolean needsGuide(int permissionID) {
        // ID 3 is decided entirely by the time rules in shouldRemindAfterDelay.
        if (!DeviceInfo2.hasAgreed()) {
            return false;
        }

        if (permissionID == 3) {
            return shouldRemindAfterDelay();
        }

        boolean result = false;
        // Before init this is always 2, so the answer then comes from the case 2 rules.
        int state = getPermissionState(permissionID);
        // State 0 always gives true. For states -1 and 1, ID 4 gives true when the vendor code is
        // 0 and otherwise follows the stored confirmation flag; other IDs give false. For state 2,
        // ID 4 gives true when shouldSkipPrompt holds, follows the flag for vendor code 2, gives
        // true for vendor code 0 and false for other codes. Other IDs follow the flag. Any other
        // state gives false.
        switch (state) {
            case 0:
                result = true;
                break;

            case -1:
            case 1:
                if (permissionID == 4) {
                    if (AutoStartPermissionManager.getVendorCode() == 0) {
                        result = true;
                    } else {
                        result = PrefStore.getInstance().getBoolean("H_S_PPID" + permissionID, false);
                    }
                } else if (permissionID == 3) {
                    result = PrefStore.getInstance().getBoolean("H_S_PPID" + permissionID, false);
                }
                break;

            case 2:
                if (permissionID == 4) {
                    if (shouldSkipPrompt()) {
                        result = true;
                        break;
                    }

                    switch (AutoStartPermissionManager.getVendorCode()) {
                        case 2:
                            result = PrefStore.getInstance().getBoolean("H_S_PPID" + permissionID, false);
                            break;

                        case 0:
                            result = true;
                            break;

                        default:
                            break;
                    }
                } else {
                    result = PrefStore.getInstance().getBoolean("H_S_PPID" + permissionID, false);
                }
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * 延迟后再提醒：
     * 记录首次检测时间，三天内不重复引导，三天后仍无权则再次引导
     */
    private static boolean shouldRemindAfterDelay() {
        // A missing agreement gives false, and an ID 3 that is not available gives true. On the
        // first call that gets past these checks, the current time is stored as the first check
        // time.
        if (!DeviceInfo2.hasAgreed()) {
            return false;
        }

        // 不支持该权限则不再引导
        if (!isAvailable(3)) {
            return true;
        }

        PermissionPrefs prefs = PermissionPrefs.getInstance();

        // 记录权限首次检测时间
        long firstCheckTime = prefs.getFirstCheckTime(3);
        // Zero means nothing was stored yet; once written, the value persists, so the three-day
        // window counts from that first call.
        if (0 == firstCheckTime) {
            firstCheckTime = System.currentTimeMillis();
            prefs.setFirstCheckTime(3, firstCheckTime);
        }

        // 是否曾经引导过
        long manualTime = prefs.getManualGuideTime();
        if (manualTime > 0) {
            // 曾经引导过
            if (System.currentTimeMillis() - manualTime < 3 * 24 * 60 * 60 * 1000L) {
                // 三天内绝不再次引导
                return true;
            }

            // Each entry times one day in ms is compared with 1600 hours (5,760,000,000 ms). Entry
            // 67 gives 5,788,800,000 and passes; 66 gives 5,702,400,000 and fails. The cast to
            // long comes first because the int product would overflow from 25 upward. The first
            // passing entry marks the solution effective and returns true; an empty list or no
            // passing entry marks it not effective and returns false.
            List<Integer> timeList = AliveTimeTracker.getInstance().getThreeDayAliveTimes();
            for (Integer time : timeList) {
                // 按天计的存活时长折算后达到1600小时即视为有效
                long threshold = 1600L * 60 * 60 * 1000;
                if ((long) time * 24 * 60 * 60 * 1000 >= threshold) {
                    prefs.setSolutionEffective(true);
                    prefs.setSolutionState(3, 1);
                    return true;
                }
            }

            // 没有满足条件的
            prefs.setSolutionEffective(false);
            prefs.setSolutionState(3, 0);
            return false;

        } else {
            // 没有引导过
            if (isDefaultEnabled(3) &&
                System.currentTimeMillis() - firstCheckTime < 3 * 24 * 60 * 60 * 1000L) {
                // 默认已开启且首次检测在三天内，记录引导时间
                prefs.setManualGuideTime(System.currentTimeMillis());
                // Storing the manual time sends later calls into the manualTime branch, so they
                // also return true for the next three days.
                return true;
            }
        }

        // Reached when no manual guide time is stored and either ID 3 is not enabled by default or
        // the first check is three or more days old.
        return false;
    }

    /**
     * Must run before the state queries can return real states; until then they return 2.
     */
    public static void init(Application application) {
        DiagnosticReporter.getInstance().markStartTime();
        DiagnosticReporter.getInstance().addLog("PermissionManager.init");
        //初始化TMS SDK 用于权限引导
        PermissionGuide.init("PERMISSION_GUIDE_APP_ID", new TaijiFactory());
        //设置太极隐私接口，用于判断同意了隐私协议才能使用IMEI等信息
        PermissionGuide.setTaijiPrivacyManager(new ITaijiPrivacyManager() {
            @Override
            public String getModel() {
                return DeviceInfo2.getModel();
            }

            @Override
            public String getImei() {
                return DeviceInfo2.getImei(AppContextHolder.context);
            }

            @Override
            public boolean hasAgreePrivacyProtocal() {
                return DeviceInfo2.hasAgreed();
            }
        });
        //设置是否打开 太极内部的log 调试用
        PermissionGuide.setLogEnable(false);
        //拉取适配解决方案
        PermissionGuide.pullAdapterSolution();
        //设置太极的页面与窗口回调
        PermissionGuide.setPageCallback(new GuidePageCallback());
        PermissionGuide.setWindowCallback(new GuideWindowCallback());

        // Set last, so the state queries see true only after all the configuration above has run.
        initialized.set(true);
    }
}
