/*
 * Single shared coordinator for the banner tips shown at the top of the timeline page. Tips arrive
 * as EventBus events and pass through showPop, which decides whether the new tip replaces the
 * visible one and whether either is pushed onto a last-in-first-out stack of waiting tips. When
 * the page reports a tip closed, onTipsClosed saves per-type preferences and offers the most
 * recently queued tip again; onTipsClick opens the screen each tip type leads to. attach must run
 * first, because showPop returns early while timelinePage is null.
 */
package com.tencent.gallerymanager.ui.main.tips;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.autobackup.AutoBackupManager;
import com.tencent.gallerymanager.autobackup.AutoBackupPrompt;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.ImageItemEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.cloudlog.CloudOperationLogger;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.classification.IdPhotoLockHelper;
import com.tencent.gallerymanager.ui.main.cloudoperation.CloudOperationActivity;
import com.tencent.gallerymanager.ui.main.timeline.MainHeadTips;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransmitCenterActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 时间线提示管理器
 */
public class TipsPopManager implements MainHeadTips.Listener {

    /**
     * Declared volatile so the double-checked lock in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile TipsPopManager instance;

    private TipsPopManager() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from creating two managers.
     */
    public static TipsPopManager getInstance() {
        if (instance == null) {
            synchronized (TipsPopManager.class) {
                if (instance == null) {
                    instance = new TipsPopManager();
                }
            }
        }
        return instance;
    }


    /**
     * The page that renders tips and reports close and click events back to this manager; it is
     * set by attach and replaced on each later call.
     */
    private MainHeadTips timelinePage;


    /**
     * Tips waiting for the visible one to close; the last one pushed is shown first, and
     * enqueuePop keeps at most one item per popType.
     */
    private final Stack<TipsPopItem> popStack = new Stack<>();


    /**
     * Pushes a tip that was displaced or must wait. Type 9 is never queued and null is ignored. If
     * a waiting item already has the same popType, the new one is dropped, so the older item keeps
     * its place and text.
     */
    private void enqueuePop(TipsPopItem item) {

        if (item != null && item.popType == 9)
            return;

        if (item != null) {
            synchronized (popStack) {
                if (!popStack.empty()) {

                    boolean isSame = false;
                    for (TipsPopItem i : popStack) {
                        if (item.popType == i.popType) {
                            isSame = true;
                            break;
                        }
                    }
                    if (!isSame) {
                        popStack.add(item);
                    }
                } else {
                    popStack.add(item);
                }
            }
            String message = "TipsPopStack size:" + popStack.size() + " pop type=" + item.popType;
        }
    }


    /**
     * Removes and returns the most recently queued tip, or null when none are waiting.
     */
    private TipsPopItem popNext() {
        TipsPopItem item = null;
        if (!popStack.empty()) {
            synchronized (popStack) {
                item =  popStack.pop();
            }
        }
        return item;
    }

    private void hideTips() {
        if (timelinePage != null)
            timelinePage.hide(true);
    }


    /**
     * 检查是否有新增的分类图片
     */
    private void checkNewLocalHits() {

        // Compares the current classified image list with the size stored at the last check. For
        // example, a stored 5 and a current 8 stores 8 and passes the 3 items at indexes 5 to 7 to
        // the login lock dialog. If the list shrank, only the stored size is updated.
        ArrayList data = ClassifyManager.getInstance().getClassifiedImages(2000);

        int lastScanSize = PrefStore.getInstance().getInt("C_L_H_C", 0);

        if (data != null && data.size() > 0) {

            if (lastScanSize != data.size()) {

                PrefStore.getInstance().putInt("C_L_H_C", data.size());

                if (data.size() - lastScanSize > 0) {
                    ArrayList newItems = new ArrayList<>(data.subList(lastScanSize, data.size()));

                    if (timelinePage != null)
                        IdPhotoLockHelper.showLoginLockDialog(newItems, (BaseFragmentTintBarActivity) timelinePage.activity);
                }

            }


        }
    }

