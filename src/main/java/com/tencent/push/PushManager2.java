/*
 * Sets up the push core at startup and installs the strategy that answers each push trigger with a
 * code. init hands ObviLixProxy an application context and a config object, starts the A/B test
 * service and its scene receivers, registers TriggerReceiver for unlock broadcasts, and then sets
 * an anonymous TriggerStrategy on the trigger service. That strategy runs a fixed chain of checks
 * (hour, version change, daily show count, time since last show, recent click, permission guides).
 * It returns at the first check that yields something other than noTrigger. The last push time
 * lives in one static field, read and written through INSTANCE.
 */
package com.tencent.push;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import com.tencent.ep.abtestmanager.api.TestService;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.prefs.ChannelManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.util.AppVersionUtil;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.push.abtest.AbTestReceiver;
import com.tencent.qqpimsecure.pushcore.api.IObviLixConfig;
import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.record.IPushRecordService;
import com.tencent.qqpimsecure.pushcore.api.trigger.ITriggerService;
import com.tencent.qqpimsecure.pushcore.api.trigger.TriggerStrategy;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

import kotlin.Unit;

import java.util.Calendar;

public final class PushManager2 {

    public static final PushManager2 INSTANCE = new PushManager2();
    /**
     * Starts at class-load time, so until onTrigger overwrites it, the interval checks measure
     * from the first use of this class.
     */
    private static long lastPushTime = System.currentTimeMillis();

    private PushManager2() {
    }

