/*
 * Takes a quiet-hours command from the cloud, parses its eight positional entries into a
 * QuietHoursResult and stores them where QuietHoursConfig reads them. fetchData does the parsing.
 * onBusinessEvent receives the parsed object, attaches a TaskState filled from the Conch, applies
 * it and reports the command id. applyResult writes flags and counts to PrefStore and times
 * through QuietHoursConfig.saveTime, then reschedules desktop notifications so the schedule is
 * built from the new values.
 */
package com.tencent.gallerymanager.cloudconfig.quiethours;

import MConch.Conch;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.notification.desktop.DesktopNotificationReceiver;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;

import java.util.List;

public class QuietHoursHandler implements BusinessEventListener {
    private void applyResult(QuietHoursResult quietHoursResult) {
        PrefStore.getInstance().putBoolean("C_D_N_B_S", quietHoursResult.eveningSwitch);
        PrefStore.getInstance().putBoolean("C_D_N_N_S_S", quietHoursResult.morningSwitch);
        PrefStore.getInstance().putBoolean("C_D_N_C_S", quietHoursResult.noonSwitch);
        PrefStore.getInstance().putInt("C_D_N_L_B_P_C", quietHoursResult.pushCountLimit);
        PrefStore.getInstance().putInt("C_D_N_P_I_D", quietHoursResult.pushIntervalDays);
        PrefStore.getInstance().putInt("C_D_N_C_M_V", quietHoursResult.noonMinValue);
        PrefStore.getInstance().putInt("C_D_N_C_P_I_D", quietHoursResult.noonPushIntervalDays);
        // Each key here matches a QuietHoursConfig reader. For example, "C_D_N_B_S_T_N" is read
        // both as the evening end time and as the end of isInEveningRange.
        QuietHoursConfig.saveTime("C_D_N_N_B_T_N", quietHoursResult.morningBeginTime);
        QuietHoursConfig.saveTime("C_D_N_N_S_T_N", quietHoursResult.morningEndTime);
        QuietHoursConfig.saveTime("C_D_N_C_B_T_N", quietHoursResult.noonBeginTime);
        QuietHoursConfig.saveTime("C_D_N_C_S_T_N", quietHoursResult.noonEndTime);
        QuietHoursConfig.saveTime("C_D_N_B_B_T_N", quietHoursResult.eveningBeginTime);
        QuietHoursConfig.saveTime("C_D_N_B_S_T_N", quietHoursResult.eveningEndTime);
        DesktopNotificationReceiver.scheduleDesktopNotifications();
    }

    private void parseResult(QuietHoursResult quietHoursResult, List<String> list) {
        // Fewer than eight entries leaves every field as QuietHoursResult initialises it, and
        // applyResult still writes them.
        if (list != null && list.size() >= 8) {
            String switches = list.get(0);
            if (!TextUtils.isEmpty(switches)) {
                // Entry 0 holds three flags in the order evening;morning;noon, and only 1 means
                // on: "1;0;1" turns evening and noon on and morning off. String.split drops
                // trailing empty parts, so "1;0;" yields two parts and no flag is set.
                String[] switchParts = switches.split(";");
                if (switchParts != null && switchParts.length >= 3) {
                    quietHoursResult.eveningSwitch = Integer.valueOf(switchParts[0]).intValue() == 1;
                    quietHoursResult.morningSwitch = Integer.valueOf(switchParts[1]).intValue() == 1;
                    quietHoursResult.noonSwitch = Integer.valueOf(switchParts[2]).intValue() == 1;
                }
            }
            // Entries 1 to 4 must be integers. A non-numeric one throws, fetchData returns null
            // and the event applies nothing.
            quietHoursResult.pushCountLimit = Integer.parseInt(list.get(1));
            quietHoursResult.pushIntervalDays = Integer.parseInt(list.get(2));
            quietHoursResult.noonMinValue = Integer.parseInt(list.get(3));
            quietHoursResult.noonPushIntervalDays = Integer.parseInt(list.get(4));
            String morningRange = list.get(5);
            if (!TextUtils.isEmpty(morningRange)) {
                // Entries 5 to 7 are begin~end ranges for morning, noon and evening in that order,
                // such as "07:30~10:00". A range without "~" leaves that window's times unset, and
                // any parts after the second are ignored.
                String[] morningParts = morningRange.split("~");
                if (morningParts != null && morningParts.length >= 2) {
                    quietHoursResult.morningBeginTime = morningParts[0];
                    quietHoursResult.morningEndTime = morningParts[1];
                }
            }
            String noonRange = list.get(6);
            if (!TextUtils.isEmpty(noonRange)) {
                String[] noonParts = noonRange.split("~");
                if (noonParts != null && noonParts.length >= 2) {
                    quietHoursResult.noonBeginTime = noonParts[0];
                    quietHoursResult.noonEndTime = noonParts[1];
                }
            }
            String eveningRange = list.get(7);
            if (!TextUtils.isEmpty(eveningRange)) {
                String[] eveningParts = eveningRange.split("~");
                if (eveningParts != null && eveningParts.length >= 2) {
                    quietHoursResult.eveningBeginTime = eveningParts[0];
                    quietHoursResult.eveningEndTime = eveningParts[1];
                }
            }
        }
    }

    @Override
    public void onBusinessEvent(int resultCode, Conch conch, Object data, long seqNo, long extra) {
        // The cast assumes data is the QuietHoursResult built by fetchData.
        if (resultCode == 0 && data != null) {
            QuietHoursResult quietHoursResult = (QuietHoursResult) data;
            quietHoursResult.config = new TaskState();
            ConchConverter.fillModel(quietHoursResult.config, conch);
            applyResult(quietHoursResult);
            GalroDorReporter.reportFailure(conch.cmdId, 1);
        }
    }

    @Override
    public Object fetchData(List<String> list) {
        try {
            QuietHoursResult quietHoursResult = new QuietHoursResult();
            parseResult(quietHoursResult, list);
            return quietHoursResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
