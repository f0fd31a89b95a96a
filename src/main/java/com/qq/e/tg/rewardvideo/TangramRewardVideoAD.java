/*
 * Wraps a reward-video ad whose delegate is built asynchronously and then drives loading, showing
 * and tip text. The constructor validates its arguments and calls CommentKind.DownloadStatus, then
 * initializes the manager on GDTADManager.INIT_EXECUTOR and posts delegate creation to the main
 * thread. The volatile flags are shared between the caller, the executor and the main thread:
 * loadAD checks them and defers or replays a load depending on whether the delegate exists yet.
 * ADListenerAdapter turns numeric ADEvent types into listener callbacks, and notifyError delivers
 * error codes to the listener on the main thread.
 */
package com.qq.e.tg.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.CommentKind;
import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.pi.IEGRVADI;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.AdErrorConvertor;
import com.qq.e.comm.util.GDTLogger;

import java.util.Locale;

public class TangramRewardVideoAD {
  /**
   * Stays null until the main-thread post assigns it, and stays null for good if initialization
   * fails, so every forwarding method checks it first.
   */
  IEGRVADI delegate;
  /**
   * Set only after all four constructor arguments pass the checks; loadAD refuses to run unless
   * this and manifestChecked are both true.
   */
  private volatile boolean paramsValid;
  private volatile boolean manifestChecked;
  /**
   * Written on the main thread right after delegate is assigned; loadRequested remembers a loadAD
   * call made before that point.
   */
  volatile boolean initialized;
  volatile boolean loadRequested;
  private TangramRewardVideoADListener listener;
  private LoadAdParams loadAdParams;

