/*
 * Shows a saved GIF from the "path" extra and offers sharing to QQ or WeChat, finishing, or making
 * another. The finish and make-another buttons, the title back button and the Back key all go
 * through runAfterShortcutCheck, which may first offer to add a home-screen shortcut. The next
 * screen depends on fromType: 33 and 34 reopen GifCameraActivity, 35 and 40/39/21 lead to guide or
 * face screens, and 51 submits the meme in the background. A share sets a flag that raises a
 * rating prompt when the user returns.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import BELNONOR.AddPopularResp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.GifGuideActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.score.RatePrompt;
import com.tencent.gallerymanager.util.ShortcutHelper;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.share.ShareHelper;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.emojicommunity.config.IdolMemeConfig;
import com.tencent.gallerymanager.meme.model.MemeIdHolder;
import com.tencent.gallerymanager.emojicommunity.ui.IdolToast;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.ProgressEvent;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.BitmapCache;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GifSaveShareActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

  /**
   * Set by either share button and cleared in onResume, so returning from the share target raises
   * the rating prompt once per share.
   */
  private boolean shareDone = false;

  private IdolMemeConfig config;

  /**
   * Read from "F_L_I_G" in onCreate; -1 means the pref was never written, which is the only state
   * in which the shortcut dialog can show.
   */
  private int guideState;
  /**
   * Set to 1 when the onCreate check found the shortcut EXIST, otherwise 0; it is not refreshed
   * afterwards.
   */
  private int shortcutExists;


  /**
   * Holds the deferred action that runs after the shortcut offer, or at once when no offer is due.
   */
  interface ActionCallback {

    void run();
  }

  private void runAfterShortcutCheck(final ActionCallback c) {
    // The dialog appears only when there is no shortcut and no stored guide flag; every other path
    // runs the action immediately.
    if (shortcutExists == 0) {
      if (guideState == -1) {
        DialogManager.DialogBuilder builder =
                new DialogManager.DialogBuilder(this, getClass());
        builder.setNegativeButton(R.string.build_shortcut_now, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The "G_S_C_C" pref keeps the shortcut from being created and reported more than
            // once.
            if (!PrefStore.getInstance().getBoolean("G_S_C_C", false)) {
              new ShortcutHelper().createShortcut(AppContextHolder.appContext,
                      getString(R.string.gif_name),
                      R.mipmap.ic_gif_launcher,
                      "gifguide");
              PrefStore.getInstance().putBoolean("G_S_C_C", true);
              ReportFacade.reportEvent(80930);
            }
            c.run();
          }
        });

        Dialog dlg = builder.createDialog(49);

        dlg.show();
        // The dismiss listener also runs the action, so closing the dialog without tapping the
        // shortcut button still continues.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            c.run();
          }
        });

        // Storing 1 marks the offer as made, so later launches read a guideState other than -1 and
        // skip the dialog.
        PrefStore.getInstance().putInt("F_L_I_G", 1);
      } else {
        c.run();
      }
    } else {
      c.run();
    }
  }

  /**
   * The network call runs on the thread pool while this method immediately posts MemeIdHolder and
   * finishes. Because the result is posted back to the main thread, the toast or login prompt
   * appears only after finish has been called. Passing isGo as true also opens config.jumpUrl in a
   * web view.
   */
  private void submitPopular(boolean isGo) {
    ThreadPoolManager.getInstance().submit(new Runnable() {
      @Override
      public void run() {
        final AddPopularResp rsp =
                IdolMemeManager.addPopularMeme(IdolMemeManager.getInstance().retryCount);

        AppManager.getInstance().getHandler().post(new Runnable() {
          @Override
          public void run() {
            // A null response shows the no-network string. retCode 0 shows the idol toast and
            // reports success, 1 shows add_popular_full, 3 opens a re-login prompt, and any other
            // code shows the retry string.
            if (rsp == null) {
              ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.add_popular_fail_no_net), 0);
              return;
            }
            switch (rsp.retCode) {
              case 0:
                IdolToast.show();
                ReportFacade.reportEvent(81718);
                break;
              case 1:
                ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.add_popular_full), 0);
                break;
              case 3:
                LoginPrompt loginPrompt = LoginPrompt.fromActivity(GifSaveShareActivity.this);
                loginPrompt.setTitle(GalleryActionUtils.getStringRes(R.string.login_expire_re_login));
                loginPrompt.show(new LoginCallback() {
                  @Override
                  public void onLoginResult(boolean result) {

                  }
                });
                break;
              default:
                ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.add_popular_fail_retry), 0);
            }
          }
        });
      }
    });

    if (isGo) {
      EventBus.getDefault().post(new MemeIdHolder(2));
      IdolMemeManager.openWebView(this, config.jumpUrl, false);
      finish();
    } else {
      EventBus.getDefault().post(new MemeIdHolder(1));
      finish();
    }
  }

  private void loadConfig() {
    config = IdolMemeManager.getMemeConfig();
    if (config != null) {
      boolean show = config.enabled;
    }
  }

  private ImageView shareImage;
  private View rootLayout;

  private void initViews() {
    shareImage = (ImageView) findViewById(R.id.iv_gif_save_share_image);
    rootLayout = findViewById(R.id.root_layout);

    RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.rl_gif_save_share_top);

    findViewById(R.id.main_title_back_btn).setOnClickListener(this);
    findViewById(R.id.tv_title_finish).setOnClickListener(this);
    findViewById(R.id.draw_share_qqsession).setOnClickListener(this);
    findViewById(R.id.draw_share_wxsession).setOnClickListener(this);
    findViewById(R.id.draw_share_again).setOnClickListener(this);
    // Glide centre-crops the file at path into the preview; path is set in onCreate before
    // initViews runs.
    Glide.with(this).asDrawable().apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).load(path).into(shareImage);
  }

  /**
   * Any exception while building or starting the intent is printed and swallowed, so a failed
   * launch has no effect on the caller.
   */
  public static void start(final Context context, String path, int fromType, boolean isNew) {
    try {
      Intent intent = new Intent();
      intent.putExtra("path", path);
      intent.putExtra("new_one", isNew);
      intent.putExtra("key_from", fromType);
      intent.setClass(context, GifSaveShareActivity.class);
      context.startActivity(intent);
    } catch (Exception e){
      e.printStackTrace();
    }

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.main_title_back_btn:
        runAfterShortcutCheck(new ActionCallback() {
          @Override
          public void run() {
            finish();
          }
        });
        break;
      case R.id.tv_title_finish:
        runAfterShortcutCheck(new ActionCallback() {
          @Override
          public void run() {
            // Values 40, 39 and 21 open nothing here, whereas make-another sends them to
            // GifGuideActivity; any unlisted value simply finishes.
            if (33 == fromType || 34 == fromType) {
              GifCameraActivity.start(GifSaveShareActivity.this, fromType);
            } else if (35 == fromType) {
              GifGuideActivity.start(GifSaveShareActivity.this);
            } else if (40 == fromType
                    || 39 == fromType
                    || 21 == fromType) {
            } else if (51 == fromType) {
              submitPopular(false);
            }

            BitmapCache.release();
            EventBus.getDefault().post(new ProgressEvent(3));
            finish();
          }
        });
        break;
      case R.id.draw_share_qqsession:
        // imageList holds the single ImageInfo looked up from path in onCreate; fromType 35
        // reports under its own event id for each share target.
        ShareHelper.shareImagesToQq(this, imageList);
        if (fromType == 35) {
          ReportFacade.reportEvent(81491);
        } else {
          ReportFacade.reportEvent(80928);
        }
        shareDone = true;
        break;
      case R.id.draw_share_wxsession:
        ShareHelper.shareImagesToWeChat(this, imageList, false);
        if (fromType == 35) {
          ReportFacade.reportEvent(81490);
        } else {
          ReportFacade.reportEvent(80927);
        }
        shareDone = true;
        break;
      case R.id.draw_share_again:
        runAfterShortcutCheck(new ActionCallback() {
          @Override
          public void run() {
            if (33 == fromType || 34 == fromType) {
              GifCameraActivity.start(GifSaveShareActivity.this, fromType);
            } else if (35 == fromType) {
              AllFaceActivity.start(GifSaveShareActivity.this);
            } else if (40 == fromType
                    || 39 == fromType
                    || 21 == fromType) {
              GifGuideActivity.start(GifSaveShareActivity.this);
            } else if (51 == fromType) {
              submitPopular(false);
            }

            EventBus.getDefault().post(new ProgressEvent(3));
            BitmapCache.release();
            finish();
          }
        });
        break;
      default:
        break;
    }
  }

  private int fromType;
  private String path;
  private ArrayList<ImageInfo> imageList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gif_save_share);
    // A missing intent, or an exception while reading extras, closes the screen before any view is
    // set up.
    if (getIntent() != null) {
      try {
        fromType = getIntent().getIntExtra("key_from", 0);
        path = getIntent().getStringExtra("path");
        boolean isNew = getIntent().getBooleanExtra("new_one", false);
      } catch (Throwable e) {
        finish();
        return;
      }
    } else {
      finish();
      return;
    }
    imageList = new ArrayList<>();
    // The lookup result is added as returned, so the share list always holds exactly one entry.
    imageList.add(ImageManager.getInstance().getImageByPath(path));
    initViews();
    loadConfig();

    guideState = PrefStore.getInstance().getInt("F_L_I_G", -1);
    // The shortcut state is checked once here, and runAfterShortcutCheck relies on this snapshot.
    shortcutExists = ShortcutHelper.checkShortcutState(AppContextHolder.appContext, getString(R.string.gif_name))
            == ShortcutHelper.ShortcutState.EXIST ? 1 : 0;
    String message = "onCreate: " + ShortcutHelper.checkShortcutState(AppContextHolder.appContext, getString(R.string.gif_name));

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // The Back key goes through the shortcut offer before onBackPressed runs; the method
        // returns false for every key code.
        runAfterShortcutCheck(new ActionCallback() {
          @Override
          public void run() {

            GifSaveShareActivity.this.onBackPressed();
          }
        });
    }
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Fires only on the first resume after a share, because the flag is cleared right away.
    if (shareDone) {
      RatePrompt.onEventTriggered(10, 0);
      shareDone = false;
    }
  }
}
