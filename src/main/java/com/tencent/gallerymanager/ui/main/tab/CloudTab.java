/*
 * Drives a configurable tab's tip bubble, which is built from a TabConfigBean's position and url.
 * onShow posts work to the activity handler: the work shows the bubble, sets loaded and stores
 * show()'s result under the bean's click key. shouldShowRedDot negates that stored value, so the
 * dot is wanted until a show has returned true. After loading, pause events play the bubble
 * backward and other events play it forward. An event equal to tabId, entering edit mode, or
 * unregister hides the bubble and clears loaded.
 */
package com.tencent.gallerymanager.ui.main.tab;

import android.os.Handler;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.tab.config.TabConfigBean;
import com.tencent.gallerymanager.ui.main.moment.guide.TabTipsBubble;

public final class CloudTab extends TabItem {


    private final BaseFragmentTintBarActivity activity;
    private final TabTipsBubble cloudView;
    private final TabConfigBean bean;
    /**
     * Gates the animations in onTabEvent, and only the posted runnable sets it.
     */
    private boolean loaded;

    public final TabConfigBean getBean() {
        return this.bean;
    }

    public CloudTab(BaseFragmentTintBarActivity activity, TabConfigBean bean) {
        super(bean.getPosition(), TabKind.Cloud);
        this.activity = activity;
        this.bean = bean;
        this.cloudView = new TabTipsBubble(activity, bean.getPosition(), bean.getUrl());
    }

    @Override
    public void onShow() {
        // With no handler nothing is shown and loaded stays false.
        Handler handler = activity.getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    boolean clicked = CloudTab.this.cloudView.show();
                    CloudTab.this.loaded = true;
                    PrefStore.getInstance().putBoolean(CloudTab.this.getBean().getClickPrefix(), clicked
                    );
                }
            });
        }
    }

    @Override
    public void unregister() {
        this.cloudView.hide();
        this.loaded = false;
        super.unregister();
    }

    @Override
    public boolean shouldShowRedDot() {
        return !PrefStore.getInstance().readBoolean(this.bean.getClickPrefix(), false);
    }

    @Override
    public void onEnterEditMode() {
        unregister();
        super.onEnterEditMode();
    }

    @Override
    public void onTabEvent(int type) {
        // This check comes first, so a position equal to an event code unregisters the tab instead
        // of animating it.
        if (type == tabId) {
            unregister();
        } else if (type == TabEvent.EVENT_PAUSE) {
            if (loaded) {
                cloudView.playReverse();
            }
        } else {
            if (loaded) {
                cloudView.playForward();
            }
        }
    }


}
