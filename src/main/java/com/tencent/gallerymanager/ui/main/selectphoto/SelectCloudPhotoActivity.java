/*
 * Hosts a photo picker whose layout, choice of selector fragment and submit behaviour all come
 * from the shared SelectPhotoManager singleton's config and its static selectedImages set.
 * onCreate builds the views, adds one of three selector fragments, registers on EventBus and then
 * notifies the configured launch callbacks. Child fragments report back through onTextResult,
 * which either updates the title and right button or pushes a folder fragment onto the back stack.
 * Submit clicks go through submitSelection, which may show a login prompt and a storage-test
 * dialog before performSelection confirms through the manager. initViews reads config without null
 * checks, so the manager must be configured before this activity starts.
 */
package com.tencent.gallerymanager.ui.main.selectphoto;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.coupon.CouponApi;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.event2.ImageCountEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewKeyCallback;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.CreateFeedActivity;
import com.tencent.gallerymanager.ui.main.more.MoreSettingActivity;
import com.tencent.gallerymanager.ui.main.privacy.gesture.GestureLauncher;
import com.tencent.gallerymanager.ui.main.selectphoto.launch.LaunchCallback;
import com.tencent.gallerymanager.ui.main.selectphoto.tabs.SelectCloudThreeTabFragment;
import com.tencent.gallerymanager.ui.main.selectphoto.tabs.SelectCloudTwoTabFragment;
import com.tencent.gallerymanager.ui.main.selectphoto.tabs.SelectTimelineFragment;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import BELNONOR.GetStorageTestResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择“远程图片”的界面。
 */

