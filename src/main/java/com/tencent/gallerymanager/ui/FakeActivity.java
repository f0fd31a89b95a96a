/*
 * Acts as a launch target with no layout: onCreate reads the starting intent's extras, records the
 * launch through DaemonService, and, when a JSON extra is present and the platform id is
 * "epbooster", queues reports built from JSON fields, the channel id and a liveness flag. If the
 * user has agreed (DeviceInfo2.hasAgreed), it then fires a push-service trigger and queues an
 * item. It then queues a flag report, commits everything queued and schedules ReportWorker with
 * the upload mode taken from the intent. A Throwable anywhere in this work becomes an error
 * report, and the activity finishes at the end of onCreate.
 */
package com.tencent.gallerymanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.push.trigger.TriggerServiceImpl;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.service.DaemonService;
import com.tencent.gallerymanager.service.ReportWorker;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;

import java.util.ArrayList;

import org.json.JSONObject;

public class FakeActivity extends Activity
{
    private static final String TAG = FakeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            Intent intent = getIntent();
            String outerExtraParam;
            // Defaults to 0 so that the flag report and ReportWorker.schedule below still get a
            // value when the intent is null.
            int upLoadReportInService = 0;
            if (intent != null)
            {
                String platformIdKey = "platform_id";
                ArrayList<String> reportStringList = new ArrayList<>();
                String intentInfo = "FakeActivity intent = " + intent.toString();

                upLoadReportInService = intent.getIntExtra("upLoadReportInService", 0);
                outerExtraParam = intent.getStringExtra("outer_extra_param");
                String channelId = intent.getStringExtra("channel_id");
                // The launch is recorded before any JSON parsing, so it happens even when
                // outer_extra_param is missing or malformed.
                DaemonService.reportLaunch(intent, "102");

                if (null != outerExtraParam)
                {
                    try
                    {
                        // Malformed JSON throws here and is caught by the inner catch, so a bad
                        // extra only skips the platform reports and the rest of onCreate still
                        // runs.
                        JSONObject json = new JSONObject(outerExtraParam);
                        String platformId = intent.getStringExtra(platformIdKey);
                        String platformInfo = "platformId = " + platformId;
                        if (null != platformId && platformId.equals("epbooster"))
                        {
                            // getString throws when guid is absent, which skips both reports;
                            // optString lets mainReason be missing without an exception.
                            String guid = json.getString("guid");
                            String main_reason = json.optString("mainReason");
                            // True when the extra is absent or false, and encoded below as "1" or
                            // "0".
                            boolean isMQQNotAlive = !intent.getBooleanExtra("mqq_is_alive", false);
                            // The encoded value keeps this order: mainReason, channel id, liveness
                            // flag, guid.
                            reportStringList.add(main_reason);
                            reportStringList.add(channelId);
                            reportStringList.add(isMQQNotAlive ? "1" : "0");
                            reportStringList.add(guid);
                            // The flag is read before it is set, so boostHasReport shows the state
                            // before this launch: the first matching launch sees false and stores
                            // true, and later launches see true.
                            boolean boostHasReport = PrefStore.getInstance().getBoolean("", false);
                            if (!boostHasReport)
                            {
                                PrefStore.getInstance().putBoolean("", true);
                            }
                            String boostInfo = "FakeActivity boostHasReport = " + boostHasReport + ", isAppFirstRun = "
                                    + VersionStateHelper.isNewInstall();
                            // The first-startup report needs both a new install and an unset flag,
                            // so it goes out once per install; the report below goes out on every
                            // matching launch.
                            if (VersionStateHelper.isNewInstall() && !boostHasReport)
                            {
                                String firstStartupInfo = "FakeActivity EMID_Secure_KingCard_Catfish_First_Startup values = "
                                        + Base64Codec.encodeList(reportStringList);
                                ReportFacade.addParamValues(273284,
                                        Base64Codec.encodeList(reportStringList));
                            }

                            String calledInfo = "FakeActivity EMID_Secure_Dualcard_Catfish_Called values = "
                                    + Base64Codec.encodeList(reportStringList);
                            ReportFacade.addParamValues(274033, Base64Codec.encodeList(reportStringList));
                        }

                    } catch (Exception e)
                    {

                    }
                }
            }


            // The push trigger and its report run only after the user has agreed.
            if (DeviceInfo2.hasAgreed())
            {
                ((TriggerServiceImpl) PushServiceCenter.getInstance().getService(10001)).trigger(1002);

                ReportFacade.addItem(85022);
            }

            // The key combines the upload mode (0 when the intent or extra is missing) with the
            // new-install state.
            ReportFacade.addParamValues(81294, ReportKeys.buildFlagKey(upLoadReportInService, VersionStateHelper.isNewInstall()));
            // Commit runs after every value queued above, including the platform reports.
            ReportFacade.commit();

            ReportWorker.schedule(upLoadReportInService);

            String startInfo = "startService bs = " + upLoadReportInService;

        } catch (Throwable e)
        {
            // getMessage may be null, in which case string concatenation gives "fake##null".
            String info = e.getMessage();
            ReportFacade.addParamValues(80154,
                    ReportKeys.buildVersionedKey(34, 1, "fake##" + info));
        }

        // Placed after the try, so it runs after both normal completion and the catch path.
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