  public TangramRewardVideoAD(final Context context, final String appID,
      final String posID, final TangramRewardVideoADListener listener) {
    if (context == null || TextUtils.isEmpty(appID) || TextUtils.isEmpty(posID) || listener == null) {
      GDTLogger.e(String
          .format(
              "RewardVideoAD Constructor params error, context=%s, appID=%s, posID=%s, TangramRewardVideoADListener=%s",
              context, appID, posID, listener));
      // Returns before listener is stored, so no error callback can ever reach the caller for this
      // instance.
      return;
    }
    this.listener = listener;
    paramsValid = true;
    if (!CommentKind.DownloadStatus(context)) {
      GDTLogger.e("Required Activity/Service/Permission Not Declared in AndroidManifest.xml");
      // listener is already set here, so this error does reach the caller.
      notifyError(4002);
      return;
    }
    manifestChecked = true;

    GDTADManager.INIT_EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        // initWith runs on the executor thread, so a slow initialization never blocks the caller's
        // thread.
        if (GDTADManager.getInstance().initWith(context, appID)) {
          try {
            final POFactory poFactory = GDTADManager.getInstance().getPM().getPOFactory();
            // the delegate is created on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {

              @Override
              public void run() {
                try {
                  if (poFactory != null) {
                    delegate = poFactory.gettangramrewardVideoADDelegate(context, appID, posID,
                        new ADListenerAdapter(listener));
                    // Set only after delegate is assigned, so a loadAD that sees initialized as
                    // true also finds the delegate in place.
                    initialized = true;
                    // Replays a load that was requested while initialization was still running.
                    if (loadRequested) {
                      loadAD();
                    }
                  } else {
                    // Leaves initialized false, so any later loadAD call only records
                    // loadRequested and never loads.
                    notifyError(2001);
                  }
                } catch (Throwable e) {
                  GDTLogger.e("Exception while init Core", e);
                  notifyError(2001);
                }

              }
            });
          } catch (Throwable e) {
            GDTLogger.e("Exception while init Reward Video AD Core", e);
            notifyError(2001);
          }
        } else {
          notifyError(2001);
        }
      }
    });
  }

  public static class ADListenerAdapter implements ADListener {
    public static final int EVENT_TYPE_ON_AD_LOADED = 1;
    public static final int EVENT_TYPE_ON_AD_CACHED = 2;
    public static final int EVENT_TYPE_ON_AD_SHOW = 3;
    public static final int EVENT_TYPE_ON_AD_EXPOSE = 4;
    public static final int EVENT_TYPE_ON_REWARD = 5;
    public static final int EVENT_TYPE_ON_AD_CLICK = 6;
    public static final int EVENT_TYPE_ON_AD_COMPLETE = 7;
    public static final int EVENT_TYPE_ON_AD_CLOSE = 8;
    public static final int EVENT_TYPE_ON_ERROR = 9;
    public TangramRewardVideoADListener adListener;

    public ADListenerAdapter(
        TangramRewardVideoADListener adListener) {
      this.adListener = adListener;
    }

    @Override
    public void onADEvent(ADEvent adEvent) {

      // Type codes outside 1 to 9 fall through the switch and are ignored.
      switch (adEvent.getType()) {
        case EVENT_TYPE_ON_AD_LOADED:
          adListener.onADLoad();
          break;
        case EVENT_TYPE_ON_AD_CACHED:
          adListener.onVideoCached();
          break;
        case EVENT_TYPE_ON_AD_SHOW:
          adListener.onADShow();
          break;
        case EVENT_TYPE_ON_AD_EXPOSE:
          adListener.onADExpose();
          break;
        case EVENT_TYPE_ON_REWARD:
          adListener.onReward();
          break;
        case EVENT_TYPE_ON_AD_CLICK:
          adListener.onADClick();
          break;
        case EVENT_TYPE_ON_AD_COMPLETE:
          adListener.onVideoComplete();
          break;
        case EVENT_TYPE_ON_AD_CLOSE:
          adListener.onADClose();
          break;
        case EVENT_TYPE_ON_ERROR:
          // An error is forwarded only when the event carries exactly one parameter and it is an
          // Integer; any other shape is dropped without a callback.
          if (adEvent.getParas().length == 1) {
            Object errCode = adEvent.getParas()[0];
            if (errCode instanceof Integer) {
              adListener.onError(AdErrorConvertor.formatErrorCode((Integer) errCode));
            }
          }
          break;
      }
    }
  }

  /**
   * Posting to the main looper means onError always runs on the main thread, even when the failure
   * came from the executor.
   */
  final void notifyError(final int errCode) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onError(AdErrorConvertor.formatErrorCode(errCode));
        }
      }
    });
  }

  /**
   * Returns -1 as a sentinel when there is no delegate yet.
   */
  public int getECPM() {
    if (delegate != null) {
      return delegate.getECPM();
    } else {
      GDTLogger.e("please invoke getECPM method after callback \"onADLoad\" ");
      return -1;
    }
  }

  public String getECPMLevel() {
    if (this.delegate != null) {
      return this.delegate.getECPMLevel();
    } else {
      GDTLogger.e("please invoke getECPMLevel method after callback \"onADLoad\" ");
      return null;
    }
  }

  public long getExpireTimestamp() {
    if (this.delegate != null) {
      return this.delegate.getExpireTimestamp();
    } else {
      GDTLogger.e("please invoke getExpireTimestamp method after callback \"onADLoad\" ");
      return 0L;
    }
  }

  public boolean hasShown() {
    if (this.delegate != null) {
      return this.delegate.hasShown();
    } else {
      GDTLogger.e("please invoke hasShown method after callback \"onADLoad\" ");
      return false;
    }
  }

  public void loadAD() {
    // For example, if the constructor returned early because posID was empty, paramsValid is false
    // and the load is logged and skipped.
    if (!paramsValid || !manifestChecked) {
      GDTLogger.e("AD init Params OR Context error, details in logs produced while init RewardVideoAD");
      return;

    }
    // init still running: load once the delegate is ready
    if (!initialized) {
      loadRequested = true;
      return;
    }
    if (delegate != null) {
      // loadAdParams is applied at load time, so it must be set before loadAD, or before a
      // deferred load is replayed; if it was never set, null is passed.
      delegate.setLoadAdParams(loadAdParams);
      delegate.loadAD();
    } else {
      GDTLogger.e("RewardVideo AD Init error, see more logs");
    }
  }

  public void setCloseDialogTips(String continueBtnText, String stopBtnText, String tipsText)
      throws Exception {
    // The page-level arguments are passed as null, so only the first group of texts is applied.
    setRewardADCloseDialogTips(continueBtnText, stopBtnText, tipsText, null, null, null);
  }

  public void setLeftTopTips(String tips, String closeTips) throws Exception {
    setRewardADTopTips(tips, closeTips, null, null);
  }


  public void setLoadAdParams(LoadAdParams loadAdParams) {
    this.loadAdParams = loadAdParams;
  }


  public void setRewardADCloseDialogTips(String continueBtnText, String stopBtnText,
      String tipsText, String pageContinueBtnText, String pageStopBtnText, String pageTipsText)
      throws Exception {
    if (this.delegate == null) {
      GDTLogger.e("please invoke setCloseDialogTips method after callback \"onADLoad\" ");
      return;
    }
    try {
      if (continueBtnText != null) {
        // Formatting with the argument 1 checks the text as a format string. For example, "%d s"
        // formats fine, while an unknown specifier throws and is rethrown as a plain Exception
        // before the delegate is called.
        String.format(Locale.getDefault(), continueBtnText, 1);
        this.delegate.setCloseDialogTips(continueBtnText, stopBtnText, tipsText);
      }

      // If this group fails its format check, the first group has already been applied to the
      // delegate.
      if (pageContinueBtnText != null) {
        String.format(Locale.getDefault(), pageContinueBtnText, 1);
        this.delegate.setPageCloseDialogTips(pageContinueBtnText, pageStopBtnText, pageTipsText);
      }

    } catch (Exception ex) {
      throw new Exception("UnknownFormatConversionException");
    }
  }


  public void setRewardADTopTips(String tips, String closeTips, String pageTips,
      String pageCloseTips) throws Exception {
    if (this.delegate == null) {
      GDTLogger.e("please invoke setLeftTopTips method after callback \"onADLoad\" ");
      return;
    }
    try {
      // Both texts must be non-null; if either one is null, the whole group is skipped without any
      // log.
      if (tips != null && closeTips != null) {
        String.format(Locale.getDefault(), tips, 1);
        String.format(Locale.getDefault(), closeTips, 1);
        this.delegate.setLeftTopTips(tips, closeTips);
      }

      // The page texts are checked and applied independently of the first group.
      if (pageTips != null && pageCloseTips != null) {
        String.format(Locale.getDefault(), pageTips, 1);
        String.format(Locale.getDefault(), pageCloseTips, 1);
        this.delegate.setPageTopTips(pageTips, pageCloseTips);
      }
    } catch (Exception ex) {
      throw new Exception("UnknownFormatConversionException");
    }
  }


  /**
   * Without a delegate this only logs; no error is sent to the listener.
   */
  public void showAD() {
    if (delegate != null) {
      delegate.showAD();
    } else {
      GDTLogger.e("please invoke showAD method after callback \"onADLoad\" ");
    }
  }
}
