/*
 * Sets the transfer-station card's enabled and checked flags from tool results addressed to its
 * type. A broadcast tip with popType -1 clears both flags. Tapping the card shows a login prompt
 * whose callback opens the transfer station. The card registers on the event bus after its view is
 * set up and unregisters in onEnter, so no state changes arrive after the card is entered.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl;

import android.app.Activity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.transferstation.TransferStationActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.ToolResultEvent;
import com.tencent.gallerymanager.ui.main.tips.TipsPopItem;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferStationSeniorTool extends BaseSeniorTool {
    private int iconRes = R.drawable.senior_tool_transfer_icon;
    private int count7 = 0;
    private int loadingBgRes = R.drawable.senior_tool_loading_bg_5;
    private String title15 =
            GalleryActionUtils.getStringRes(R.string.senior_name_transfer_station);

    private Activity activity;

    public TransferStationSeniorTool(Activity activity) {
        super(10005);
        this.activity = activity;
        initView();
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void initView() {
        setCount(iconRes);
        setProgress(count7);
        setTitle(title15);
		setExtra(loadingBgRes);
        setOrder(7);
        postUpdate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TipsPopItem tipsPopItem) {
        if (tipsPopItem != null) {
            if (tipsPopItem.popType == -1) {
                // Clears both flags only when at least one is set, so a repeated broadcast makes
                // no further setter calls.
                if (isChecked() || isEnabled()) {
                    setEnabled(false);
                    setChecked(false);
                }
            }
        }

    }

    @Override
    public void onEnter() {
        super.onEnter();
        // super runs first, then the bus registration made in the constructor is dropped.
        if(EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * The card is disabled right after the prompt is shown, whatever the login result is. The
     * report inside the callback is recorded only when the callback runs.
     */
    @Override
	public void onReset() {
		super.onReset();
        LoginPrompt.fromActivity(activity).show(new LoginCallback() {
            @Override
            public void onLoginResult(boolean success) {
                ReportFacade.addItem (83309);
                TransferStationActivity.start(activity, null);
            }
        });
        setEnabled(false);
        postUpdate();
        ReportFacade.addItem(83922);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToolResultEvent event) {
        if (event == null) {
            return;
        }
        if (event.toolId != getType()) {
            return;
        }
        // Two tables map a TipsPopItem to the flags: popType 4 with priority 1, 2, 3 and popType 5
        // with priority 4, 5, 6 give checked only, enabled only, and neither. Any other popType or
        // priority leaves the flags unchanged. For example, popType 5 with priority 5 enables the
        // card and unchecks it.
        if(event.result != null && event.result instanceof TipsPopItem) {
            TipsPopItem tipsPopItem = (TipsPopItem) event.result;
            if(tipsPopItem.popType == 4) {
                switch (tipsPopItem.priority) {
                    case 1:
                        setEnabled(false);
                        setChecked(true);
                        break;
                    case 2:
                        setEnabled(true);
                        setChecked(false);
                        break;
                    case 3:
                        setEnabled(false);
                        setChecked(false);
                        break;
                }
            } else if(tipsPopItem.popType == 5) {
                switch (tipsPopItem.priority) {
                    case 4:
                        setEnabled(false);
                        setChecked(true);
                        break;
                    case 5:
                        setEnabled(true);
                        setChecked(false);
                        break;
                    case 6:
                        setEnabled(false);
                        setChecked(false);
                        break;
                }
            }
        }
    }
}
