/*
 * Shows a cloud-configured campaign card whose title, subtitle and order come from secondInfo,
 * falling back to the default title when its name is empty. onExit removes the card once the
 * switch is off or the current time lies outside startTime to endTime. Tapping reports and hands
 * jumpData to JumpDispatcher.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.timeline.jump.JumpDispatcher;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.cloudswitch.CloudSwitchInfoSecond;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class SpringActivitySeniorTool extends BaseSeniorTool{
    private int iconRes=R.drawable.spring_activity_icon;
    private int count6 = 0;
    private int loadingBgRes = R.drawable.senior_tool_loading_bg_1;
    private String title14 =
            GalleryActionUtils.getStringRes(R.string.senior_name_spring_activity);
    private Activity activity;
    private CloudSwitchInfoSecond secondInfo;
    public SpringActivitySeniorTool(Activity activity,CloudSwitchInfoSecond secondInfo) {
        super(10009);
        this.activity=activity;
        this.secondInfo=secondInfo;
        initView();

    }

    public void initView(){
        setCount(iconRes);
        setProgress(count6);
		if(secondInfo != null&& !TextUtils.isEmpty(secondInfo.name)){
			setTitle(secondInfo.name);
			setSubtitle(secondInfo.icon);
		}else {
			setTitle(title14);
		}
        setExtra(loadingBgRes);
        setOrder(secondInfo.index);
        postUpdate();
    }

    /**
     * Left empty, so the base class's enter handling does not run for this card.
     */
    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {
        super.onExit();
        if(null != secondInfo) {
            long currentTime = System.currentTimeMillis();
            // Example: with startTime 100 and endTime 200, a current time of 250 or 50 removes the
            // card, and so does isSwitch false at any time.
            if (!secondInfo.isSwitch || secondInfo.startTime > currentTime || secondInfo.endTime < currentTime){
                postRemove();
            }
        }
    }

    @Override
    public void onReset() {
        ReportFacade.addItem(85097);
        JumpDispatcher.jump(activity,secondInfo.jumpData, 2);
    }
}