    /**
     * Starts a backup from source 83 and records the taken date of the first timeline image, or 0
     * when there is none. It also writes the same close flag and timestamp that closing a type 6
     * tip writes.
     */
    private void markBackupDone() {
        if (timelinePage != null) {
            GalleryActionUtils.startBackupWithType(timelinePage.activity,83, true, true);

            ArrayList<ImageInfo> data = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");
            if (data != null && data.size() > 0) {
                PrefStore.getInstance().putLong("L_F_P_T", ImageInfoUtils.getTakenDate(data.get(0)));
                data.clear();
            } else {
                PrefStore.getInstance().putLong("L_F_P_T", 0L);
            }

            PrefStore.getInstance().putBoolean("U_P_T_C", true);
            PrefStore.getInstance().putLong("L_B_P_T_S_T", System.currentTimeMillis());
        }
    }

    /**
     * Routing rule for a new tip against the visible one. With nothing visible, the new tip shows
     * at once. A visible type 10 blocks every new tip, and the blocked tip is not queued either.
     */
    private void showPop(TipsPopItem item) {
        if (timelinePage == null || item == null) {
            return;
        }
        TipsPopItem current = timelinePage.getCurrentTips();
        if (current == null) {
            timelinePage.showTips(item);
        } else {

            // 当前为类型 10 的提示时不再弹后续提示
            if(current.popType==10){
                return;
            }


            String message = "last type=" + current.popType + " current type=" + item.popType;
            // Types 2 and 3 (the upload and download centre tips, per onTipsClick) take over the
            // banner. A visible non-transfer tip is queued, while a visible transfer tip is simply
            // replaced. For example, with 6 visible and 2 arriving, 6 is pushed and 2 shows.
            if (item.popType == 3||item.popType==2) {
                if (current.popType != 3&&current.popType!=2) {
                    enqueuePop(current);
                }
                timelinePage.showTips(item);
            } else {
                // A non-transfer tip never interrupts a visible transfer tip; it waits on the
                // stack instead.
                if(current.popType==3||current.popType==2){
                    enqueuePop(item);
                } else {
                    // Otherwise the newer tip wins and the visible one is queued, unless both
                    // share a type, in which case the visible one is just replaced.
                    if(current.popType != item.popType ){
                        enqueuePop(current);
                    }
                    timelinePage.showTips(item);
                }
            }
        }
    }

    /**
     * Called by the page when a tip closes. It records the per-type outcome, then offers the most
     * recently queued tip to showPop, which still applies the type 10 and transfer-tip rules.
     */
    @Override
    public void onTipsClosed(int type) {


        // Closing a transfer tip asks TransmitTipsManager to remove its type 9 tasks and asks
        // AutoBackupManager to show its backup tip.
        if (type==2||type==3) {
            TransmitTipsManager.getInstance().removeTasksByType(9);
            AutoBackupManager.getInstance().showBackupTip();
        } else if (type==6) {
            // 关闭提示，记住时间
            PrefStore.getInstance().putBoolean("U_P_T_C", true);
            PrefStore.getInstance().putLong("L_B_P_T_S_T", System.currentTimeMillis());
        } else if (type==7) {
            // Closing type 7 writes the same account preference that tapping it does.
            AccountPrefs.getInstance().putBoolean("A_B_T_S", true);
        } else if(type==9){
            // Closing type 9 stores false under the same key that its click writes.
            PrefStore.getInstance().putBoolean("spkey_qwwds", false);
        }

        TipsPopItem next = popNext();
        if (next != null) {
            showPop(next);
        }
    }


