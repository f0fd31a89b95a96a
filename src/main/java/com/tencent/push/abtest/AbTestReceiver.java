/*
 * Receives A/B test values for scenes 102 to 106 and stores the first value of each as an int in
 * PrefStore, under one key per scene. registerReceivers subscribes the single instance to every
 * scene, and PushManager2.init calls it right after TestService.init. A value that does not parse
 * as an int is dropped with nothing stored. Scenes 102 and 104 also run a side effect after a
 * successful write.
 */
package com.tencent.push.abtest;

import com.tencent.ep.abtestmanager.api.TestService;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.badge.DesktopBadgeManager;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.ArrayList;

public class AbTestReceiver implements TestService.ITestReceiver {

    private static AbTestReceiver instance;

    /**
     * Created on the first call and returned on every later call.
     */
    public static AbTestReceiver getInstance() {
        if (instance == null) {
            instance = new AbTestReceiver();
        }
        return instance;
    }

    public void registerReceivers() {
        TestService.registerTestReceiver(102, this);
        TestService.registerTestReceiver(103, this);
        TestService.registerTestReceiver(104, this);
        TestService.registerTestReceiver(105, this);
        TestService.registerTestReceiver(106, this);
    }

    @Override // com.tencent.ep.abtestmanager.api.TestService.ITestReceiver
    public void onReceive(int sceneId, ArrayList<String> arrayList) {
        String str = "onReceive scenceId = " + sceneId;
        // Each scene is handled only with a non-empty list; other scene ids and empty lists fall
        // through with no effect.
        if (sceneId == 102 && arrayList.size() > 0) {
            try {
                String value = arrayList.get(0);
                String str3 = "onReceive SCENE_ID_VIP_OFFER value = " + value;
                PrefStore.getInstance().putIntValue("A_O_V_T", Integer.parseInt(value));
                // Reached only when the parse and write succeed, since a parse failure jumps
                // straight to the catch.
                ReportFacade.addItem(84095);
            } catch (Exception e3) {
            }
        } else if (sceneId == 104 && arrayList.size() > 0) {
            try {
                String value = arrayList.get(0);
                String str5 = "onReceive value = " + value;
                PrefStore.getInstance().putIntValue("A_R_D_T", Integer.valueOf(value).intValue());
                // Runs only after the value was parsed and stored.
                DesktopBadgeManager.getInstance().checkBadge();
            } catch (Exception e3) {
            }
        } else if (sceneId == 103 && arrayList.size() > 0) {
            try {
                String value = arrayList.get(0);
                String str7 = "onReceive SCENE_ID_VIP_CENTER value = " + value;
                PrefStore.getInstance().putIntValue("A_V_C_T", Integer.parseInt(value));
            } catch (Exception e3) {
            }
        } else if (sceneId == 105 && arrayList.size() > 0) {
            try {
                String value = arrayList.get(0);
                String str9 = "onReceive SCENE_ID_VIP_AND_SVIP value = " + value;
                PrefStore.getInstance().putIntValue("A_VAS_T", Integer.parseInt(value));
            } catch (Exception e3) {
            }
        } else if (sceneId == 106 && arrayList.size() > 0) {
            try {
                String value = arrayList.get(0);
                String str11 = "onReceive SCENE_ID_AI_TASK_STYLE value = " + value;
                try {
                    // Only this scene prints the parse failure's stack trace; the other scenes
                    // drop it silently.
                    PrefStore.getInstance().putIntValue("A_AI_T_T", Integer.parseInt(value));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e3) {
            }
        }
    }
}
