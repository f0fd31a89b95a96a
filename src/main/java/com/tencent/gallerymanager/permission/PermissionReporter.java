/*
 * Sends permission statistics through ReportFacade. reportPermissionStatus runs at most once per
 * eight hours, guarded by a PrefStore timestamp. It reports one row each for ID 4 and ID 3, then
 * items for the states of five permission IDs taken from PermissionManager. reportUsage and
 * reportEvent each send one semicolon-separated row built from their arguments, the lower-cased
 * brand and model, the OS release and the SDK level.
 */
package com.tencent.gallerymanager.permission;

import android.os.Build;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.DeviceInfo2;

public class PermissionReporter {

    /**
     * 上报权限状态
     */
    public static void reportPermissionStatus() {
        // Without the agreement nothing is reported and the timestamp is not advanced.
        if (!DeviceInfo2.hasAgreed()) {
            return;
        }

        // A missing timestamp reads as 0, so the first call always passes the 28,800,000 ms
        // (eight-hour) check.
        long lastTime = PrefStore.getInstance().getLong("permission_last_report_time", 0);
        if (System.currentTimeMillis() - lastTime < 8 * 3600 * 1000) {
            return;
        }

        // 上报时间
        PrefStore.getInstance().putLongValue("permission_last_report_time", System.currentTimeMillis());
        // The timestamp is written before any reporting, so a later failure still suppresses
        // reports for the next eight hours.
        reportAutoStartStatus();

        // 上报权限状态
        int[] states = PermissionManager.getPermissionStates(4, 2, 5, 8, 3);
        // Positions 0 to 4 hold IDs 4, 2, 5, 8 and 3 in that order. Any other length skips the
        // per-state items, though the ID 4 and ID 3 rows are already sent.
        if (states == null || states.length != 5) {
            return;
        }

        // State 2 sends one item per position. Any other state sends a different item for the
        // position, plus a third item for states -1, 0 and 1. For example, ID 5 (position 2) with
        // state 0 sends 84471 then 84473. Before init every state is 2.
        for (int idx = 0; idx < states.length; ++idx) {
            int state = states[idx];
            switch (state) {
                case 2:
                    switch (idx) {
                        case 0:
                            ReportFacade.addItem(84480);
                            break;
                        case 1:
                            ReportFacade.addItem(84476);
                            break;
                        case 2:
                            ReportFacade.addItem(84472);
                            break;
                        case 3:
                            ReportFacade.addItem(84468);
                            break;
                        case 4:
                            ReportFacade.addItem(84639);
                            break;
                        default:
                            break;
                    }
                    break;

                default:
                    switch (idx) {
                        case 0:
                            ReportFacade.addItem(84479);
                            break;
                        case 1:
                            ReportFacade.addItem(84475);
                            break;
                        case 2:
                            ReportFacade.addItem(84471);
                            break;
                        case 3:
                            ReportFacade.addItem(84467);
                            break;
                        case 4:
                            ReportFacade.addItem(84638);
                            break;
                        default:
                            break;
                    }

                    switch (state) {
                        case -1:
                            switch (idx) {
                                case 0:
                                    ReportFacade.addItem(84482);
                                    break;
                                case 1:
                                    ReportFacade.addItem(84478);
                                    break;
                                case 2:
                                    ReportFacade.addItem(84474);
                                    break;
                                case 3:
                                    ReportFacade.addItem(84470);
                                    break;
                                case 4:
                                    ReportFacade.addItem(84641);
                                    break;
                                default:
                                    break;
                            }
                            break;

                        case 0:
                            switch (idx) {
                                case 0:
                                    ReportFacade.addItem(84481);
                                    break;
                                case 1:
                                    ReportFacade.addItem(84477);
                                    break;
                                case 2:
                                    ReportFacade.addItem(84473);
                                    break;
                                case 3:
                                    ReportFacade.addItem(84469);
                                    break;
                                case 4:
                                    ReportFacade.addItem(84640);
                                    break;
                                default:
                                    break;
                            }
                            break;

                        case 1:
                            switch (idx) {
                                case 0:
                                    ReportFacade.addItem(84486);
                                    break;
                                case 1:
                                    ReportFacade.addItem(84485);
                                    break;
                                case 2:
                                    ReportFacade.addItem(84484);
                                    break;
                                case 3:
                                    ReportFacade.addItem(84483);
                                    break;
                                case 4:
                                    ReportFacade.addItem(84642);
                                    break;
                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * 上报权限申请耗时
     */
    public static void reportUsage(long totalTime, int isFromSetting, long isTaken, long isFromShortcut) {
        // If a lookup throws, the remaining fields keep the literal "unknow"; when only the model
        // lookup throws, the brand keeps its real lower-cased value.
        String brand = "unknow";
        String model = "unknow";
        try {
            brand = DeviceInfo2.getBrand().toLowerCase();
            model = DeviceInfo2.getModel().toLowerCase();
        } catch (Exception e) {
        }
        // Field order is totalTime, isTaken, isFromSetting, isFromShortcut, brand, model, release,
        // SDK level, then a fixed literal. isTaken comes before isFromSetting, the reverse of the
        // parameter order.
        ReportFacade.addParamValues(84874, totalTime + ";" + isTaken + ";" + isFromSetting + ";"
            + isFromShortcut + ";"
            + brand + ";"
            + model + ";"
            + Build.VERSION.RELEASE + ";"
            + Build.VERSION.SDK_INT + ";5.0.6");
    }

    /**
     * Report gallery auto start and whitelist status.
     */
    private static void reportAutoStartStatus() {
        // Same brand and model fallback as reportUsage.
        String brand = "unknow";
        String model = "unknow";
        try {
            brand = DeviceInfo2.getBrand().toLowerCase();
            model = DeviceInfo2.getModel().toLowerCase();
        } catch (Exception e) {
        }
        int hasAdapter;
        int hasOP;
        boolean hasAdapterSolution = PermissionManager.hasAdapterSolution(4);
        boolean hasSpecialPermission = PermissionManager.hasSpecialPermission(4);
        // hasOP is 1 when the guide or the local handler supports ID 4.
        if (hasSpecialPermission || hasAdapterSolution) {
            hasOP = 1;
        } else {
            hasOP = 0;
        }
        boolean needsGuide = PermissionManager.needsGuide(4);
        // The source field is "taiji" when the guide has a solution, "local" when only the local
        // handler does, and "null" when neither does. The guide field is 1 only when hasOP is 1
        // and needsGuide is true. For example, local support only with needsGuide true gives
        // "1;local;1".
        ReportFacade.addParamValues(84793, "APP_AUTO_START" + ";"
            + hasOP + ";"
            + (hasOP != 0 ? (hasAdapterSolution ? "taiji" : "local") : "null") + ";"
            + (hasOP != 0 && needsGuide ? "1" : "0") + ";"
            + brand + ";"
            + model + ";"
            + Build.VERSION.SDK_INT + ";"
            + Build.VERSION.RELEASE);

        hasAdapter = PermissionManager.hasAdapterSolution(3) ? 1 : 0;
        hasOP = PermissionManager.hasSpecialPermission(3) ? 1 : 0;
        // hasOP is reused and normalised to 0 or 1 from both ID 3 checks.
        if (hasAdapter != 0 || hasOP != 0) {
            hasOP = 1;
        } else {
            hasOP = 0;
        }
        // needsGuide(3) goes through shouldRemindAfterDelay, which may write the first check time,
        // a manual guide time and solution state to PermissionPrefs, so this report has those side
        // effects.
        boolean needGuideWL = PermissionManager.needsGuide(3);
        ReportFacade.addParamValues(84793, "APP_WHITE_LIST" + ";"
            + hasOP + ";"
            + (hasOP != 0 ? (hasAdapter != 0 ? "taiji" : "local") : "null") + ";"
            + (hasOP != 0 && needGuideWL ? "1" : "0") + ";"
            + brand + ";"
            + model + ";"
            + Build.VERSION.SDK_INT + ";"
            + Build.VERSION.RELEASE);
    }

    /**
     * Report gallery event.
     *
     * @param eventName 事件名
     */
    public static void reportEvent(String eventName) {
        String brand = "unknow";
        String model = "unknow";
        try {
            brand = DeviceInfo2.getBrand().toLowerCase();
            model = DeviceInfo2.getModel().toLowerCase();
        } catch (Exception e) {
        }

        // Unlike reportUsage, the release comes before the SDK level only here after model; the
        // fixed literal sits right after the event name.
        ReportFacade.addParamValues(84875, eventName + ";5.0.6;"
            + brand + ";"
            + model + ";"
            + Build.VERSION.RELEASE + ";"
            + Build.VERSION.SDK_INT);
    }
}
