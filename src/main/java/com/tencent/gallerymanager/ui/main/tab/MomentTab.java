/*
 * Manages the moment tab's tip bubble under the fixed id MOMENT_TAB_ID. onShow posts showRedDot to
 * the view's queue, which shows the tips with the pinned flag, reports a click item and marks
 * redDotShown. unregister hides the tips, reports a hide item and clears the flag before the item
 * leaves RedDotQueue. While the tips are shown, pause plays the bubble backward and resume or stop
 * plays it forward. An event equal to tabId unregisters the tab.
 */
package com.tencent.gallerymanager.ui.main.tab;

import android.view.View;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.moment.guide.MomentTabTipBubble;

public class MomentTab extends TabItem {


    private BaseFragmentTintBarActivity activity;
    private MomentTabTipBubble redDot;
    private boolean redDotShown = false;

    /**
     * Report item ids passed to ReportFacade.addItem: the click id when the tips are shown, the
     * hide id on unregister.
     */
    private static final int Moments_Click = 84009;

    private static final int Moments_Hide = 84010;

    private View view;

    public MomentTab(BaseFragmentTintBarActivity activity, View view) {
        super(TabEvent.MOMENT_TAB_ID, TabKind.Moment);
        this.activity = activity;
        this.view = view;
        redDot = new MomentTabTipBubble();
    }

    @Override
    public void onShow() {
        // A null view skips showing, so redDotShown stays false and events never animate.
        if (view != null) {
            view.post(() -> showRedDot());
        }
    }

    private void showRedDot() {
        if (redDot != null) {
            redDot.showTips(activity, pinned);
            String msg = "showRedDot tabid =" + tabId;
            ReportFacade.addItem(MomentTab.Moments_Click);
            redDotShown = true;
        }
    }

    @Override
    public void unregister() {
        if (redDot != null) {
            redDot.hideTips(activity);
            ReportFacade.addItem(MomentTab.Moments_Hide);
            String msg = "hideRedDot tabid =" + tabId;
            redDotShown = false;
        }
        super.unregister();
    }

    public boolean shouldShowRedDot() {
        // A pinned tab always wants the dot, whatever the bubble says.
        if (pinned) {
            return true;
        } else {
            if (redDot != null) {
                return redDot.shouldShowTips();
            } else {
                return false;
            }
        }
    }

    @Override
    public void onEnterEditMode() {
        unregister();
        String msg = "onEnterEditMode tabid =" + tabId;
        super.onEnterEditMode();
    }

    @Override
    public void onTabEvent(int type) {
        if (type == TabEvent.EVENT_PAUSE) {
            if (redDot != null && redDotShown) {
                redDot.playReverse();
            }
        } else if (type == TabEvent.EVENT_RESUME || type == TabEvent.EVENT_STOP) {
            if (redDot != null && redDotShown) {
                redDot.playForward();
            }
        } else if (type == tabId) {
            unregister();
        }
    }
}
