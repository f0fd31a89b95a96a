/*
 * Base layout for tip bars that routes a click by the subclass's current TipInfo. Items whose
 * imageId is neither 2048 nor 4096 react to the close button, sortOrder 1002 or their type,
 * opening login, backup, slimming or the transmit center. For the other two imageId values, only
 * the right button acts, on downloads, uploads, VIP pages or permissions. After that dispatch,
 * every click passes to the display bridge, and types 2 and 4 are reported. Subclasses supply the
 * current item and the bridge.
 */
package com.tencent.gallerymanager.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.cleanup.AlbumSlimmingActivity;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransmitCenterActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

public abstract class AbsTipsView extends RelativeLayout implements View.OnClickListener {
    public AbsTipsView(Context context) {
        super(context);
    }

    public AbsTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // With no current item, nothing happens at all, including the bridge call and the report
        // below.
        if (getCurrentTipsItem() == null) {
            return;
        }

        // The view must be inflated with an Activity context, or this cast throws.
        Activity activity = (Activity) getContext();
        if (getCurrentTipsItem().imageId != 2048L && getCurrentTipsItem().imageId != 4096L) {
            // The close button only removes the tip's task here; none of the sortOrder or type
            // checks run.
            if (v.getId() == R.id.new_tips_loading_right_close) {
                TransmitTipsManager.getInstance().removeTask(getCurrentTipsItem());
            } else if (getCurrentTipsItem().sortOrder == 1002) {
                LoginPrompt.fromActivity(activity).show();
            } else if (v.getId() != R.id.new_tips_right_tv) {
                // Types 9 and 8 remove the task before opening backup or slimming; types 3 and 4
                // open the download center; types 1 and 2 open the upload center; any other type
                // does nothing here.
                if (getCurrentTipsItem().type == 9) {
                    TransmitTipsManager.getInstance().removeTask(getCurrentTipsItem());
                    GalleryActionUtils.startBackupWithType(activity, 1, true, true);
                } else if (getCurrentTipsItem().type == 8) {
                    ReportFacade.addItem(80530);
                    PrefStore.getInstance().putBoolean("I_F_C_U_T_C", true);
                    TransmitTipsManager.getInstance().removeTask(getCurrentTipsItem());
                    AlbumSlimmingActivity.start(getContext());
                    TransmitTipsManager.getInstance().removeTask(getCurrentTipsItem());
                } else if (getCurrentTipsItem().type == 3) {
                    TransmitCenterActivity.startDownloadCenter(activity, -1);
                } else if (getCurrentTipsItem().type == 1) {
                    TransmitCenterActivity.startUploadCenterFlag(activity, true);
                } else if (getCurrentTipsItem().type == 2) {
                    TransmitCenterActivity.startUploadCenterFlag(activity, true);
                } else if (getCurrentTipsItem().type == 4) {
                    TransmitCenterActivity.startDownloadCenter(activity, -1);
                }
            }
        } else if (v.getId() == R.id.new_tips_loading_right_tvb) {
            // Types 2 and 4 go through the sortOrder checks; every other type acts only when the
            // whole condition below holds.
            if (getCurrentTipsItem().type != 2 && getCurrentTipsItem().type != 4) {
                if (getCurrentTipsItem().type == 3
                        && getCurrentTipsItem().imageId == 4096L
                        && (getCurrentTipsItem().sortOrder == -1024
                        || getCurrentTipsItem().sortOrder == -1026)
                        && !TransmitServiceManager.getInstance().hasHelperTasks()
                        && !AccountInfoManager.getInstance().hasPrivilege(1)) {
                    long lastDownTime = PrefStore.getInstance().getLong("U_A_D_TM", 0);
                    // Compares against one day, 86,400,000 ms. With the default of 0 the
                    // difference is always larger, so the helper flag is cleared and a green toast
                    // appears instead of the pay page.
                    if (System.currentTimeMillis() - lastDownTime < 24 * 60 * 60 * 1000) {
                        GalleryActionUtils.openVipPayOrStorage(activity, "download");
                        ReportFacade.addItem(81223);
                    } else {
                        TransmitServiceManager.getInstance().setHelperFlag(false);
                        ToastUtils.showTopTipByRes(R.string.transmit_downloading_accelerate_tips, ToastUtils.TipType.TYPE_GREEN);
                        ReportFacade.addItem(81221);
                    }
                }
            } else if (getCurrentTipsItem().sortOrder == 1002) {
                LoginPrompt.fromActivity(activity).show();
            } else if (getCurrentTipsItem().sortOrder == 1018) {
                GalleryActionUtils.openVipPayOrStorage(activity, "upload");
            } else if (getCurrentTipsItem().sortOrder == 1012) {
                GalleryActionUtils.checkWifiForTransfer((FragmentActivity) getContext(), 0);
            } else if (getCurrentTipsItem().sortOrder == 20002) {
                GalleryActionUtils.checkWifiForTransfer((FragmentActivity) getContext(), 1);
            } else if (getCurrentTipsItem().type == 2) {
                TransmitServiceManager.getInstance().resumeUpload();
            } else {
                CommonPermissionActivity.requestPermission(v.getContext(), 2, "请授予照片存储权限", "授予后方可下载", new CommonPermissionActivity.PermissionCallback() {
                    @Override
                    public void onPermissionResult(int requestCode, boolean isSuccessful) {
                        if (isSuccessful) {
                            TransmitServiceManager.getInstance().resumeDownloads();
                        }
                    }

                    @Override
                    public boolean shouldFinish() {
                        return false;
                    }
                });
            }
        }
        // Both branches pass the same arguments, so the bridge learns the clicked id and item for
        // every handled click.
        if (getTipsPushBridge() != null) {
            if (v.getId() == R.id.new_tips_loading_right_close) {
                getTipsPushBridge().showTip(v.getId(), getCurrentTipsItem());
            } else {
                getTipsPushBridge().showTip(v.getId(), getCurrentTipsItem());
            }
        }
        // Reported for types 2 and 4 whichever branch ran, including close clicks.
        if (getCurrentTipsItem().type == 2 || getCurrentTipsItem().type == 4) {
            ReportFacade.addItem(81146);
        }
    }

    /**
     * A null return disables all click handling in onClick.
     */
    public abstract TipInfo getCurrentTipsItem();

    /**
     * May return null; onClick then skips the notification.
     */
    public abstract TipsDisplayListener getTipsPushBridge();

    public abstract void setTipsPushBridge(TipsDisplayListener tipsPushBridge);
}
