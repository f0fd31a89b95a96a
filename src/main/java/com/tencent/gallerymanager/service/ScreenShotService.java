/*
 * Started Android service that watches for screenshots and reacts to TextEvent codes on the
 * default EventBus, each event carrying an image path as its message. onCreate subscribes the
 * service, onStartCommand creates the ScreenshotWatcher, and onDestroy unsubscribes and stops it.
 * Code 1 shows a floating preview window, or a one-time desktop guide. Code 4 adds a new image to
 * ImageManager and schedules automatic dismissal. Code 2 opens the drawing activity, code 3
 * dismisses the float window, and both code 2 and the delayed task post code 3. Code 5 adds a
 * cloud-configured directory to the watcher.
 */
package com.tencent.gallerymanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.TextEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.service.screenshot.ScreenshotWatcher;
import com.tencent.gallerymanager.ui.main.drawman.DrawManActivity;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.ScreenShotFloatManager;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.AccessHelper;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.DeskGuideActivity;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution.OemGuide;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScreenShotService extends Service {
    private static final String LOG_TAG = ScreenShotService.class.getSimpleName();
    /**
     * Null while no observers are running; it is set and cleared only through createDetector and
     * releaseDetector, and both are no-ops when already in that state.
     */
    private ScreenshotWatcher screenShotDetector;
    /**
     * Set when code 1 shows the float window and cleared by code 3; code 4 refreshes the preview
     * and schedules dismissal only while it is true.
     */
    private boolean isFloatWindowShown = false;

    public static void startScreenShot(Context context) {
        try {
            // Exceptions from the platform call are printed and swallowed, so callers never see a
            // failed start.
            context.startService(new Intent(AppContextHolder.appContext, ScreenShotService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopScreenShot(Context context) {
        try {
            context.stopService(new Intent(AppContextHolder.appContext, ScreenShotService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseDetector() {
        if (this.screenShotDetector != null) {
            this.screenShotDetector.stopObservers();
            this.screenShotDetector = null;
        }
    }

    private void createDetector() {
        if (this.screenShotDetector == null) {
            this.screenShotDetector = new ScreenshotWatcher();
            this.screenShotDetector.startObservers();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String str = "ScreenShotService onCreate()" + LOG_TAG;
        // Guarded because EventBus throws when an already registered subscriber is registered
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further events from reaching this destroyed instance before its
        // watcher is released.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        releaseDetector();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextEvent textEvent) {
        switch (textEvent.code) {
            case 1:
                // A chat app must be installed. The float window is shown only when the float
                // permission is open or no OEM solution exists, the screenshot switch is on, and
                // ImageManager does not yet know the path. With an OEM solution but no float
                // permission, the desk guide opens only while IS_SS_S_D_T is still true (default
                // true); the flag is cleared first, so the guide opens at most once.
                if (ScreenshotWatcher.hasChatAppInstalled()) {
                    if (AccessHelper.isFloatWindowOpen() || !OemGuide.hasSolution()) {
                        if (ScreenshotWatcher.isScreenshotOn()) {
                            AbsImageInfo imageInfo = new ImageInfo();
                            imageInfo.path = textEvent.message;
                            if (ImageManager.getInstance().getImageByPath(imageInfo.getKey()) == null) {
                                ScreenShotFloatManager.getInstance().show(textEvent.message);
                                this.isFloatWindowShown = true;
                                ReportFacade.addItem(80285);
                                return;
                            }
                            return;
                        }
                        return;
                    } else if (PrefStore.getInstance().getBoolean("IS_SS_S_D_T", true)) {
                        PrefStore.getInstance().putBooleanValue("IS_SS_S_D_T", false);
                        ReportFacade.addItem(80324);
                        DeskGuideActivity.startWithPath(this, textEvent.message);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 2:
                // Posting code 3 after the launch dismisses the float window for the same path.
                launchDrawActivity(textEvent.message);
                ReportFacade.addItem(80249);
                TextEvent textEvent2 = new TextEvent(3);
                textEvent2.message = textEvent.message;
                EventBus.getDefault().post(textEvent2);
                return;
            case 3:
                ScreenShotFloatManager.getInstance().dismissForPath(textEvent.message);
                this.isFloatWindowShown = false;
                return;
            case 4:
                ImageInfo imageInfo2 = new ImageInfo();
                imageInfo2.path = textEvent.message;
                // Only images not yet in ImageManager are handled; metadata loading and
                // addOrUpdateImage run even when no float window is shown.
                if (ImageManager.getInstance().getImageByPath(imageInfo2.getKey()) == null) {
                    if (this.isFloatWindowShown) {
                        ScreenShotFloatManager.getInstance().refreshPreview();
                        scheduleDelayedEvent(textEvent.message);
                    }
                    ImageInfoUtils.loadMetadata(imageInfo2, true);
                    ImageManager.getInstance().addOrUpdateImage(imageInfo2);
                    return;
                }
                return;
            case 5:
                String cloudSpaceFeedbackObject = CloudConfigReader.getCloudSpaceFeedbackObject();
                if (!TextUtils.isEmpty(cloudSpaceFeedbackObject)) {
                    // With no detector this only creates one and returns, so the custom directory
                    // is passed only to a detector that already exists.
                    if (this.screenShotDetector == null) {
                        createDetector();
                        return;
                    } else {
                        this.screenShotDetector.addCustomDir(cloudSpaceFeedbackObject);
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    private void scheduleDelayedEvent(final String path) {
        // new Handler() binds to the calling thread's looper; onEvent runs on the main thread, so
        // 5000 ms later a code 3 event for the path is posted from there, dismissing the window
        // and clearing isFloatWindowShown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextEvent textEvent = new TextEvent(3);
                textEvent.message = path;
                EventBus.getDefault().post(textEvent);
            }
        }, 5000);
    }

    private void launchDrawActivity(String path) {
        try {
            Intent intent = new Intent(this, DrawManActivity.class);
            intent.putExtra("extra_image_path", path);
            intent.putExtra("key_from", 7);
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_MULTIPLE_TASK
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
            String str3 = "launchDrawActivity path = " + path;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            String str2 = "ScreenShotService onStartCommand() intent= null  flags=" + flags + " startId=" + startId;
        } else {
            String str4 = "ScreenShotService onStartCommand() intent=" + intent.toString() + " flags=" + flags + " startId=" + startId;
        }
        // Runs on every start, including the null-intent restart; createDetector does nothing when
        // a watcher exists, so repeated starts do not stack observers.
        createDetector();
        // START_STICKY: after killing the service, the system recreates it and calls this
        // method with a null intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only as a started service.
        return null;
    }
}
