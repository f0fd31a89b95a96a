/*
 * Drives the shared-album card. It registers on the event bus in initTool, and tip events and
 * pending album uploads switch its enabled state and orange error badge until onEnter unregisters
 * it. Tapping the card clears the first-enter preference, disables the badge and shows a login
 * prompt whose callback opens the shared-album screen.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl;

import android.app.Activity;
import android.text.Html;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareMainActivity;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;
import com.tencent.gallerymanager.ui.main.tips.TipsPopItem;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareAlbumSeniorTool extends BaseSeniorTool {
    private int iconRes = R.drawable.senior_tool_share_album_icon;
    private int count5 = 0;
    private int loadingBgRes = R.drawable.senior_tool_loading_bg_1;
    private String title13 =
            GalleryActionUtils.getStringRes(R.string.senior_name_share_album_space);
    private Activity activity;

    public ShareAlbumSeniorTool(Activity activity) {
        super(10010);
        this.activity = activity;
        initTool();
    }

    /**
     * Only ever turns the badge on, when album uploads are pending; it never disables, so a badge
     * set earlier stays in place.
     */
    public void refreshErrorBadge() {
        if(TransmitStateManager.getInstance().hasPendingAlbumUploads()) {
            setEnabled(true);
            setRank(R.mipmap.icon_error_orange);
        }
    }

    public void initTool() {
        EventBus.getDefault().register(this);
        setCount(iconRes);
        setProgress(count5);
        setTitle(title13);
		setExtra(loadingBgRes);
        setOrder(2);
        refreshErrorBadge();
        postUpdate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TipsPopItem tipsPopItem) {
        // Handles only tip items with showTime 1024. Priority 2 shows the error badge, 1 and 3
        // hide it, and any other priority leaves the state unchanged.
        if(tipsPopItem.showTime == 1024L) {
            switch (tipsPopItem.priority) {
                case 3:
                    setEnabled(false);
                    break;
                case 2:
                    setEnabled(true);
                    setRank(R.mipmap.icon_error_orange);
                    break;
                case 1:
                    setEnabled(false);
                    break;
            }
        }

    }

    @Override
    public void onEnter() {
        super.onEnter();
        EventBus.getDefault().unregister(this);
    }

    @Override
	public void onReset() {
        super.onReset();
        PrefStore.getInstance().putBooleanValue("share_space_first_enter", false);
        setEnabled(false);
        postUpdate();
        LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
        loginPrompt.setTitle(Html.fromHtml(activity.getString(R.string.dialog_login_msg_open_share)));
        // The callback opens the shared-album screen and posts the task removal with id 5001
        // whatever the success flag holds.
        loginPrompt.show(new LoginCallback() {
            @Override
            public void onLoginResult(boolean success) {
                ShareMainActivity.startFrom(activity);
                AiTaskManager.getInstance().postTaskRemoved(5001);
            }
        });
    }

}
