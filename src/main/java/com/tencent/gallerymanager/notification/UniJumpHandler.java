/*
 * Inspects the intent that opened the app and sends launch-source reports through ReportFacade.
 * handleIntent is the entry point. It first runs handleUniJump, which reports the raw comeFrom of
 * a unijump URI and runs the date check in reportComeFrom. It then runs handleViewIntent, which
 * classifies the launch as a launcher start, a comeFrom from 10000 to 19999, or anything else.
 * Each method parses the URI on its own with UnijumpParser and looks only at the first JumpParams.
 */
package com.tencent.gallerymanager.notification;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.jump.router2.UnijumpParser;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.Set;

public class UniJumpHandler {

    /**
     * Acts only for comeFrom 19001. It reports when today's date digits differ from the string
     * stored under the C_E_S_A_D preference; this method only reads that preference and never
     * writes it.
     */
    private static void reportComeFrom(String comeFrom){
        if("19001".equals(comeFrom)){
            String today = PrefStore.getInstance().getString("C_E_S_A_D","");
            String date = new TimelineDateUtil().formatDateDigits(System.currentTimeMillis());
            if(date!=null && !date.equals(today)){
                ReportFacade.addItem(80666);
            }
        }
    }

    /**
     * Launcher MAIN intents report 83700. Unijump VIEW intents with a numeric comeFrom report
     * 83699 when it lies from 10000 to 19999 and 83701 otherwise. Everything else falls through to
     * the 83701 at the end, including a null intent, a missing comeFrom, a non-numeric one or any
     * Throwable.
     */
    public static void handleViewIntent(Intent intent){
        if (intent != null) {
            try {
                String action = intent.getAction();
                if(!TextUtils.isEmpty(action)){
                    if(action.equalsIgnoreCase(Intent.ACTION_MAIN)){
                        Set<String> categorySet = intent.getCategories();
                        // A category matching CATEGORY_LAUNCHER case-insensitively counts; other
                        // MAIN intents fall through to the default.
                        if(categorySet!=null&&categorySet.size()>0){
                            for(String category:categorySet){
                                if(category.equalsIgnoreCase(Intent.CATEGORY_LAUNCHER)){
                                    ReportFacade.addItem(83700);
                                    return;
                                }
                            }
                        }
                    }else if(action.equalsIgnoreCase(Intent.ACTION_VIEW)){
                        Uri uri = intent.getData();
                        if (uri != null) {
                            final String host = uri.getHost();
                            if (host != null && "unijump".equals(host)) {
                                final ArrayList<JumpParams> jumpParamsArr = UnijumpParser.parseUri(uri);
                                if (jumpParamsArr != null && jumpParamsArr.size() > 0) {
                                    JumpParams params = jumpParamsArr.get(0);
                                    if (params != null && !TextUtils.isEmpty(params.comeFrom)) {
                                        try{
                                            // Examples: 15000 gives 83699, and 20008, the code the
                                            // shortcut factory uses for a big photo, gives 83701.
                                            // Text such as abc, or a number too large for int,
                                            // throws NumberFormatException, which is caught below
                                            // and also ends at 83701.
                                            int comefrom = Integer.valueOf(params.comeFrom);
                                            if(comefrom >= 10000 && comefrom <= 19999){
                                                ReportFacade.addItem(83699);
                                                return;
                                            }else{
                                                ReportFacade.addItem(83701);
                                                return;
                                            }
                                        }catch (Exception e){
                                            // not a number, fall through to the default report
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (Throwable t){
                // any failure falls through to the default report
            }
        }
        // Reached by every path that did not return early above.
        ReportFacade.addItem(83701);
    }

    /**
     * The raw comeFrom report and the date check run before the launch classification.
     * handleUniJump has no null check of its own, so this guard covers it.
     */
    public static void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        UniJumpHandler.handleUniJump(intent);
        UniJumpHandler.handleViewIntent(intent);
    }


    /**
     * Requires a non-null intent. comeFrom is reported under 83702 only when non-empty, but it is
     * still passed to reportComeFrom, which ignores anything other than 19001.
     */
    public static void handleUniJump(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        final String host = uri.getHost();
        if (host == null || !"unijump".equals(host)) {
            // 不是UniJump协议，跳过
            return;
        }
        final ArrayList<JumpParams> jumpParamsArr = UnijumpParser.parseUri(uri);
        if (jumpParamsArr == null || jumpParamsArr.size() <= 0) {
            return;
        }

        JumpParams params = jumpParamsArr.get(0);
        if (!TextUtils.isEmpty(params.comeFrom)) {
            final String msg = "launch gallery from UniJump mComeFrom = " + params.comeFrom;
            ReportFacade.addParamValues(83702,params.comeFrom);
        }
        reportComeFrom(params.comeFrom);
    }
}