public class SelectCloudPhotoActivity extends BaseFragmentTintBarActivity implements View.OnClickListener,
        ResultCallback {

    /**
     * Values of the action argument to onTextResult; each one selects a separate branch there.
     */
    public static int ACTION_NONE = 0; // 更新标题
    public static int ACTION_OPEN_FOLDER = 1; // 打开文件夹
    public static int ACTION_HIDE_RIGHT = 2; // 隐藏右侧菜单
    public static int ACTION_SHOW_RIGHT = 3; // 显示右侧菜单

    private View topBar;
    private ImageView closeButton;
    private TextView titleText;
    private TextView rightText;
    private View contentView;
    private View bottomBar;
    private TextView bottomWideText;
    private View backupLayout;
    private TextView goldTaskValueText;
    private TextView submitButton;
    private TextView originalPicLabel;
    private ImageView originalPicSwitch;
    private TextView addShareButton;
    /**
     * Root selector fragment, added under the tag "selector"; it is shown again whenever a folder
     * fragment is popped off the back stack.
     */
    BaseFragment2 selectorFragment;
    /**
     * Compared with "from_shortcut_noti" and "from_ai_task" to change the bottom label and the
     * submit path; the literal is always on the left of equals, so a null value is handled.
     */
    public String from = "";
    /**
     * Threaded through GestureLauncher: each call's return value is stored and passed into the
     * next call, in onResume and onStop.
     */
    int privacyState = 0;
    /**
     * Copied from config.goldTaskValue in initViews and shown as "+N" by updateExtraCount.
     */
    private int extraCount;

    /**
     * Starts the activity with no extras, so readFromKey sets from to null and neither "from"
     * branch is taken.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SelectCloudPhotoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectphoto);
        initViews();
        // EventBus throws if the same subscriber registers twice, so the check keeps a recreated
        // or re-entered onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        readFromKey();
        // A LinkedHashSet keeps the order in which images are picked and drops duplicates; several
        // later readers use this set without first checking it for null.
        if (SelectPhotoManager.selectedImages == null) {
            SelectPhotoManager.selectedImages = new LinkedHashSet<>();
        }

        setTintDrawable(R.drawable.primary_white_gradient, true);
        // Runs after initViews, so each launch callback gets an activity whose views and selector
        // transaction already exist.
        dispatchSelectionListeners();
        SelectPhotoManager.getInstance().onBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The selection is kept across this screen's destruction unless the config asks for a
        // reset; a null config is checked first and then skips the reset.
        if (SelectPhotoManager.getInstance().config != null && SelectPhotoManager.getInstance().config.resetOnDestroy) {
            SelectPhotoManager.getInstance().reset();
        }
        // Unregistering stops ImageCountEvent delivery to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so finish() is called on the UI thread whichever thread posted
     * the event; only eventId 23 closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ImageCountEvent event) {
        if (event.eventId == 23) {
            finish();
        }
    }




    /**
     * A missing "key_from" extra yields null; any exception while reading the intent is caught,
     * and from keeps its previous value.
     */
    private void readFromKey() {
        try {
            Intent intent = getIntent();
            from = intent.getStringExtra("key_from");

        } catch (Exception e) {
            e.getStackTrace();
        }
    }



    /**
     * Reads config without a null check. Each listener gets onLaunch(this) in list order, and a
     * null or empty list does nothing.
     */
    private void dispatchSelectionListeners() {
        ArrayList<LaunchCallback> selectionListeners = SelectPhotoManager.getInstance().config.listeners;
        if (selectionListeners != null && selectionListeners.size() > 0) {
            for (LaunchCallback listener : selectionListeners) {
                listener.onLaunch(this);
            }
        }
    }

    /**
     * 确认选择
     */
    final void performSelection(boolean withContext) {
        // withContext is true only for the edit label in the edit-option layout; every other
        // submit path confirms without context.
        if (!withContext) {
            SelectPhotoManager.getInstance().confirmSelection(this);
        } else {
            SelectPhotoManager.getInstance().confirmWithContext(this);
        }

        // A null config is treated like finishOnConfirm. The activity finishes first, and the
        // manager is then reset, so the static selection is cleared for the next picker.
        if (SelectPhotoManager.getInstance().config == null || SelectPhotoManager.getInstance().config.finishOnConfirm) {
            finish();
            SelectPhotoManager.getInstance().reset();
        }
    }

    /**
     * Every stat sent through here is paired with the current login account string.
     */
    private void reportStat(int action) {
        String loginAccount = AccountInfoManager.getInstance().getLoginAccount();
        ReportFacade.addParamValues(action, loginAccount);
    }

    private void initViews() {
        topBar = findViewById(R.id.include_editor_top_bar);
        closeButton =  findViewById(R.id.iv_close_editor);
        titleText =  findViewById(R.id.tv_editor_title);
        rightText =  findViewById(R.id.tv_editor_right);
        rightText.setVisibility(SelectPhotoManager.getInstance().config.hideBottomBar ? View.GONE : View.VISIBLE);
        // This second call decides the right text's starting visibility, which follows
        // showRightButton.
        rightText.setVisibility(SelectPhotoManager.getInstance().config.showRightButton ? View.VISIBLE : View.GONE);
        contentView = findViewById(R.id.fragment_select_content);
        closeButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        bottomBar = findViewById(R.id.editor_bottom_bar);
        bottomBar.setOnClickListener(this);
        addShareButton = (TextView) findViewById(R.id.tv_add_share);
        addShareButton.setOnClickListener(this);

        // The album comes from the manager. When it is present, its sort order is reported with
        // stat 84570 before the layout is chosen.
        CloudAlbum album = SelectPhotoManager.getInstance().getAlbum();
        if (album != null) {
            ReportFacade.addParamValues(84570, "" + album.getSortOrder());
        }
        // Special album types replace the bottom bar with the add-share button, which onClick
        // handles under tv_add_share; config.submitText, when set, relabels that button.
        if (album != null && album.isSpecialAlbumType()) {
            bottomBar.setVisibility(View.GONE);
            addShareButton.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(SelectPhotoManager.getInstance().config.submitText)) {
                addShareButton.setText(SelectPhotoManager.getInstance().config.submitText);
            }
        }
        bottomWideText = (TextView) findViewById(R.id.tv_bottom_wide);

        // The bottom bar is hidden when there is no submit text or when hideBottomBar is set;
        // otherwise the wide label shows submitText.
        if (TextUtils.isEmpty(SelectPhotoManager.getInstance().config.submitText) || SelectPhotoManager.getInstance().config.hideBottomBar) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomWideText.setText(SelectPhotoManager.getInstance().config.submitText);
        }

        View wideBackupLayout = findViewById(R.id.bottom_editor_bar_wide_layout);
        wideBackupLayout.setOnClickListener(this);
        backupLayout = findViewById(R.id.bottom_editor_bar_backup_layout);
        goldTaskValueText = findViewById(R.id.gold_task_value_tv);
        submitButton = findViewById(R.id.btn_backup_submit);
        submitButton.setText(SelectPhotoManager.getInstance().config.submitText);
        submitButton.setOnClickListener(this);
        backupLayout.setOnClickListener(this);
        originalPicLabel =  findViewById(R.id.bottom_editor_bar_original_pic_label);
        originalPicSwitch = (ImageView) findViewById(R.id.bottom_editor_bar_switch_original);
        // Reads the same preference key that the switch's listener below writes, so the
        // original-quality choice is kept across screens.
        originalPicSwitch.setSelected(PrefStore.getInstance().getBoolean("UPLOAD_QUALITY_ORIGINAL",
                MoreSettingActivity.defaultOriginalQuality));
        // Three bottom layouts: showBackupBar shows the backup bar with the quality switch;
        // showEditOption turns the label into a clickable "编辑" that submits with context and
        // renames the submit button; otherwise only the wide layout is used. showBackupBar wins if
        // both flags are set.
        if (SelectPhotoManager.getInstance().config.showBackupBar) {
            wideBackupLayout.setVisibility(View.GONE);
            backupLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            originalPicLabel.setVisibility(View.VISIBLE);
            originalPicSwitch.setVisibility(View.VISIBLE);
        } else if(SelectPhotoManager.getInstance().config.showEditOption){
            wideBackupLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText("直接使用");
            originalPicLabel.setVisibility(View.VISIBLE);
            originalPicLabel.setText("编辑");
            originalPicSwitch.setVisibility(View.INVISIBLE);
            originalPicLabel.setOnClickListener(this);
        }else {
            backupLayout.setVisibility(View.GONE);
            wideBackupLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            originalPicLabel.setVisibility(View.GONE);
            originalPicSwitch.setVisibility(View.GONE);
        }

        originalPicSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the selected state and saves the new value right away, with no confirm
                // step.
                originalPicSwitch.setSelected(!(originalPicSwitch.isSelected()));
                PrefStore.getInstance().putBoolean("UPLOAD_QUALITY_ORIGINAL", originalPicSwitch
                        .isSelected());
            }
        });

        // Relabels the wide bottom text for the shortcut-notification entry; the compared value is
        // whatever from holds when initViews runs.
        if ("from_shortcut_noti".equals(from)) {
            bottomWideText.setText(GalleryActionUtils.getStringRes(R.string.backup));
        }
        extraCount = SelectPhotoManager.getInstance().config.goldTaskValue;
        // The transaction is committed once a fragment has been chosen; it always adds exactly one
        // selector.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // twoTabMode is checked first and overrides a preset list (hasCustomList).
        if (SelectPhotoManager.getInstance().config.twoTabMode) {
            selectorFragment = new SelectCloudTwoTabFragment();
        } else if(!SelectPhotoManager.getInstance().config.hasCustomList){
            selectorFragment = new SelectCloudThreeTabFragment();
        }else {
            selectorFragment= new SelectTimelineFragment();
        }
        // The "selector" tag is what toggleSelectorFragment looks up. commitAllowingStateLoss
        // avoids the exception a plain commit throws after state has been saved.
        ft.add(R.id.fragment_select_content, selectorFragment, "selector").commitAllowingStateLoss();
    }

    private void submitSelection(final boolean withContext) {
        // fromType 85 and 86 share the same reporting; the numbers are compared as they stand.
        if (SelectPhotoManager.getInstance().config.fromType == 85 || SelectPhotoManager.getInstance().config.fromType == 86) {
            ReportFacade.addItem(83588);
        }

        // The AI task start is reported before the empty-selection checks, so it is sent even when
        // the submit stops below.
        if ("from_ai_task".equals(from)) {
            AiTaskManager.getInstance().reportStart();
        }


        Set<AbsImageInfo> selectedImages = SelectPhotoManager.selectedImages;
        // A null set stops the submit with no message, while an empty set shows a tip.
        if (selectedImages == null) {
            return;
        }

        if (selectedImages.size() <= 0) {
            ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        // Login-gated submits need a network first, and the login prompt is shown even when the
        // user is already logged in.
        if (SelectPhotoManager.getInstance().config.needLogin) {
            if (!NetworkUtils.isNetConnected(SelectCloudPhotoActivity.this)) {
                ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
                return;
            }

            // This stat is recorded only for a logged-out user arriving from fromType 85 or 86,
            // before the prompt appears.
            if (!AccountInfoManager.getInstance().isLoggedIn() && (SelectPhotoManager.getInstance().config.fromType
                    == 85 || SelectPhotoManager.getInstance().config.fromType == 86)) {
                ReportFacade.addItem(83589);
            }

            final LoginPrompt loginPrompt = LoginPrompt.fromActivity(SelectCloudPhotoActivity.this);
            loginPrompt.setTitle(SelectPhotoManager.getInstance().config.loginTitle);
            loginPrompt.show(new LoginCallback() {
                @Override
                public void onLoginResult(boolean isSuccess) {
                    // The login result does not decide whether to continue: the selection goes
                    // ahead on success or failure. isSuccess only adds stat 83590.
                    if (SelectPhotoManager.getInstance().config.fromType == 85 || SelectPhotoManager
                            .getInstance().config.fromType == 86) {
                        ReportFacade.addItem(83591);
                        if (isSuccess) {
                            ReportFacade.addItem(83590);
                        }
                        // When the "M_S_O" preference is false, the selection is confirmed at
                        // once. When it is true, a storage test runs first, but only if the
                        // activity is still alive.
                        if (!PrefStore.getInstance().getBoolean("M_S_O", false)) {
                            performSelection(withContext);
                        } else if (isActivityAlive()) {
                            showLoading("加载中...");
                            // Runs on a pooled worker thread, so UI work below goes back through
                            // runOnUiThread.
                            ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                                @Override
                                public void run() {
                                    // The activity is checked before and after the network call,
                                    // so nothing is shown or confirmed on a dead activity.
                                    if (!isActivityAlive()) {
                                        return;
                                    }
                                    // The loading dialog is dismissed by a posted task, not after
                                    // CouponApi.getStorageTest() returns, so it may already be
                                    // gone while the request is still running.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingDialog();
                                        }
                                    });
                                    final GetStorageTestResp storageTestResp = CouponApi.getStorageTest();
                                    if (!isActivityAlive()) {
                                        return;
                                    }
                                    // A dialog is shown only for a response with retcode 0 and a
                                    // positive storageSize; a null, failed or zero result confirms
                                    // the selection at once.
                                    if (storageTestResp != null && storageTestResp.retcode == 0 && storageTestResp
                                            .storageSize > 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showSpaceTestDialog(SelectCloudPhotoActivity.this, storageTestResp
                                                        .storageSize);
                                            }

                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                performSelection(withContext);
                                            }

                                        });
                                    }
                                }
                            }, "getStorageTest");
                        }
                    } else if ("from_shortcut_noti".equals(from)) {
                        // The shortcut-notification path uploads the images directly instead of
                        // confirming them through the manager.
                        if (CollectionUtils.isCollectionEmpty(SelectPhotoManager.selectedImages)) {
                            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.exception_occur_retry)
                                    , ToastUtils.TipType.TYPE_ORANGE);
                        } else {
                            // A copy is taken because the static set is cleared by reset once the
                            // upload succeeds.
                            ArrayList<AbsImageInfo> images = new ArrayList<>(SelectPhotoManager.selectedImages);
                            GalleryActionUtils.uploadImagesWithWifiCheck(SelectCloudPhotoActivity.this
                                    , images, 0, true, new GalleryActionUtils.UploadProgressCallback() {
                                        @Override
                                        public void onSuccess(int uploadCount, long savedLong) {
                                            // The screen closes only on upload success; otherwise
                                            // it stays open with the selection kept.
                                            finish();
                                            SelectPhotoManager.getInstance().reset();
                                        }
                                    });
                        }
                    } else {
                        performSelection(withContext);
                    }
                }
            });

        } else if ("from_shortcut_noti".equals(from)) {
            if (CollectionUtils.isCollectionEmpty(SelectPhotoManager.selectedImages)) {
                ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.exception_occur_retry), ToastUtils
                        .TipType.TYPE_ORANGE);
            } else {
                ArrayList<AbsImageInfo> images = new ArrayList<>(SelectPhotoManager.selectedImages);
                GalleryActionUtils.uploadImagesWithWifiCheck(SelectCloudPhotoActivity.this, images, 0, true, new
                        GalleryActionUtils.UploadProgressCallback() {
                            @Override
                            public void onSuccess(int uploadCount, long savedLong) {
                                finish();
                                SelectPhotoManager.getInstance().reset();

                            }
                        });
            }
        } else {
            // Default path: confirm through the manager right away.
            performSelection(withContext);
        }

    }

    /**
     * 显示服务器提示弹窗
     *
     * @param activity
     * @param spaceSize
     */
    final void showSpaceTestDialog(final Activity activity, final long spaceSize) {
        // The stat depends on spaceSize: exact matches with 10240 and 500 get their own ids, and
        // any other size shares 83613.
        if (spaceSize == 10240L) {
            reportStat(83597);
        } else if (spaceSize == 500L) {
            reportStat(83598);
        } else {
            reportStat(83613);
        }

        // Checked after reporting, so the stat is recorded even when the activity is already
        // finishing or destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // spaceSize is a long, so scaling it by 1024*1024 cannot overflow int; for example, 500
        // becomes 524288000 before formatting. Confirm, the second button and cancel all call
        // performSelection(false), so the dialog never blocks submission, and any withContext flag
        // is not passed on.
        CommonDialog.show(activity, String.format(activity.getString(R.string.album_more_space_test_tips_title), FileSizeUtil
                .formatSize(spaceSize * 1024 * 1024)), activity.getString(R.string.album_more_space_test_tips_desc),
                activity.getString(R.string.i_known), "", spaceSize == 10240L ? R.mipmap.dialog_image_type_backup_test_b
                : R.mipmap.dialog_image_type_backup_test_a, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (spaceSize == 10240L) {
                            reportStat(83615);
                        } else if (spaceSize == 500L) {
                            reportStat(83616);
                        } else {
                            reportStat(83614);
                        }
                        performSelection(false);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performSelection(false);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        performSelection(false);
                    }
                });
    }

    /**
     * Finds the root selector by tag. Showing it also hides the right text, and if it is missing
     * or not added, an empty transaction is committed.
     */
    private void toggleSelectorFragment(final boolean open) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment sf = getSupportFragmentManager().findFragmentByTag("selector");
        if (sf != null && sf.isAdded()) {
            if (open) {
                ft.show(sf);
                rightText.setVisibility(View.GONE);
            } else {
                ft.hide(sf);
            }
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        final Fragment currentFragment;
        switch (view.getId()) {
            // All three backup and submit controls confirm without context.
            case R.id.bottom_editor_bar_backup_layout:
            case R.id.bottom_editor_bar_wide_layout:
            case R.id.btn_backup_submit:
                submitSelection(false);
                break;
            // Only the edit label confirms with context.
            case R.id.bottom_editor_bar_original_pic_label:
                submitSelection(true);
                break;
            case R.id.iv_close_editor:
                // Matches the first branch of onBackPressed: pop the folder fragment and show the
                // root selector again.
                if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    getSupportFragmentManager().popBackStack();
                    if (selectorFragment != null) {
                        getSupportFragmentManager().beginTransaction().show(selectorFragment).commitAllowingStateLoss();
                    }
                } else {
                    onBackPressed();
                }

                break;
            case R.id.tv_editor_right:
                // findFragmentById returns the fragment most recently added to the container, so
                // while a folder is open the click goes to the folder fragment.
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_select_content);

                if (currentFragment instanceof ViewKeyCallback) {
                    ((ViewKeyCallback) (currentFragment)).onViewBound(view);
                }
                break;
            case R.id.tv_add_share:

                // Only outside two-tab mode is the add-share click reported.
                if (!SelectPhotoManager.getInstance().config.twoTabMode) {
                    ReportFacade.addItem(84574);
                }
                Set<AbsImageInfo> selectedImages = SelectPhotoManager.selectedImages;
                if (selectedImages == null || selectedImages.isEmpty()) {
                    ToastUtils.showTopTip("请选择图片", ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                // A true result stops here; the helper is called with 0L and false.
                boolean isFlowLimited = SelectTimelineFragment.checkAlbumUploadAllowedForSelection(this, 0L, false);


                if (isFlowLimited) {
                    return;
                }
                CloudAlbum album = SelectPhotoManager.getInstance().getAlbum();
                if (album == null) {
                    return;
                }
                // In two-tab mode the manager's callback, if set, gets a copy of the selection;
                // otherwise the feed editor opens with the album and a copy.
                if (SelectPhotoManager.getInstance().config.twoTabMode) {
                    if (SelectPhotoManager.getInstance().getCallback() != null) {
                        SelectPhotoManager.getInstance().getCallback().onConfirm(this, new
                                ArrayList<>(SelectPhotoManager.selectedImages));
                    }
                } else {
                    CreateFeedActivity.start(
                            SelectCloudPhotoActivity.this, album, FeedSource.ALBUM_DETAIL,
                            new ArrayList<>(SelectPhotoManager.selectedImages));
                }
                // Copies were handed on above, so clearing and then resetting the shared set does
                // not affect what was passed.
                SelectPhotoManager.selectedImages.clear();
                //最后调重置
                SelectPhotoManager.getInstance().reset();
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // An open folder is closed first and the root selector shown again; only with an empty
        // back stack does back cancel the selection.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
            if (selectorFragment != null) {
                getSupportFragmentManager().beginTransaction().show(selectorFragment).commitAllowingStateLoss();
            }
        } else {
            if (!isFinishing()) {
                try {
                    // A false return means there was nothing to pop: the manager cancels, the
                    // album sort order is reported with 84571, and the activity finishes. A true
                    // return shows the root selector again.
                    boolean ret = getSupportFragmentManager().popBackStackImmediate();
                    if (!ret) {
                        SelectPhotoManager.getInstance().cancel();
                        CloudAlbum album = SelectPhotoManager.getInstance().getAlbum();
                        if (album != null) {
                            ReportFacade.addParamValues(84571, "" + album.getSortOrder());
                        }
                        finish();
                    } else {
                        toggleSelectorFragment(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Runs whenever the back stack count was zero, after the branch above and even when
            // the activity is already finishing.
            super.onBackPressed();
        }
    }

    @Override
    public void onTextResult(String resultText, int action) {
        // ACTION_NONE refreshes the title: with no images selected it shows config.emptyTitle or
        // the default tip, otherwise select_count formatted with the size, for example 3 selected
        // gives the string with 3. The right text takes resultText.
        if (action == ACTION_NONE) {
            Set<AbsImageInfo> selectedImages = SelectPhotoManager.selectedImages;
            if (selectedImages == null) {
                return;
            }
            if (selectedImages.size() == 0) {
                if (TextUtils.isEmpty(SelectPhotoManager.getInstance().config.emptyTitle)) {
                    titleText.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
                } else {
                    titleText.setText(SelectPhotoManager.getInstance().config.emptyTitle);
                    }}else{
                titleText.setText(String.format(getString(R.string.select_count),SelectPhotoManager.selectedImages.size()));

            }
            rightText.setText(resultText);
        } else if (action == ACTION_OPEN_FOLDER) {
            // Swaps the close icon by back-stack depth: the close image at depth 0 and the back
            // image once a folder is pushed.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager
                    .OnBackStackChangedListener() {

                @Override
                public void onBackStackChanged() {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        // close
                        closeButton.setImageResource(R.mipmap.title_icon_close_b);
                    } else {
                        closeButton.setImageResource(R.mipmap.title_icon_back_w);
                    }
                }

            });

            // The root is hidden before the folder fragment is added, so only the folder is
            // visible in the shared container.
            toggleSelectorFragment(false);

            // The folder path from resultText goes in the EXTRA_FOLDER_DIR argument; the
            // back-stack entry named "folder" is what back and close pop.
            Fragment folderFragment = new SelectTimelineFragment();
            Bundle args = new Bundle();
            args.putString(SelectTimelineFragment.EXTRA_FOLDER_DIR, resultText);
            folderFragment.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_select_content, folderFragment, "folder");
            ft.addToBackStack("folder");
            ft.commitAllowingStateLoss();

            // Inside a folder, the right text follows showRightInFolder and not showRightButton.
            rightText.setVisibility(SelectPhotoManager.getInstance().config.showRightInFolder ? View.VISIBLE :
                    View.GONE);
        } else if (action == ACTION_HIDE_RIGHT) {
            // ACTION_HIDE_RIGHT and ACTION_SHOW_RIGHT only change the right text;
            // ACTION_SHOW_RIGHT still respects showRightInFolder.
            rightText.setVisibility(View.GONE);
        } else if (action == ACTION_SHOW_RIGHT) {
            rightText.setVisibility(SelectPhotoManager.getInstance().config.showRightInFolder ? View.VISIBLE :
                    View.GONE);
        }
    }

    @Override
    public void onCountChanged(int totalCount) {

    }

    public void onSizeChanged(final int sumSize, final int size, final int totalCount) {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The gesture lock runs only when config.needGestureLock is set; the returned state
        // replaces privacyState.
        if (SelectPhotoManager.getInstance().config.needGestureLock) {
            privacyState = GestureLauncher.openGesturePassword(privacyState, SelectCloudPhotoActivity.this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (SelectPhotoManager.getInstance().config.needGestureLock) {
            // Paired with onResume: the state is updated when leaving the screen, so the next
            // onResume gets the new value.
            privacyState = GestureLauncher.toNonZero(privacyState);
        }
    }

    /**
     * The "+extraCount" badge shows only when extraCount is positive and extraSize is above 1; for
     * example, extraCount 5 with extraSize 2 shows "+5", and extraSize 1 hides it.
     */
    public void updateExtraCount(int extraSize) {
        if (extraCount > 0 && extraSize > 1) {
            goldTaskValueText.setVisibility(View.VISIBLE);
            goldTaskValueText.setText(String.valueOf("+" + extraCount));
        } else {
            goldTaskValueText.setVisibility(View.GONE);
        }
    }

}
