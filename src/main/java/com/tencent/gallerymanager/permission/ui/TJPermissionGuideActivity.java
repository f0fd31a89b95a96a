/*
 * Displays a permission guide screen built from a GuideConfig and sends stage reports for it.
 * start packs the config into intent extras. onCreate rebuilds the config from those extras, has
 * GuideViewFactory create the guide view, and adds it to the content layout. The confirm button
 * runs the callback held in CallbackHolder and finishes; back or the top arrow clears that
 * callback instead. Each stage is reported under id 80154, keyed by permissionType, with code 100
 * on open, 101 on confirm and 102 on close.
 */
package com.tencent.gallerymanager.permission.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.taiji.callback.CallbackHolder;
import com.tencent.gallerymanager.guide.GuideConfig;
import com.tencent.gallerymanager.guide.GuideType;
import com.tencent.gallerymanager.taiji.view.GuideViewFactory;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

import java.util.ArrayList;

/**
 * 权限引导的界面
 */
public class TJPermissionGuideActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private View topBackView;
    private View confirmView;
    /**
     * First entry of the permissions extra, or -1 when that array is null or empty; it is part of
     * every report key.
     */
    private int permissionType = -1;

    public static void start(Context context, GuideConfig guideConfig) {
        Intent intent = new Intent(context, TJPermissionGuideActivity.class);
        intent.putExtra("style", guideConfig.type);
        intent.putExtra("guideStr", guideConfig.guideStr);
        // The raw casts throw ClassCastException if a list in the config is not an ArrayList.
        intent.putStringArrayListExtra("guideStrList", (ArrayList) guideConfig.guideStrList);
        intent.putStringArrayListExtra("guideImageList", (ArrayList) guideConfig.guideImageList);
        intent.putExtra("doraemonTextList", (ArrayList) guideConfig.doraemonTextList);
        intent.putExtra("doraemonTypeList", (ArrayList) guideConfig.doraemonTypeList);
        intent.putExtra("doraemonResList", (ArrayList) guideConfig.doraemonResList);
        intent.putExtra("permissions", guideConfig.permissions);
        intent.putExtra("animType", guideConfig.animType);
        // Required when context is not an Activity, such as an application or service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tj_permission_guide);
        // Runs before the open report because buildGuideStyle, called from here, is what sets
        // permissionType.
        initGuideView();
        topBackView = findViewById(R.id.iv_top_back);
        confirmView = findViewById(R.id.btn_i_know);
        topBackView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // 1. 引导开始之前
        ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(28, 0,
                ReportKeys.buildCompactKey(permissionType, 100, "")));
    }

    private GuideConfig buildGuideStyle() {
        Intent intent = getIntent();
        try {
            // Missing extras come back null, except animType, which falls back to -1.
            GuideType type = (GuideType) intent.getSerializableExtra("style");
            String guideStr = intent.getStringExtra("guideStr");
            ArrayList<String> guideStrList = intent.getStringArrayListExtra("guideStrList");
            ArrayList<String> guideImageList = intent.getStringArrayListExtra("guideImageList");
            ArrayList doraemonTextList = (ArrayList) intent.getSerializableExtra("doraemonTextList");
            ArrayList doraemonTypeList = (ArrayList) intent.getSerializableExtra("doraemonTypeList");
            ArrayList doraemonResList = (ArrayList) intent.getSerializableExtra("doraemonResList");
            int[] permissions = intent.getIntArrayExtra("permissions");
            int animType = intent.getIntExtra("animType", -1);
            if (permissions != null && permissions.length > 0) {
                permissionType = permissions[0];
            }
            GuideConfig.Builder builder = new GuideConfig.Builder(type);
            builder.setAnimType(animType);
            builder.setGuideStr(guideStr);
            builder.setGuideStrList(guideStrList);
            builder.setGuideImageList(guideImageList);
            builder.setPermissions(permissions);
            builder.setDoraemonTextList(doraemonTextList);
            builder.setDoraemonTypeList(doraemonTypeList);
            builder.setDoraemonResList(doraemonResList);
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void initGuideView() {
        try {
            View guideView = GuideViewFactory.createView(this, buildGuideStyle());
            ViewGroup layoutContent = findViewById(R.id.layout_content);
            layoutContent.addView(guideView);

            findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallbackHolder.getCallback().onCallback();
                    TJPermissionGuideActivity.this.finish();
                }
            });
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which finishes the page; the report and the callback clearing still
        // follow.
        reportGuideClose();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_i_know) {
            // The holder can be null, e.g. after reportGuideClose has cleared it, so it is checked
            // before the call.
            if (CallbackHolder.getCallback() != null) {
                CallbackHolder.getCallback().onCallback();
            }
            finish();
            // 2. 引导结束之后返回
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(28, 0,
                    ReportKeys.buildCompactKey(permissionType, 101, "")));
        } else if (id == R.id.iv_top_back) {
            reportGuideClose();
            finish();
        }
    }

    private void reportGuideClose() {
        // Drops the pending callback so it is not run once the guide is left without confirming.
        CallbackHolder.setCallback(null);
        ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(28, 0,
                ReportKeys.buildCompactKey(permissionType, 102, "")));
    }
}