    /**
     * Keeps an application context already set on ObviLixProxy and only fills it in when none is
     * set.
     */
    public static final void init(Context context) {
        if (ObviLixProxy.getApplicationContext() == null) {
            ObviLixProxy.setApplicationContext(context.getApplicationContext());
        }
        // The push core looks its permission states up through this service.
        app.service.ServiceManager.registerService(app.service.contract.PermissionChecker.class, new com.tencent.push.permission.PermissionChecker());
        // The config answers the core's queries: 1 for every param type, the build number and
        // channel as strings, and product id 30. It also stores the global control values it is
        // given.
        ObviLixProxy.initCoreService(context, new IObviLixConfig() {
            @Override // com.tencent.qqpimsecure.pushcore.api.IObviLixConfig
            public int getParamType(int paramType) {
                return 1;
            }

            @Override // com.tencent.qqpimsecure.pushcore.api.IObviLixConfig
            public String getBuild() {
                return String.valueOf(AppVersionUtil.getBuildNumber());
            }

            @Override // com.tencent.qqpimsecure.pushcore.api.IObviLixConfig
            public String getChannel() {
                ChannelManager configManager = ChannelManager.getInstance();
                String channel = configManager.getChannel();
                return channel;
            }

            @Override // com.tencent.qqpimsecure.pushcore.api.IObviLixConfig
            public boolean judgeGlobalControl(int controlType, int controlValue) {
                String str = "judgeGlobalControl " + controlType + ' ' + controlValue;
                // Types 1 and 2 each write controlValue under their own PrefStore key, and any
                // other type is ignored; every path answers true.
                if (controlType == 1) {
                    PrefStore.getInstance().putIntValue("gallery_push_base_global_all_control", controlValue);
                    return true;
                } else if (controlType != 2) {
                    return true;
                } else {
                    PrefStore.getInstance().putIntValue("gallery_push_base_global_high_control", controlValue);
                    return true;
                }
            }

            @Override // com.tencent.qqpimsecure.pushcore.api.IObviLixConfig
            public int getProductId() {
                return 30;
            }
        });
        ObviLixProxy.setBuildMode(DeviceInfo2.getModel());
        TestService.init(context.getApplicationContext(), "", "", 0, 16);
        AbTestReceiver.getInstance().registerReceivers();
        // A failure to register the unlock receiver is swallowed, so the trigger strategy below is
        // still installed.
        try {
            TriggerReceiver triggerReceiver = new TriggerReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.USER_PRESENT");
            intentFilter.addAction("android.intent.action.USER_UNLOCKED");
            Unit unit = Unit.INSTANCE;
            context.registerReceiver(triggerReceiver, intentFilter);
        } catch (Exception e2) {
        }
        ((ITriggerService) PushServiceCenter.getInstance().getService(10001)).setTriggerStrategy(new TriggerStrategy() {
            // Daily cap: checkShowCount answers 0 at 10 or more shows, and getHourAdjustment
            // derives its 20 and 10 terms from it.
            private final int maxShowPerDay = 10;
            // Milliseconds, since it is compared with differences of System.currentTimeMillis
            // values. It is set to 600000 (10 minutes) in the initialiser, so half is 5 minutes
            // and three times is 30 minutes.
            private final long baseInterval;
            // Marks a check that did not decide; onTrigger moves to the next check while it sees
            // this value.
            private final int noTrigger = -1;

            {
                this.baseInterval = 600000L;
            }

            // showCount is today's show count and hour is the hour. The cast binds to 2.5F, so the factor
            // is 2. From hour 8 to 22 the hour term is 10 - 2*|11 - hour| before 15 and 10 - 2*|19 -
            // hour| from 15 on, which gives 2..10 with peaks at 11 and 19. Outside those hours it is
            // 0. Example: 3 shows at hour 11 gives 20 - (7 + 10) = 3, added to baseInterval in the
            // same unit.
            private final long getHourAdjustment(int showCount, int hour) {
                // onTrigger calls this only after checkShowCount has let a showCount below 10
                // through, so the result equals 10 + showCount - hour term. For example, 0 shows
                // at hour 19 gives 10 + 0 - 10 = 0, and 5 shows at hour 3 gives 10 + 5 - 0 = 15.
                return (2L * this.maxShowPerDay) - ((this.maxShowPerDay - showCount) + (8 > hour || 22 < hour ? 0L : 10 - (long) 2.5F * Math.abs((11 - hour) + ((hour / 15) * 8))));
            }

            // now is now and lastPush is the last push time. needsTopActivityGuide with needsLaunchGuide or needsActiveGuide uses baseInterval plus the
            // hour adjustment. Neither needsLaunchGuide nor needsActiveGuide means anything over half of baseInterval triggers.
            // Otherwise the limit is baseInterval. Returns 3 or noTrigger.
            private final int checkPermissionInterval(long now, long lastPush, int showCount, int hour, boolean needsLaunchGuide, boolean needsActiveGuide, boolean needsTopActivityGuide) {
                String str = "permissionCheck baseInterval=" + this.baseInterval + "  diff=" + (now - lastPush);
                // Example: a launch guide is needed, no top-activity guide is needed, and the last
                // push was 700000 ms ago. Only the final branch applies, 700000 > 600000, so it
                // returns 3; at 400000 ms it returns noTrigger.
                if (needsTopActivityGuide && (needsLaunchGuide || needsActiveGuide)) {
                    if (now - lastPush > this.baseInterval + getHourAdjustment(showCount, hour)) {
                        return 3;
                    }
                } else if (!needsLaunchGuide && !needsActiveGuide) {
                    if (now - lastPush > this.baseInterval) {
                        return 3;
                    }
                    // In this branch the half-interval test sets the limit: a gap of 400000 ms
                    // fails the test above but passes this one and returns 3.
                    if (now - lastPush > this.baseInterval / 2) {
                        return 3;
                    }
                } else if (now - lastPush > this.baseInterval) {
                    return 3;
                }
                return this.noTrigger;
            }

            private final int checkLastShow(long now, long lastShowTime) {
                // Returns 0 when the last show was under 600000 ms ago, for example 300000 ms.
                // From 600000 ms on it returns noTrigger, letting the chain continue.
                return (now - lastShowTime >= this.baseInterval ? 1 : 0) != 0 ? -1 : 0;
            }

            // Decides only when a click was recorded today (lastClickTime > 0) and more than 30 minutes have
            // passed since the last push.
            private final int checkClickInterval(long lastClickTime, long now, long lastPush) {
                // The sign expression reduces to lastClickTime > 0. Example: a recorded click and
                // a last push 2000000 ms ago give 2000000 > 1800000 and return 3; a click time of
                // 0 gives noTrigger whatever the gap.
                return ((lastClickTime > 0 ? 1 : (lastClickTime == 0 ? 0 : -1)) > 0) && now - lastPush > this.baseInterval * 3 ? 3 : -1;
            }

            private final int checkHour(int hour) {
                // Hours 0 to 5 and hour 23 answer 0; hours 6 to 22 pass on with noTrigger.
                return (hour < 6 || hour >= 23) ? 0 : -1;
            }

            private final int checkShowCount(int showCount) {
                // Answers 0 once today's count reaches 10; below that it leaves the decision to
                // later checks.
                return (showCount >= this.maxShowPerDay ? 1 : 0) != 0 ? 0 : -1;
            }

            // Each check returns noTrigger when it does not decide, so the next check runs.
            @Override // com.tencent.qqpimsecure.pushcore.api.trigger.TriggerStrategy
            public int onTrigger(int currentTriggerId, int lastTriggerId, long lastTriggerTime) {
                PushManager2 pushManager2 = PushManager2.INSTANCE;
                String str = "setTriggerStrategy currentTriggerId = " + currentTriggerId + ", lastTriggerId = " + lastTriggerId + ", lastTriggerTime = " + lastTriggerTime + " lastPushTriggerTime=" + pushManager2.getLastPushTime();
                // Trigger 1001, the id AbTestTrigger fires, returns 3 before the report, the time
                // update and every check.
                if (currentTriggerId == 1001) {
                    return 3;
                }
                // Every other trigger is reported here, before any check, so it is counted even
                // when a check later answers 0.
                ReportFacade.addItem(85023);
                // After a 1002 trigger, its time becomes the last push time. For other ids the
                // last recorded show time is used, but only once the hour and version checks pass,
                // so early returns leave the field untouched.
                if (lastTriggerId == 1002) {
                    pushManager2.setLastPushTime(lastTriggerTime);
                }
                // HOUR_OF_DAY runs 0..23. The same hour feeds checkHour and the
                // hour adjustment.
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int checkHour = checkHour(hour);
                if (checkHour != this.noTrigger) {
                    return checkHour;
                }
                if (VersionStateHelper.isVersionChanged()) {
                    return 0;
                }
                // The record service is read for today's show count and twice for the last show
                // time: once to set lastPushTime and once for checkLastShow.
                IPushRecordService iPushRecordService = (IPushRecordService) PushServiceCenter.getInstance().getService(10004);
                int showCountToday = iPushRecordService.getShowCountToday();
                if (lastTriggerId != 1002) {
                    pushManager2.setLastPushTime(iPushRecordService.getLastShowTime());
                }
                int checkShowCount = checkShowCount(showCountToday);
                if (checkShowCount != this.noTrigger) {
                    return checkShowCount;
                }
                // One clock reading serves the remaining checks, so they all compare against the
                // same instant.
                long currentTimeMillis = System.currentTimeMillis();
                int checkLastShow = checkLastShow(currentTimeMillis, iPushRecordService.getLastShowTime());
                if (checkLastShow != this.noTrigger) {
                    return checkLastShow;
                }
                // lastPushTime here is either the 1002 trigger time or the last show time set
                // above.
                int checkClickInterval = checkClickInterval(iPushRecordService.getLastClickTimeToday(), currentTimeMillis, pushManager2.getLastPushTime());
                if (checkClickInterval != this.noTrigger) {
                    return checkClickInterval;
                }
                // Argument order matters: 4 and 3 go in as needsLaunchGuide and needsActiveGuide, and 6 is the flag that
                // selects the adjusted threshold.
                boolean needsGuide = PermissionManager.needsGuide(4);
                boolean needsGuide2 = PermissionManager.needsGuide(3);
                boolean needsGuide3 = PermissionManager.needsGuide(6);
                int checkPermissionInterval = checkPermissionInterval(currentTimeMillis, pushManager2.getLastPushTime(), showCountToday, hour, needsGuide, needsGuide2, needsGuide3);
                String str2 = "permissionCheck launch = " + needsGuide + " active=" + needsGuide2 + " topActivity=" + needsGuide3;
                String str3 = "permissionCheck ret = " + (checkPermissionInterval == this.noTrigger);
                // When no permission rule fires the answer is 0, so onTrigger never returns
                // noTrigger itself.
                return checkPermissionInterval != this.noTrigger ? checkPermissionInterval : 0;
            }
        });
    }

    public static final void initPushLeague(Application application) {
        // Passes the same product id 30 that the push core config reports.
        com.tencent.ep.pushleague.api.PushLeagueSDK.init(application, 30);
    }

    /**
     * Both accessors use the static field, so every caller sees the value last written by
     * onTrigger or by any other caller of setLastPushTime.
     */
    public final long getLastPushTime() {
        return lastPushTime;
    }

    public final void setLastPushTime(long time) {
        lastPushTime = time;
    }
}
