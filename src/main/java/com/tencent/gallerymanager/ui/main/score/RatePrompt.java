/*
 * Decides when to ask the user to rate the app, and shows the rating dialog. onEventTriggered maps
 * each event to a prompt type, a threshold setting and a per-event counter key. checkAndShowPrompt
 * then counts the event and checks two elapsed-time gates before posting the dialog to the current
 * activity. Preferences hold the state between calls: a counter per key, the "G_S_L" flag that
 * stops all later prompts once the user goes to the store, and the "G_S_N_L_T" time written when
 * the user declines. Each dialog stage also records report items per prompt type.
 */
package com.tencent.gallerymanager.ui.main.score;

import android.app.Activity;
import android.content.DialogInterface;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.thumbconfig.ThumbSettingReader;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.util.ToastUtils;

public class RatePrompt {

    /**
     * A showRateThreshold of 0 turns the event off, and -1 means show on the first occurrence. The
     * counter is stored on every call and never reset here. With threshold 3, the first two calls
     * stop early, and the third and every later call go on to the time checks.
     */
    private static void checkAndShowPrompt(final int promptType, int showRateThreshold, final String eventParam) {
        if (showRateThreshold == 0) {
            return;
        }
        int _showRateThreshold = showRateThreshold;
        if (-1 == showRateThreshold) {
            _showRateThreshold = 1;
        }
        int thresholdUsed = PrefStore.getInstance().getInt(eventParam, 0) + 1;
        PrefStore.getInstance().putIntValue(eventParam, thresholdUsed);
        if (thresholdUsed < _showRateThreshold) {
            thresholdUsed = 0;
        }
        if (thresholdUsed != 0) {
            long lastShowRateTime = PrefStore.getInstance().getLong("V_F_R_T", 0);
            long now = System.currentTimeMillis();
            // The window is whole days converted to milliseconds in long arithmetic. With a period
            // of 7 it is 7 * 86,400,000 = 604,800,000 ms since the "V_F_R_T" time. The day count
            // comes from the old or new setting, depending on
            // VersionStateHelper.isUpgradeFlagSet().
            if (now - lastShowRateTime > (VersionStateHelper.isUpgradeFlagSet() ? ThumbSettingReader
                    .getOldFilePeriodDays() : ThumbSettingReader.getNewFilePeriodDays()) * (24 * 60 * 60 * 1000L)) {
                // A missing decline time reads as 0, so a user who never declined always passes
                // this second gate, which is measured in getImageDelay() days.
                long lastDeclinedTime = PrefStore.getInstance().getLong("G_S_N_L_T", 0);
                if (now - lastDeclinedTime > ThumbSettingReader.getImageDelay() * (24 * 60 * 60 * 1000L)) {
                    // The dialog is shown one second later on the app handler. The activity is
                    // looked up only then, so the dialog appears over whichever screen is current,
                    // and is skipped if none is alive.
                    AppManager.getInstance().getHandler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    BaseFragmentActivity activity = ActivityStack.getInstance().getCurrentActivity();
                                    if (activity == null || !activity.isActivityAlive()) {
                                        return;
                                    }
                                    showRatingDialog(activity, promptType);
                                }
                            }, 1000L
                    );
                }
            }
        }
    }

    /**
     * Each click records the general item plus one item for its prompt type. Types 0 to 7 and 9
     * have their own item; any other type, such as 8 or 10, records only the general one.
     */
    private static void reportPositiveClick(int promptType) {
        ReportFacade.addItem(80345);
        switch (promptType) {
            case 0:
                ReportFacade.addItem(80348);
                break;
            case 1:
                ReportFacade.addItem(80351);
                break;
            case 2:
                ReportFacade.addItem(80369);
                break;
            case 3:
                ReportFacade.addItem(80366);
                break;
            case 4:
                ReportFacade.addItem(80354);
                break;
            case 5:
                ReportFacade.addItem(80357);
                break;
            case 6:
                ReportFacade.addItem(80360);
                break;
            case 7:
                ReportFacade.addItem(80695);
                break;
            case 9:
                ReportFacade.addItem(80692);
                break;
        }
    }

    /**
     * Same layout as the positive report, with a separate set of items for the decline button.
     */
    private static void reportNegativeClick(int promptType) {
        ReportFacade.addItem(80346);
        switch (promptType) {
            case 0:
                ReportFacade.addItem(80349);
                break;
            case 1:
                ReportFacade.addItem(80352);
                break;
            case 2:
                ReportFacade.addItem(80370);
                break;
            case 3:
                ReportFacade.addItem(80367);
                break;
            case 4:
                ReportFacade.addItem(80355);
                break;
            case 5:
                ReportFacade.addItem(80358);
                break;
            case 6:
                ReportFacade.addItem(80361);
                break;
            case 7:
                ReportFacade.addItem(80696);
                break;
            case 9:
                ReportFacade.addItem(80693);
                break;
        }
    }

    /**
     * Same layout again, recorded after the dialog has been handed to CommonDialog.show.
     */
    private static void reportDialogShown(int promptType) {
        ReportFacade.addItem(80344);
        switch (promptType) {
            case 0:
                ReportFacade.addItem(80347);
                break;
            case 1:
                ReportFacade.addItem(80350);
                break;
            case 2:
                ReportFacade.addItem(80368);
                break;
            case 3:
                ReportFacade.addItem(80365);
                break;
            case 4:
                ReportFacade.addItem(80353);
                break;
            case 5:
                ReportFacade.addItem(80356);
                break;
            case 6:
                ReportFacade.addItem(80359);
                break;
            case 7:
                ReportFacade.addItem(80694);
                break;
            case 9:
                ReportFacade.addItem(80691);
                break;
        }
    }

    public static void showRatingDialog(final Activity activity, final int promptType) {
        if (activity == null) {
            return;
        }

        CommonDialog.show(activity, activity.getString(R.string.score_get_title), activity.getString(R.string.score_get_msg),
                activity.getString(R.string.score_get_btn_main), activity.getString(R.string.score_get_btn_sub), R.mipmap.dialog_image_type_star,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The click is reported before branching, so it counts even when no store
                        // is found.
                        reportPositiveClick(promptType);
                        if (!AppStoreHelper.hasAppStoreInstalled()) {
                            ToastUtils.showBottomTip(activity.getString(R.string.thanks_for_ur_like), ToastUtils.TipType.TYPE_GREEN);
                        } else {
                            // Once this flag is set, onEventTriggered returns early on every later
                            // call, whether or not the store actually opens.
                            PrefStore.getInstance().putBooleanValue("G_S_L", true);
                            AppStoreHelper.openAppStore();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This timestamp restarts the decline gate in checkAndShowPrompt.
                        // Cancelling the dialog leaves it unchanged.
                        PrefStore.getInstance().putLongValue("G_S_N_L_T", System.currentTimeMillis());
                        reportNegativeClick(promptType);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }
        );
        if (activity != null) {
            reportDialogShown(promptType);
        }
    }

    public static void onEventTriggered(final int eventNo, int eventParam) {
        // No prompt is shown, and nothing is counted, once the user has gone to the store or when
        // AppStoreHelper finds no store installed.
        if (PrefStore.getInstance().getBoolean("G_S_L", false) || !AppStoreHelper.hasAppStoreInstalled()) {
            return;
        }
        switch (eventNo) {
            case 8:
                // For event 8, any parameter above 256 is checked first and goes to prompt type 9,
                // whatever its exact value.
                if (eventParam > 256) {
                    checkAndShowPrompt(9, ThumbSettingReader.getThumbSetting8(), "U_F_CLA");
                    break;
                }
                // Other event 8 parameters select types 0 to 5, each with its own setting and
                // counter key. Note that 21 maps to type 3 and 22 to type 2; an unlisted parameter
                // does nothing.
                switch (eventParam) {
                    case 1:
                        checkAndShowPrompt(0, ThumbSettingReader.getThumbSetting0(), "A_D_F_T");
                        break;
                    case 6:
                        checkAndShowPrompt(1, ThumbSettingReader.getThumbSetting1(), "U_F_P_V");
                        break;
                    case 21:
                        checkAndShowPrompt(3, ThumbSettingReader.getThumbSetting3(), "U_F_S_C_C_L");
                        break;
                    case 22:
                        checkAndShowPrompt(2, ThumbSettingReader.getThumbSetting2(), "U_F_S_C_C_I");
                        break;
                    case 24:
                        checkAndShowPrompt(4, ThumbSettingReader.getThumbSetting4(), "U_F_C_F");
                        break;
                    case 25:
                        checkAndShowPrompt(5, ThumbSettingReader.getThumbSetting5(), "A_D_F_A_D");
                        break;
                }
                break;
            case 6:
                // For events 6, 7 and 10 the event number itself is the prompt type; event 10
                // reads setting 9.
                checkAndShowPrompt(eventNo, ThumbSettingReader.getThumbSetting6(), "S_D_M");
                break;
            case 7:
                checkAndShowPrompt(eventNo, ThumbSettingReader.getThumbSetting7(), "A_T_S_F");
                break;
            case 10:
                checkAndShowPrompt(eventNo, ThumbSettingReader.getThumbSetting9(), "GIF_S");
                break;
        }
    }
}
