/*
 * Wraps a splash ad view supplied by a plugin, so callers can configure it before it exists. The
 * constructor checks its inputs, then on an init executor it loads the plugin factory and creates
 * the view. It pushes queued settings into the view and posts a main-thread task that applies the
 * stored views and starts any pending show. Until the view exists, each setter stores its argument
 * in a volatile field; after that it forwards the argument directly. Plugin events reach the
 * caller's listener through an inner adapter that maps numeric event types to callbacks.
 */
package com.qq.e.tg.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.CommentKind;
import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.plugin.PluginLoadException;
import com.qq.e.comm.pi.ITangramPlayer;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.pi.TGSPVI;
import com.qq.e.comm.util.AdErrorConvertor;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.comm.util.StringUtil;

import java.util.Map;

import org.json.JSONObject;

public class TGSplashAD {

   /**
    * The caller's callback target. It may be null, in which case failures and plugin events are
    * only logged.
    */
   private volatile TGSplashAdListener listener;
   /**
    * Null until the init task builds it on the executor thread. Every public method checks it to
    * choose between forwarding a call and storing it for later replay.
    */
   volatile TGSPVI splashView;
   volatile boolean preLoadRequested;
   volatile View adLogoView;
   volatile ITangramPlayer videoView;
   volatile boolean videoViewAutoPlay;
   volatile View skipView; 
   volatile View pureSkipView;
   volatile LoadAdParams loadAdParams; 
   volatile ViewGroup container; 
   /**
    * Set by deferFetchAd and cleared by takeFetchAdPending, both under this object's lock.
    */
   volatile boolean fetchAdPending;
   /**
    * Tells a deferred showAd apart from a deferred fetchAndShowIn, since both store the same
    * container field.
    */
   volatile boolean showAdPending;
   /**
    * Becomes true only when setAdLogoView forwarded its view directly. The main-thread replay then
    * skips the stored logo, which would otherwise overwrite the one already set.
    */
   volatile boolean adLogoSet;
   volatile View volumeIcon;
   volatile View volumeIconAlt;
   volatile View easterEggVolumeIcon;
   volatile View easterEggVolumeIconAlt;
   volatile int volumeIconMarginX;
   volatile int volumeIconMarginY;
   volatile int easterEggMarginX;
   volatile int easterEggMarginY; 
   volatile View floatView; 
   volatile boolean  customDynamicFloatView; 
   volatile boolean  customFloatViewPosition; 
   volatile int splashButtonGuideViewHeight;
   volatile boolean needSplashButtonGuideView;
   /**
    * Integer.MAX_VALUE means no reason is pending; any other value is forwarded once the view
    * exists.
    */
   volatile int noUseSplashReason;
   volatile View preloadView;
   /**
    * Zero means unset. The first fetch call records the wall-clock time, and later calls keep it.
    */
   private long fetchAdStartTime;
   /**
    * Like adLogoSet, these flags stop the replay from overwriting margins that were already
    * forwarded to the view.
    */
   volatile boolean volumeIconMarginSet;
   volatile boolean easterEggMarginSet;
   
   public TGSplashAD(Context context, String appId, String placementID, TGSplashAdListener listener) {
      this(context, appId, placementID, listener, 0);
   }

   public TGSplashAD(Context context, String appId, String placementID, TGSplashAdListener listener,
                     int fetchDelay) {
      this(context, null, appId, placementID, listener, fetchDelay);
   }


   public TGSplashAD(Context context, View skipView, String appId, String placementID,
                     TGSplashAdListener listener, int fetchDelay) {
      this(context, skipView, appId, placementID, listener, fetchDelay, null);
   }

   public TGSplashAD(final Context context, final View skipView, final String appId,
                     final String placementID, final TGSplashAdListener listener,
                     final int fetchDelay, final View floatView) {
      this(context, skipView, appId, placementID, listener, fetchDelay, null, floatView);
   }


