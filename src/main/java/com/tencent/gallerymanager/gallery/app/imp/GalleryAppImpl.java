/*
 * Application object that, at process start, stores itself as the static instance and works out
 * from the process name whether it runs as the main process. It then sets up settings, the
 * TMSApplication library with a TmsConfigProvider, and the file, resource and task helpers in a
 * fixed order. The data manager, image cache service, thread pool and download cache are built
 * lazily on first request and then reused. Each is created under a lock, so concurrent first
 * callers share one object.
 */
package com.tencent.gallerymanager.gallery.app.imp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.tencent.gallerymanager.gallery.app.GalleryApp;
import com.tencent.gallerymanager.gallery.app.StitchingProgressManager;
import com.tencent.gallerymanager.gallery.common.ActivityTaskUtils;
import com.tencent.gallerymanager.gallery.common.StitchingProgressFactory;
import com.tencent.gallerymanager.gallery.common.TaskRunner;
import com.tencent.gallerymanager.gallery.data.DataManager;
import com.tencent.gallerymanager.gallery.data.DownloadCache;
import com.tencent.gallerymanager.gallery.data.ImageCacheService;
import com.tencent.gallerymanager.gallery.util.AppConstants;
import com.tencent.gallerymanager.gallery.util.AppSettings;
import com.tencent.gallerymanager.gallery.util.FileUtils;
import com.tencent.gallerymanager.gallery.util.ProcessSetup;
import com.tencent.gallerymanager.service.BuildInfo;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.qqpimsecure.uilib.frame.ResourceHelper;
import com.tencent.tmsecure.common.ITMSApplicaionConfig;
import com.tencent.tmsecure.common.TMSApplication;
import com.tencent.tmsecure.utils.DebugLog;
import com.tencent.tmsecure.utils.SdkVersion;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GalleryAppImpl extends Application implements GalleryApp {
    private static final String TAG = "GalleryAppImpl";
    private ImageCacheService imageCacheService;
    private DataManager dataManager;
    private TaskRunner threadPool;
    private ITMSApplicaionConfig tmsConfig;
    private DownloadCache downloadCache;
    private StitchingProgressManager stitchingProgressManager;
    /**
     * Separate monitor for the image cache, so getImageCacheService never waits behind the
     * synchronized(this) getters and they never wait behind it.
     */
    private Object mLock = new Object();

    /**
     * -1 means not yet resolved. getCurrentProcessRuntype sets 0 for the main process name and 1
     * for the ":crop" process.
     */
    private static int processRuntype = -1;
    /**
     * Starts at -1; isDebuggable returns false only when this is exactly 0, so the initial value
     * reports true.
     */
    private static int debugFlag = -1;
    private static GalleryAppImpl instance;

    public static GalleryAppImpl getInstance() {
        return GalleryAppImpl.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that any helper set up below, and any getInstance
        // caller, already sees this object.
        GalleryAppImpl.instance = this;
        boolean isMainProcess = false;
        if (getCurrentProcessRuntype() == 0) {
            isMainProcess = true;
        }
        ProcessSetup.init(this, isMainProcess);
        DebugLog.d(TAG, "onCreate Start");
        AppSettings.getInstance().init(getApplicationContext());
        // The TMS library is initialized only when SdkVersion.getSdkInt() is 5 or more; otherwise
        // tmsConfig stays null.
        if (SdkVersion.getSdkInt() >= 5) {
            tmsConfig = new TmsConfigProvider();
            TMSApplication.init(GalleryAppImpl.instance, null, (ITMSApplicaionConfig) tmsConfig);
        }
        FileUtils.mContext = GalleryAppImpl.instance;
        AppContextHolder.appContext = instance;
        ResourceHelper.init(new ResourceHelper.UiContextHolder(getApplicationContext()));
        preloadAsyncTaskClass();
        ActivityTaskUtils.init(this);
        // When the factory returns a manager, the data manager is created eagerly here instead of
        // waiting for its first request.
        stitchingProgressManager = StitchingProgressFactory.create(this);
        if(stitchingProgressManager != null) {
            StitchingProgressManager manager = stitchingProgressManager;
            getDataManager();
        }
        DebugLog.d("GalleryAppImpl", "onCreate End");
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public synchronized DataManager getDataManager() {
        if (this.dataManager == null) {
            this.dataManager = new DataManager(this);
            this.dataManager.initialize();
        }
        return this.dataManager;
    }

    @Override
    public StitchingProgressManager  getStitchingProgressManager() {
        return stitchingProgressManager;
    }

    @Override
    public ImageCacheService getImageCacheService() {
        synchronized (this.mLock) {
            if (this.imageCacheService == null) {
                this.imageCacheService = new ImageCacheService(getAndroidContext());
            }
            ImageCacheService mImageCacheService = this.imageCacheService;
            return mImageCacheService;
        }
    }


    @Override
    public synchronized TaskRunner getThreadPool() {
        if (this.threadPool == null) {
            this.threadPool = new TaskRunner();
        }
        return this.threadPool;
    }

    @Override
    public synchronized DownloadCache getDownloadCache() {
        if (downloadCache == null) {
            // The cache lives in a "download" subfolder of the external cache path and is created
            // on demand.
            File dir = new File(FileUtils.getExternalCachePath(this), "download");
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            // Checked again because mkdirs can fail, or a plain file may already hold that name.
            // The method then throws instead of giving DownloadCache an unusable directory.
            if (!dir.isDirectory()) {
                throw new RuntimeException("fail to create: "
                        + dir.getAbsolutePath());
            }
            downloadCache = new DownloadCache(this, dir, 67108864L);
        }
        return downloadCache;
    }

    /**
     * Class.forName loads and initializes AsyncTask here, during application creation on the main
     * thread, instead of on whichever thread first uses it. A missing class is ignored.
     */
    private void preloadAsyncTaskClass() {
        try {
            Class.forName(AsyncTask.class.getName());
        } catch (ClassNotFoundException e) {
            // ignored
        }
    }

    public boolean isDebuggable() {
        if ( debugFlag == 0 ) {
            return false;
        }
        return true;
    }

    /**
     * Resolved once and cached in the static field. Names are compared ignoring case. If the name
     * matches neither process, the value stays -1 and the next call looks it up again.
     */
    public int getCurrentProcessRuntype() {
        if ( processRuntype < 0 ) {
            int pid = android.os.Process.myPid();
            String processName = getProcessName(pid);
            if ( "com.tencent.gallerymanager".equalsIgnoreCase(processName)) {
                processRuntype = 0;
            } else if ( "com.tencent.gallerymanager:crop".equalsIgnoreCase(processName)) {
                processRuntype = 1;
            }
        }
        return processRuntype;
    }

    /**
     * Walks the running app processes and returns the name of the entry whose pid matches. Returns
     * null when there is no application context, the process list is null, or no entry matches.
     */
    public String getProcessName(int pid) {
        if ( this.getApplicationContext() == null ) {
            return null;
        }
        ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        if ( l == null ) {
            return null;
        }
        Iterator i = l.iterator();
        ActivityManager.RunningAppProcessInfo info;
        do {
            if (!i.hasNext()) {
                return null;
            }
            info = (ActivityManager.RunningAppProcessInfo) i.next();
        } while (info.pid != pid);
        return info.processName;
    }

    final class TmsConfigProvider implements ITMSApplicaionConfig {
        @Override
        public HashMap<String, String> config(Map<String, String> obj) {
            BuildInfo bi = BuildInfo.getInstance();
            obj.put("build", bi.getBuild());
            obj.put("channel", bi.getChannel());
            obj.put("lc", bi.getLc());
            obj.put("softversion", bi.getSoftVersion());
            // Splits on dots or underscores, for example "1.2_3" gives pversion 1, cversion 2,
            // hotfix 3. A version with fewer than three parts fails here: with assertions off, the
            // index lookups throw instead.
            String[] versions = bi.getSoftVersion().trim().split("[\\._]");
            assert versions.length >= 3;
            obj.put("pversion",versions[0]);
            obj.put("cversion",versions[1]);
            obj.put("hotfix",versions[2]);
            obj.put("product",String.valueOf("30"));
            obj.put("sub_platform",String.valueOf(201));
            obj.put("host_url",AppConstants.HOST_URL);
            // The caller's map must actually be a HashMap, otherwise this cast throws
            // ClassCastException.
            return (HashMap) obj;
        }
    }

}
