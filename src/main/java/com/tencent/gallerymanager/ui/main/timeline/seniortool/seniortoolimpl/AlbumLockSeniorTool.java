/*
 * Timeline senior tool entry that opens the album lock screen. The constructor stores the activity
 * and immediately runs setupTool, which copies the icon, subtype, title, loading background and
 * order 6 into the base tool and posts an update. When onReset fires, the entry adds a report item
 * and routes the user either through gesture verification or straight to the album lock main
 * screen.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.monitor.albumlock.model.LockedPackageStore;
import com.tencent.gallerymanager.monitor.albumlock.ui.AlbumLockMainActivity;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.List;

public class AlbumLockSeniorTool extends BaseSeniorTool {

  private Activity activity;
  private int iconRes = R.drawable.senior_tool_album_lock_icon;
  private int subType = 0;
  private int loadingBgRes = R.drawable.senior_tool_loading_bg_1;
  private String title = GalleryActionUtils.getStringRes(R.string.senior_name_album_lock);

  public AlbumLockSeniorTool(Activity activity) {
    super(10006);
    this.activity = activity;
    setupTool();
  }

  private void enterAlbumLock() {
    // Gesture verification is demanded only when the user is logged in and album lock is enabled;
    // in every other case the main screen opens directly.
    if (AccountInfoManager.getInstance().isLoggedIn()
        && LockedPackageStore.isAlbumLockEnabled(activity)) {
      GesturePasswordActivity.SetupBuilder builder =
          GesturePasswordActivity.newSetupBuilder(activity, 53);
      // After a correct pattern the verifying activity launches the album lock screen and finishes
      // itself, so going back does not return to the gesture screen.
      builder.asStopProtect(new GesturePasswordActivity.VerifyListener() {
        @Override
        public void onVerified(FragmentActivity activity, List<LockPatternView.Cell> pattern) {
          AlbumLockMainActivity.start(activity);
          activity.finish();
        }
      });
      builder.setTitle2(activity.getString(R.string.album_lock));
      builder.start();
    } else {
      AlbumLockMainActivity.start(activity);
    }
    // This report item is added on both paths, after the screen has been started.
    ReportFacade.addItem(81376);
  }

  public void setupTool() {
    setCount(iconRes);
    setProgress(subType);
    setTitle(title);
    setExtra(loadingBgRes);
    setOrder(6);
    postUpdate();
  }

  @Override
  public void onReset() {
    super.onReset();
    enterAlbumLock();
    ReportFacade.addItem(83924);
  }

}