   public TGSplashAD(final Context context, final View skipView, final String appId,
                     final String placementID, final TGSplashAdListener listener,
                     final int fetchDelay, final Map mTagForChildProtection, final View floatView) {
      // Defaults are assigned before any early return, so the object is consistent even when
      // construction fails.
      preLoadRequested = false;
      videoViewAutoPlay = true;
      fetchAdPending = false;
      showAdPending = false;
      adLogoSet = false;

      customDynamicFloatView = false;
      customFloatViewPosition = false;
      splashButtonGuideViewHeight = 0;
      needSplashButtonGuideView = false;
      noUseSplashReason = Integer.MAX_VALUE;
      fetchAdStartTime = 0;
      volumeIconMarginSet = false;
      easterEggMarginSet = false;
      this.listener = listener;

      // Invalid inputs end construction at once. The listener gets onNoAD and splashView stays
      // null, so later calls only store their arguments.
      if (StringUtil.isEmpty(appId) || StringUtil.isEmpty(placementID) || context == null) {
         GDTLogger.e(String.format("SplashAD Constructor params error, appid=%s,posId=%s,context=%s", appId, placementID, context));
         notifyNoAD(listener, 2001);
         return;
      }

      // A false result from CommentKind.DownloadStatus is logged as missing manifest declarations
      // and reported with its own error code.
      if (!CommentKind.DownloadStatus(context)) {
         GDTLogger.e("Required Activity/Service/Permission Not Declared in AndroidManifest.xml");
         notifyNoAD(listener, 4002);
         return;
      }

      // Everything in this task runs off the caller's thread, so the constructor returns before
      // the ad view exists. Setters called in the meantime are buffered.
      GDTADManager.INIT_EXECUTOR.execute(new Runnable() {
         @Override
         public void run() {
            // If initWith returns false, nothing further happens and the listener is not notified.
            if (GDTADManager.getInstance().initWith(context, appId)) {
               try {
                  POFactory factory = GDTADManager.getInstance().getPM().getPOFactory("splashAD");
                  try {
                     if (factory == null) {
                        GDTLogger.e("factory return null");
                        notifyNoAD(listener, 200103);
                        return;
                     }
                     // splashView is assigned before the pending flags are taken. A fetchAdOnly
                     // call made after this point sees the view and forwards directly. One made
                     // before has already set fetchAdPending under the lock, so the request is not
                     // lost.
                     splashView = factory.getTangramSplashAdView(context, appId, placementID);
                     if (splashView != null) {
                        // loadAdParams is pushed first so it is in place before any fetch
                        // triggered below.
                        if (loadAdParams != null) {
                           splashView.setLoadAdParams(loadAdParams);
                        }

                        // The map is converted to a JSONObject and stored under "ad_tags" for this
                        // placement. A conversion failure is logged and construction continues.
                        if (null != mTagForChildProtection && mTagForChildProtection.size() > 0) {
                           try {
                              JSONObject obj = new JSONObject(mTagForChildProtection);
                              GDTADManager.getInstance().getSM().setDEVCodeSetting("ad_tags", obj, placementID);
                           } catch (Exception e) {
                              GDTLogger.e("SplashAD#setTag Exception");
                              e.printStackTrace();
                           }
                        }

                        splashView.setFetchDelay(fetchDelay);
                        splashView.setAdListener(new ADListenerAdapter());
                        splashView.needUseCustomDynamicFloatView(customDynamicFloatView);
                        splashView.needUseCustomFloatViewPosition(customFloatViewPosition);
                        splashView.needUseSplashButtonGuideView(needSplashButtonGuideView);
                        splashView.setSplashButtonGuideViewHeight(splashButtonGuideViewHeight);
                        // Only a reason recorded while the view was missing is replayed; the
                        // sentinel means none was recorded.
                        if (noUseSplashReason != Integer.MAX_VALUE) {
                           splashView.reportNoUseSplashReason(noUseSplashReason);
                        }

                        // fetchAdOnly now finds splashView set and forwards immediately, on this
                        // executor thread.
                        if (takeFetchAdPending()) {
                           fetchAdOnly();
                        }
                        // Apply the views and settings given before the ad view existed
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                           @Override
                           public void run() {
                              // The skip and float views passed to the constructor are applied
                              // first. The ones stored by setSkipView and setFloatView are applied
                              // later in this task, so they take precedence when both are given.
                              if (skipView != null) {
                                 splashView.setSkipView(skipView);
                              }
                              if (floatView != null) {
                                 splashView.setFloatView(floatView);
                              }
                              // Passes the stored logo even when it is null, unless setAdLogoView
                              // already forwarded one.
                              if (adLogoSet == false) {
                                 splashView.setAdLogoView(adLogoView);
                              }
                              if (preloadView != null) {
                                 splashView.setPreloadView(preloadView);
                              }
                              if (videoView != null) {
                                 splashView.setVideoView(videoView, videoViewAutoPlay);
                              }
                              if (pureSkipView != null) {
                                 splashView.setPureSkipView(pureSkipView);
                              }
                              // If setVolumeIconMargin was never called, the stored coordinates
                              // still hold their default 0, 0 and are passed as they are.
                              if (!volumeIconMarginSet) {
                                 splashView.setVolumeIconMargin(volumeIconMarginX, volumeIconMarginY);
                              }
                              if (!easterEggMarginSet) {
                                 splashView.setVolumeIconEasterEggMargin(easterEggMarginX, easterEggMarginY);
                              }
                              if (TGSplashAD.this.floatView != null) {
                                 splashView.setFloatView(TGSplashAD.this.floatView);
                              }
                              if (TGSplashAD.this.skipView != null) {
                                 splashView.setSkipView(TGSplashAD.this.skipView);
                              }
                              // Both the icon and its alternate must be non-null; a single one is
                              // ignored.
                              if (volumeIcon != null && volumeIconAlt != null) {
                                 splashView.setVolumeIcon(volumeIcon, volumeIconAlt);
                              }
                              if (easterEggVolumeIcon != null && easterEggVolumeIconAlt != null) {
                                 splashView.setEasterEggVolumeIcon(easterEggVolumeIcon, easterEggVolumeIconAlt);
                              }
                              // A stored container triggers exactly one action. It runs showAd if
                              // showAd was ever deferred, otherwise fetchAndShowIn. splashView is
                              // set by now, so both calls forward directly instead of storing
                              // again.
                              if (container != null) {
                                 if (showAdPending) {
                                    showAd(container);
                                 } else {
                                    fetchAndShowIn(container);
                                 }
                              }
                           }
                        });

                        // Preload is triggered after the replay has been posted, so it may run on
                        // this thread before the main-thread task applies the views.
                        if (takePreLoadRequested()) {
                           splashView.preload();
                        }
                     } else {
                        GDTLogger.e("SplashAdView created by factory return null");
                        notifyNoAD(listener, 200103);
                     }
                  } catch (Throwable e) {
                     GDTLogger.e("Unknown Exception", e);
                     notifyNoAD(listener, 605);
                  }
               } catch (PluginLoadException e) {
                  GDTLogger.e("Fail to init splash plugin", e);
                  notifyNoAD(listener, 200102);
               } catch (Throwable e) {
                  GDTLogger.e("Unknown Exception", e);
                  notifyNoAD(listener, 605);
               }
            }
         }
      });
   }

   /**
    * Example: a first call at time T stores T. A later retry still passes T to the settings
    * manager, so the recorded start reflects the first attempt.
    */
   public void fetchAdOnly() {
      if(fetchAdStartTime == 0){
    	  fetchAdStartTime = System.currentTimeMillis();	  
      }
      GDTLogger.d("SplashAD fetchAdOnly fetchAdStartTime: " + fetchAdStartTime );
      if (splashView != null) {
    	  GDTADManager.getInstance().getSM().setDEVCodeSetting("fetch_ad_start_time", Long.valueOf(fetchAdStartTime));
         splashView.fetchAdOnly();
      } else if (!deferFetchAd()) {
         fetchAdOnly();
      }
      
   }

   /**
    * Checking and setting under the lock pairs with takeFetchAdPending, which the init task calls
    * after assigning splashView.
    */
   private synchronized boolean deferFetchAd() {
      if (splashView != null) {
         return false;
      }
      fetchAdPending = true;
      return true;
   }

   /**
    * Reads and clears in one locked step, so a pending fetch is replayed at most once.
    */
   private synchronized boolean takeFetchAdPending() {
      boolean pending = fetchAdPending;
      fetchAdPending = false;
      return pending;
   }

   /**
    * Same pattern as deferFetchAd, applied to preload requests.
    */
   private synchronized boolean deferPreLoad() {
      if (splashView != null) {
         return false;
      }
      preLoadRequested = true;
      return true;
   }

   private synchronized boolean takePreLoadRequested() {
      boolean requested = preLoadRequested;
      preLoadRequested = false;
      return requested;
   }

   public void fetchAndShowIn(ViewGroup containerGroup) {
	   // The start time is recorded even when the container is null and the call then fails.
	   if(fetchAdStartTime == 0){
		   fetchAdStartTime = System.currentTimeMillis();
	   }
	   GDTLogger.d("SplashAD fetchAndShowIn fetchAdStartTime: " + fetchAdStartTime );
      if (containerGroup == null) {
         GDTLogger.e("SplashAD fetchAndShowIn params null ");
         // A null container is reported to the listener as an error, whereas showAd only logs it.
         notifyNoAD(listener, 2001);
         return;
      }
      if (splashView != null) {
    	 GDTADManager.getInstance().getSM().setDEVCodeSetting("fetch_ad_start_time", Long.valueOf(fetchAdStartTime));
         splashView.fetchAndShowIn(containerGroup);
      } else {
         // The init task's main-thread replay uses this container once the view exists. A later
         // call replaces the stored container.
         container = containerGroup;
      }
   }

   public void showAd(ViewGroup containerGroup) {
      if (containerGroup == null) {
         GDTLogger.e("SplashAD showAd params null ");
         return;
      }
      if (splashView != null) {
         splashView.showAd(containerGroup);
      } else {
         container = containerGroup;
         // The flag is never cleared, so a later fetchAndShowIn made before creation still leads
         // to showAd at replay.
         showAdPending = true;
      }
   }

   public void setNeedSplashButtonGuideView(boolean need) {
      if (splashView != null) {
         splashView.needUseSplashButtonGuideView(need);
      } else {
         needSplashButtonGuideView = need;
      }
   }

   public void setSplashButtonGuideViewHeight(int height) {
      if (splashView != null) {
         splashView.setSplashButtonGuideViewHeight(height);
      } else {
         splashButtonGuideViewHeight = height;
      }

   }

   public void setNeedUseCustomDynamicFloatView(boolean need) {
      if (splashView != null) {
         splashView.needUseCustomDynamicFloatView(need);
      } else {
         customDynamicFloatView = need;
      }
   }

   public void setNeedUseCustomFloatViewPosition(boolean need) {
      if (splashView != null) {
         splashView.needUseCustomFloatViewPosition(need);
      } else {
         customFloatViewPosition = need;
      }
   }

   public void reportNoUseSplashReason(int reason) {
      if (splashView != null) {
         splashView.reportNoUseSplashReason(reason);
         // Resets the sentinel so a reason stored earlier is not replayed a second time.
         noUseSplashReason = Integer.MAX_VALUE;
      } else {
         noUseSplashReason = reason;
      }
   }

   public void preLoad() {
      if (splashView != null) {
         splashView.preload();
      } else if (!deferPreLoad()) {
         splashView.preload();
      }
   }

   public void setAdLogoView(View adLogoView) {
      if (splashView != null) {
         splashView.setAdLogoView(adLogoView);
         // Forwarding marks the logo as set, so the init replay will not overwrite it with the
         // stored field.
         adLogoSet = true;
      } else {
         this.adLogoView = adLogoView;
      }
   }

   public void setVideoView(ITangramPlayer videoView, boolean autoPlay) {
      // A null player is logged and rejected; nothing is stored or forwarded.
      if (videoView == null) {
         GDTLogger.e("SplashAD setVideoView videoView null ");
         return;
      }
      if (splashView != null) {
         splashView.setVideoView(videoView, autoPlay);
      } else {
         this.videoView = videoView;
         this.videoViewAutoPlay = autoPlay;
      }
   }

   public void setPureSkipView(View pureSkipView) {
      if (splashView != null) {
         splashView.setPureSkipView(pureSkipView);
      } else {
         this.pureSkipView = pureSkipView;
      }
   }

   public void setLoadAdParams(LoadAdParams params) {
      if (splashView != null) {
         splashView.setLoadAdParams(params);
      } else {
         loadAdParams = params;
      }
   }

   public void setPreloadView(View preloadView) {
      if (splashView != null) {
         splashView.setPreloadView(preloadView);
      } else {
         this.preloadView = preloadView;
      }
   }
   
   public void setVolumeIcon(View volumeIcon, View volumeIconAlt){
      if (splashView != null) {
         splashView.setVolumeIcon(volumeIcon, volumeIconAlt);
      } else {
         this.volumeIcon = volumeIcon;
         this.volumeIconAlt = volumeIconAlt;
      }
   }

   public void setEasterEggVolumeIcon(View easterEggVolumeIcon, View easterEggVolumeIconAlt){
      if (splashView != null) {
         splashView.setEasterEggVolumeIcon(easterEggVolumeIcon, easterEggVolumeIconAlt);
      } else {
         this.easterEggVolumeIcon = easterEggVolumeIcon;
         this.easterEggVolumeIconAlt = easterEggVolumeIconAlt;
      }
   }

   public void setVolumeIconMargin(int offsetXDip, int offsetYDip){
      if (splashView != null) {
         splashView.setVolumeIconMargin(offsetXDip, offsetYDip);
         // The flag is set only on the forwarding path. Values stored here are replayed by the
         // init task unless the flag is already true.
         volumeIconMarginSet = true;
      } else {
         this.volumeIconMarginX = offsetXDip;
         this.volumeIconMarginY = offsetYDip;
      }
   }

   public void setVolumeIconEasterEggMargin(int offsetXDip, int offsetYDip){
      if (splashView != null) {
         splashView.setVolumeIconEasterEggMargin(offsetXDip, offsetYDip);
         // Same rule as setVolumeIconMargin, using easterEggMarginSet.
         easterEggMarginSet = true;
      } else {
         this.easterEggMarginX = offsetXDip;
         this.easterEggMarginY = offsetYDip;
      }
   }

   public void setFloatView(View floatView) {
      if (splashView != null) {
         splashView.setFloatView(floatView);
      } else {
         this.floatView = floatView;
      }
   }

   public void setSkipView(View skipView) {
      if (splashView != null) {
         splashView.setSkipView(skipView);
      } else {
         this.skipView = skipView;
      }
   }

   /**
    * Returns null, after logging, until the view has been created.
    */
   public String getAdNetWorkName() {
      if (splashView != null) {
         return splashView.getAdNetWorkName();
      } else {
         GDTLogger.e("The ad does not support \"getAdNetWorkName\" or you should call this method after \"onAdPresent\"");
         return null;
      }
   }

   /**
    * Reads the static ext map on TGSPVI, which every instance shares rather than this ad alone.
    * The catch logs and returns null.
    */
   public Map getExt() {
      try {
         return TGSPVI.ext;
      } catch (Exception e) {
         GDTLogger.e("splash ad can not get extra");
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Static and null-safe, so it can be called from the constructor and from the executor task.
    * AdErrorConvertor formats the raw code before it is delivered.
    */
   static void notifyNoAD(TGSplashAdListener listener, int errorCode) {
      if (listener != null) {
         listener.onNoAD(AdErrorConvertor.formatErrorCode(errorCode));
      }
   }

   /**
    * Registered on the view during init. It turns the view's numeric event types into listener
    * callbacks and ignores unknown types. It reads the outer listener field when each event
    * arrives.
    */
   class ADListenerAdapter implements ADListener {

      @Override
      public void onADEvent(ADEvent event) {
         if (listener == null) {
            GDTLogger.e("SplashADListener == null");
            return;
         }
         Object[] params = event.getParas();
         switch (event.getType()) {
            case 1:
               listener.onADDismissed();
               break;
            case 2:
               // A no-ad event without an Integer first parameter is logged instead of delivered.
               if (params.length > 0 && params[0] instanceof Integer) {
                  listener.onNoAD(AdErrorConvertor.formatErrorCode((Integer) params[0]));
               } else {
                  GDTLogger.e("Splash onNoAD event get params error.");
               }
               break;
            case 3:
               listener.onADPresent();
               break;
            case 4:
               listener.onADClicked();
               break;
            case 5:
               // A tick needs exactly one Long parameter, which is passed to onADTick; any other
               // shape is logged.
               if (params.length == 1 && params[0] instanceof Long) {
                  listener.onADTick((Long) params[0]);
               } else {
                  GDTLogger.e("Splash onADTick event get param error.");
               }
               break;
            case 6:
               listener.onADExposure();
               break;
            case 7:
               listener.onADFetch();
               break;
            case 8:
               listener.onADSkip();
               break;
            default:
               break;
         }
      }
   }
}