    /**
     * Opens the screen for each tip type, passing source 83 to the transfer centre, which reports
     * only for source 80. The try block keeps any exception, including one from a null
     * timelinePage before attach, from escaping the click handler. Types 2 to 5 leave the tip
     * visible.
     */
    @Override
    public void onTipsClick(TipsPopItem item) {
        if (item == null) {
            return;
        }
        String message = "TipsPopItem PopType=" + item.popType;
        ReportFacade.addItem(83929);
        try {
            switch (item.popType) {
                case 1:
                    CloudOperationActivity.start(timelinePage.activity,false);
                    CloudOperationLogger.getInstance().sendPendingEvents(timelinePage.activity, AccountInfoManager.getInstance().getLoginAccount());
                    hideTips();
                    break;
                case 2: // 进入上传中心
                    TransmitCenterActivity.startUploadCenter(timelinePage.activity, 83);
                    break;
                case 3: // 进入下载中心
                    TransmitCenterActivity.startDownloadCenter(timelinePage.activity, 83);
                    break;
                case 4:  // 进入上传中心
                    TransmitCenterActivity.startUploadCenter(timelinePage.activity, 83);
                    break;
                case 5: // 进入下载中心
                    TransmitCenterActivity.startDownloadCenter(timelinePage.activity, 83);
                    break;
                case 6:
                    // 立即备份
                    markBackupDone();
                    hideTips();
                    break;
                case 7: {
                    AccountPrefs.getInstance().putBoolean("A_B_T_S", true);
                    // 开启自动备份
                    AutoBackupPrompt.showAutoBackupPrompt(ActivityStack.getInstance().getCurrentActivity(), "auto_backup");
                    hideTips();
                }
                    break;
                case 8:
                    checkNewLocalHits();
                    hideTips();
                    break;
                case 9:
                    FrameActivityLauncher.startFrameTab(timelinePage.activity,6);
                    // 不再提示
                    PrefStore.getInstance().putBoolean("spkey_qwwds", false);
                    hideTips();
                    break;
                case 10:
                    FrameActivityLauncher.startFrameTab(timelinePage.activity,6);
                    hideTips();
                    ReportFacade.addItem(83817);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a page is attached and its visible tip has this popType.
     */
    public boolean isShowing(int popType) {
        if (timelinePage != null) {
            TipsPopItem cur = timelinePage.getCurrentTips();
            if (cur != null && cur.popType == popType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the visible tip only if it has this popType, so a caller can retract its own tip
     * without closing a different one.
     */
    public void dismissIfType(int popType) {
        if (timelinePage != null) {
            TipsPopItem cur = timelinePage.getCurrentTips();
            if (cur != null && cur.popType == popType) {
                hideTips();
            }
        }
    }


    /**
     * Registers with EventBus at most once, since registering an already registered subscriber
     * throws. It then makes t the page that shows tips and reports back to this manager.
     */
    public void attach(MainHeadTips t) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        timelinePage = t;
        if (timelinePage != null) {
            timelinePage.setListener(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        if (event == null) {
            return;
        }
        String message = "LoginEvent:" + event.getType();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageItemEvent event) {
        if (event == null) {
            return;
        }
        String message = "BackUpTipsEvent: mNum=" + event.position;

        // eventId 0 builds a blue type 6 backup tip, formats event.position into its text, and
        // routes it like any other tip.
        if (event.eventId == 0) {
            // 备份提示
            TipsPopItem item = new TipsPopItem();
            item.popType = 6;
            item.setFlags(28);
            item.iconRes = R.drawable.main_tips_error_blue;
            item.backgroundRes = R.drawable.main_tips_bg_blue_tint;
            item.colorRes = R.color.standard_blue;
            String hasBackUpStr = GalleryActionUtils.getStringRes(R.string.pop_tips_has_photo_backup);
            item.text = String.format(hasBackUpStr, event.position);
            showPop(item);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TipsPopItem item) {
        if (item == null) {
            return;
        }
        String message = "TipsPopItem:mPopType=" + item.popType;
        // popType -1 is a hide request rather than a tip: it hides the visible tip only when that
        // tip is a transfer tip (2 or 3).
        if (item.popType == -1) {
            if (timelinePage != null) {
                TipsPopItem cur = timelinePage.getCurrentTips();
                if (cur != null) {
                    if (cur.popType == 3||cur.popType==2) {
                        timelinePage.hide(true);
                    }
                }
            }
        } else {
            String detail = "TipsPopItem:" + item.text;
            // Type 11 items are dropped without being shown or queued.
            if(item.popType==11){
                return;
            }
            showPop(item);
        }
    }
}
