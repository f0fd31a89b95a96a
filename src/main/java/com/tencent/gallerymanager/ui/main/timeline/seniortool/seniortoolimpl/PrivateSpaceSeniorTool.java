/*
 * Timeline senior tool entry for the private space, guarding entry behind login and a gesture
 * password and reflecting encryption state on the tile. The constructor creates a one-thread
 * executor, registers on the default EventBus and runs setupTool. onReset reports the click and
 * calls showPrivacyVerify, which, with network available, shows a login prompt whose callback
 * either opens gesture verification at once or fetches the password value on the executor and
 * then, back on the UI thread, chooses between verify, a retry toast and first-time setup. While
 * registered, tips and tool result events update the tile's title, enabled and checked flags.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.ImageOperation;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyAlbumActivity;
import com.tencent.gallerymanager.ui.main.timeline.TimelineReporter;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.ToolResultEvent;
import com.tencent.gallerymanager.ui.main.tips.TipsPopItem;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivateSpaceSeniorTool extends BaseSeniorTool {

  private BaseFragmentActivity fragmentActivity;
  private Activity activity;
  private int iconRes = R.drawable.senior_tool_privacy_icon;
  private int subType = 0;
  private int loadingBgRes = R.drawable.senior_tool_loading_bg_2;
  private int colorRes = R.color.private_space_detail;
  private String title = GalleryActionUtils.getStringRes(R.string.senior_name_private_space);

  private ExecutorService executor;

  public PrivateSpaceSeniorTool(BaseFragmentActivity activity) {
    super(10001);
    this.fragmentActivity = activity;
    this.activity = activity;
    // A single thread runs password lookups off the UI thread, one at a time and in submission
    // order. The thread ends when idle and is started again on the next lookup.
    ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>());
    pool.allowCoreThreadTimeOut(true);
    executor = pool;
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    setupTool();
  }

  private void showPrivacyVerify() {
    // When the network check fails nothing happens, not even the report item below.
    if (GalleryActionUtils.checkNetwork(activity)) {
      LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
      loginPrompt.setDisplayType(LoginPrompt.DisplayType.TYPE_SMALL_VIEW);
      loginPrompt.setTitle(activity.getString(R.string.dialog_login_msg_lock));
      loginPrompt.show(new LoginCallback() {

        @Override
        public void onLoginResult(boolean isDefaultLogin) {
          if (activity == null) {
            return;
          }
          // With an access key, the verify screen opens at once with forgot-password enabled and
          // no main screen, and any loading dialog is dismissed.
          if (AccountInfoManager.getInstance().hasAccessKey()) {
            GesturePasswordActivity.SetupBuilder builder =
                GesturePasswordActivity.newSetupBuilder(activity, 26);
            builder.setForgetPassword(true);
            builder.withDefaultListener();
            builder.setShowMain(false);
            builder.setTitle2(GalleryActionUtils.getStringRes(R.string.privacy_space));
            builder.start();
            setLoading(false);
          } else {
            // Without an access key a loading dialog is shown and the password lookup goes to the
            // executor, so a slow lookup does not block the UI thread.
            setLoading(true);
            executor.submit(() -> fetchPasswordAsync());
          }
        }

        private void fetchPasswordAsync() {
          String password = GesturePasswordHelper.getPasswordMd5();
          if (activity == null) {
            return;
          }
          // The result is posted back with runOnUiThread because the builders, toasts and dialogs
          // must be touched on the UI thread.
          activity.runOnUiThread(() -> onPasswordChecked(password));
        }

        private void onPasswordChecked(String password) {
          setLoading(false);
          // Three outcomes: null means the lookup failed and a retry toast appears; a non-empty
          // value means a password exists, so the verify screen opens; an empty value means none
          // is set yet, so a report item chosen by whether a user id exists is added and the setup
          // screen opens with PatternCompleteCallback.
          if (password == null) {
            ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.retry_privacy_space), 0);
          } else if (!TextUtils.isEmpty(password)) {
            GesturePasswordActivity.SetupBuilder builder =
                GesturePasswordActivity.newSetupBuilder(activity, 26);
            builder.setForgetPassword(true);
            builder.withDefaultListener();
            builder.setTitle2(GalleryActionUtils.getStringRes(R.string.privacy_space));
            builder.start();
          } else {
            if (AccountInfoManager.getInstance().hasUserId()) {
              ReportFacade.addItem(81050);
            } else {
              ReportFacade.addItem(81048);
            }
            GesturePasswordActivity.SetupBuilder builder =
                GesturePasswordActivity.newSetupBuilder(activity, 26);
            builder.setShowMain(true);
            builder.setupQuickPass(new PatternCompleteCallback());
            builder.setTitle2(GalleryActionUtils.getStringRes(R.string.set_privacy_password));
            builder.start();
          }
        }
      });
      ReportFacade.addItem(80643);
    }
  }

  /**
   * Does nothing when there is no fragment activity; true shows the waiting dialog and false
   * dismisses it.
   */
  public void setLoading(boolean val) {
    if (fragmentActivity != null) {
      if (val) {
        fragmentActivity.showLoading(activity.getString(R.string.waiting_please));
      } else {
        fragmentActivity.dismissLoadingDialog();
      }
    }
  }

  public void setupTool() {
    setCount(iconRes);
    setProgress(subType);
    setExtra(loadingBgRes);
    // The color resource is resolved to an ARGB int and stored through setIndex.
    setIndex(activity.getResources().getColor(colorRes));
    setTitle(title);
    setChecked(false);
    setOrder(1);
    postUpdate();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(TipsPopItem popItem) {
    if (popItem == null) {
      return;
    }
    String message = "TipsPopItem:mPopType=" + popItem.popType;
    // Only popType -1 acts, resetting the tile to disabled with the default title and unchecked.
    if (popItem.popType == -1) {
      setEnabled(false);
      setTitle(title);
      setChecked(false);
    }
  }

  @Override
  public void onEnter() {
    // Entering the tool stops event delivery, so later tips and result events no longer change the
    // tile.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onEnter();
  }

  @Override
  public void onReset() {
    super.onReset();
    ReportFacade.addItem(83915);
    showPrivacyVerify();
    // After verification is launched, the tile is reset to disabled with the default title and an
    // update is posted.
    setEnabled(false);
    setTitle(title);
    postUpdate();
    TimelineReporter.reportFirstUse(84459);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ToolResultEvent toolResultEvent) {
    if (toolResultEvent == null) {
      return;
    }
    // Results meant for other tools are ignored by comparing toolId with this tool's type.
    if (toolResultEvent.toolId != getType()) {
      return;
    }
    Object result = toolResultEvent.result;
    if (result == null) {
      return;
    }

    if (result instanceof ImageOperation) {
      int errorCode = 0;
      ImageOperation imageOperation = (ImageOperation) result;
      // Source 1 reads the encrypt error code and source 2 the decrypt code; any other source
      // leaves errorCode at 0, which matches no case and changes nothing.
      if (toolResultEvent.source == 1) {
        errorCode = imageOperation.encryptErrorCode;
      } else if (toolResultEvent.source == 2) {
        errorCode = imageOperation.decryptErrorCode;
      }

      String message = "errorCode=" + errorCode;
      // The first group of codes enables the tile with a fixed error title; -1026 and -1024 reset
      // it to disabled with the default title and checked; -1000 resets it to disabled with the
      // default title and unchecked. For example, an encrypt result with code 1010 enables the
      // tile with the error title.
      switch (errorCode) {
        case 1002:
        case 1018:
        case -1025:
        case 1010:
        case 1011:
        case 1012:
        case 20001:
        case 20002:
        case 20003:
          setTitle("异常待处理");
          setEnabled(true);
          setChecked(false);
          break;
        case -1026:
        case -1024:
          setEnabled(false);
          setTitle(title);
          setChecked(true);
          break;
        case -1000:
          setEnabled(false);
          setTitle(title);
          setChecked(false);
          break;
        default:
          break;
      }
      return;
    }
  }

  /**
   * Used after phone number confirmation: adds two report items, opens the private album and
   * finishes the activity passed in; cancel and failure do nothing.
   */
  private class PhoneVerifyCallback extends PhoneNumberActivity.PhoneNumberCallback {

    @Override
    public void onConfirm(Activity activity, String phoneNumber, String verifyCode) {
      ReportFacade.addItem(81054);
      ReportFacade.addItem(81057);
      PrivacyAlbumActivity.start(activity);
      activity.finish();
    }

    @Override
    public void onCancel(Activity activity) {

    }

    @Override
    public void onFail(Activity activity, String phoneNumber, String code) {

    }

  }


  /**
   * Runs after a new pattern is set: it adds a report item chosen by whether a user id exists and
   * asks for a phone number first when the backup name is not valid, otherwise it opens the
   * private album. In both cases it finishes the gesture activity.
   */
  private class PatternCompleteCallback extends GesturePasswordActivity.VerifyListener {

    @Override
    public void onVerified(FragmentActivity activity, List<LockPatternView.Cell> pattern) {
      ReportFacade.addItem(AccountInfoManager.getInstance().hasUserId() ? 81051 : 81049);
      if (!AccountInfoManager.getInstance().isBackupNameValid()) {
        PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(activity);
        launcher.setCallback(new PhoneVerifyCallback());
        launcher.launch();
      } else {
        PrivacyAlbumActivity.start(activity);
      }
      activity.finish();
    }

    @Override
    public void onCancel(FragmentActivity activity) {

    }
  }

}
