/*
 * Runs the WeChat album card. An IntBox event with value 3 enables it and requests a redraw.
 * Tapping reports, opens the WeChat media view with an empty argument, then disables the card
 * again. The bus registration from the constructor is dropped in onEnter.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl;

import android.app.Activity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.wechatmedia.ui.view.WeChatMediaViewActivity;
import com.tencent.gallerymanager.classify.model.IntBox;
import com.tencent.gallerymanager.ui.main.timeline.TimelineReporter;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WXAlbumSeniorTool extends BaseSeniorTool {
    private int iconRes = R.drawable.senior_tool_wechat_icon;
    private int count8 = 0;
    private int loadingBgRes = R.drawable.senior_tool_loading_bg_1;
    private String title16 =
            GalleryActionUtils.getStringRes(R.string.senior_name_wx_album);

    private Activity activity;

    public WXAlbumSeniorTool(Activity activity) {
        super(10007);
        this.activity = activity;
        initView();
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void initView() {
        setCount(iconRes);
        setProgress(count8);
        setTitle(title16);
		setExtra(loadingBgRes);
        setOrder(9);
        postUpdate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntBox intBox) {
        if (intBox == null) {
            return;
        }
        // Null and any value other than 3 leave the card unchanged.
        if(intBox.value == 3) {
            setEnabled(true);
            postUpdate();
        }
    }

    /**
     * Only unregisters; super.onEnter is not called, so base enter handling does not run for this
     * card.
     */
    @Override
    public void onEnter() {
        if(EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Override
    public void onReset() {
        // The card is disabled only after the media view is launched, and postUpdate makes that
        // change visible.
        ReportFacade.addItem(83918);
        WeChatMediaViewActivity.launch(activity, "");
        setEnabled(false);
        postUpdate();
        TimelineReporter.reportFirstUse(84458);
    }
}
