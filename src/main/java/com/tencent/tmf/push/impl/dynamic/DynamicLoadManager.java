/*
 * Loads a downloaded manufacturer push jar for the detected ROM channel, working on its own
 * handler thread. init posts message 2, which runs loadForChannel for channels 1 to 4 and then
 * ManuPushManager.checkUpgrade. loadForChannel either verifies and loads a stored compatible jar
 * and schedules a background re-download (message 1), or reports a negative status and downloads
 * and loads a jar at once. The static loadStatus, resultDelivered and pendingCallbacks are what
 * the proxy receiver and service read through isPending, getLoadStatus and addCallback.
 */
package com.tencent.tmf.push.impl.dynamic;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.version.VersionTable;

import com.tencent.tmf.push.api.dynamic.DynamicLoadConfig;
import com.tencent.tmf.push.api.dynamic.IDynamicDownloader;
import com.tencent.tmf.push.api.dynamic.IDynamicLoadCallback;
import com.tencent.tmf.push.impl.ManuPushManager;
import com.tencent.tmf.push.impl.RomTypeDetector;
import com.tencent.tmf.push.util.Md5Util2;
import com.tencent.tmf.push.util.tools.ApkVerifier;
import com.tencent.tmf.push.util.log.ErrorLogger;
import com.tencent.tmf.push.util.tools.FileOps;

import java.io.File;
import java.util.ArrayList;

/**
 * dex动态加载之后主要初始化接口
 */
public class DynamicLoadManager
{
    /**
     * 是否启用了动态加载dex模块
     */
    private static boolean enabled = true;

    /**
     * 0 after a jar passes verification. Negative values are -100 for no stored jar name, -99 for
     * a stored file that is missing or empty, -98 for a version mismatch, -97 for a failed
     * verification and -95 for a failed rename.
     */
    private static int loadStatus;

    /**
     * dex是否已加载
     */
    private static boolean loaded = false;

    /**
     * 是否已将结果发送给所有的dex加载回调
     */
    private static boolean resultDelivered = false;

    /**
     * Filled by proxies while the result is pending, and emptied by notifyCallbacks after each
     * callback has run.
     */
    private static final ArrayList<LoadResultCallback> pendingCallbacks = new ArrayList<LoadResultCallback>();

    private DynamicLoadConfig loadConfig;

    private Application application;

    private Handler handler;

    private IDynamicLoadCallback loadCallback;

    /**
     * Every message is handled on the dedicated "TMF_PUSH_DYNAMIC" thread, so loadForChannel and
     * the background downloadLatest(false) never run on the caller's thread.
     */
    private DynamicLoadManager() {
        HandlerThread thread = new HandlerThread("TMF_PUSH_DYNAMIC");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Removing any queued copies of the same message collapses repeated sends
                        // into one run.
                        handler.removeMessages(1);
                        downloadLatest(false);
                        break;

                    case 2:
                        handler.removeMessages(2);
                        int romType = RomTypeDetector.getInstance().getRomType();
                        // Only ROM types 1 to 4 are handled; for any other type nothing is loaded
                        // and no pending callback is notified.
                        if(romType > 0 && romType < 5) {
                            loadForChannel(romType);
                            ManuPushManager.getInstance().checkUpgrade();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Holder idiom: the instance is created by class initialization on the first getInstance call.
     */
    private static class ManagerHolder {
        private static DynamicLoadManager INSTANCE = new DynamicLoadManager();
    }

    public static DynamicLoadManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    /**
     * ApkVerifier returns 0 for a passing jar. Only then is manufacturer push initialized and the
     * deferred first-activity callback fired. loaded becomes true even on failure, so a later init
     * does not retry. The config callback receives the raw verifier result, not loadStatus.
     */
    private void loadJar(File loadJar) {
        int result = ApkVerifier.verify(application.getApplicationContext(), loadJar);
        if(result == 0) {
            ManuPushManager.getInstance().initManuPush(application);
            if(loadCallback != null) {
                loadCallback.onResult(result);
            }
            loadStatus = 0;
        } else {
            loadStatus = -97;
        }
        loaded = true;
        if(loadConfig.getCallback() != null) {
            loadConfig.getCallback().onResult(result);
        }
    }

    /**
     * Gives the jar a fresh time-stamped name. With stored version "3.1", "TMF-push-vivo-3.1.jar"
     * becomes "TMF-push-vivo-3.1-T.jar", where T is the current ten-digit seconds value. On the
     * next run the base no longer ends with "3.1", so its last ten characters are replaced with a
     * new T.
     */
    private void renameJarAndLoad(String dexName, File dexFile) {
        boolean success = false;
        try {
            String nameNoExt = dexName.substring(0, dexName.length() - 4);
            String newName = "";
            if (nameNoExt.endsWith(DexVersionStore.getInstance().getLastDexVersion())) {
                newName = nameNoExt + "-" + System.currentTimeMillis() / 1000 + ".jar";
            } else {
                // A base shorter than ten characters throws here, and the catch below turns that
                // into the -95 path.
                nameNoExt = nameNoExt.substring(0, nameNoExt.length() - 10);
                newName = nameNoExt + System.currentTimeMillis() / 1000 + ".jar";
            }
            File renameJar = new File(loadConfig.getJarPath(), newName);
            if(dexFile.renameTo(renameJar)) {
                DexVersionStore.getInstance().setLastDexName(newName);
                FileOps.copyFile(loadConfig.getJarPath(), renameJar);
                loadJar(renameJar);
                success = true;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        // Rename or load failure reports -95 to the proxies and -992 to the config callback, and
        // leaves loaded false.
        if(!success) {
            loadStatus = -95;
            if (loadConfig.getCallback() != null) {
                loadConfig.getCallback().onResult(-992);
            }
        }
    }

    /**
     *
     * @param notifyCallback  需不需要回调注册的回调，在兜底加载逻辑中不需要回调
     */
    private void downloadLatest(final boolean notifyCallback) {
        // With notifyCallback false (the delayed background run), a good download still updates
        // the stored name and version and copies the file, but it is neither loaded nor reported,
        // so it takes effect on the next loadForChannel. Codes are -999 for a failed download,
        // -998 for an MD5 mismatch, and the status forwarded from DynamicLoader, such as -1000.
        DynamicLoader.getInstance().requestDownload(loadConfig.getDownloader(), new IDynamicDownloader.IDownloadCallback() {
            @Override
            public void onFail() {
                if(notifyCallback) {
                    if(loadConfig.getCallback() != null) {
                        loadConfig.getCallback().onResult(-999);
                    }
                }
            }

            @Override
            public void onSuccess(File destFile, String destMd5, String newDexName, String newVersion) {
                String md5 = Md5Util2.md5File(destFile);
                if(destMd5.equals(md5)) {
                    //先更新版本号
                    DexVersionStore.getInstance().setLastDexName(newDexName);
                    DexVersionStore.getInstance().setLastDexVersion(newVersion);
                    //替换文件
                    FileOps.copyFile(loadConfig.getJarPath(), destFile);
                    if(notifyCallback) {
                        loadJar(destFile);
                    }
                } else {
                    if(notifyCallback) {
                        if(loadConfig.getCallback() != null) {
                            loadConfig.getCallback().onResult(-998);
                        }
                    }
                }
            }
        }, new IDynamicLoadCallback() {
            @Override
            public void onResult(int status) {
                if(notifyCallback) {
                    if(loadConfig.getCallback() != null) {
                        loadConfig.getCallback().onResult(status);
                    }
                }
            }
        });
    }

    /**
     * jar名是否与客户端pushsdk版本相符合
     */
    private boolean isJarCompatible(File dexFile, int channel) {
        // Compares the first character of the stored version, read as a digit, with
        // VersionTable.sizes for the channel: "3.2.0" gives 3. If that character is not a digit,
        // it instead accepts a file whose name starts with "TMF-push-<channel>-<sdkVersion>". An
        // empty stored version always fails.
        boolean ret = false;
        int sdkVersion = VersionTable.sizes[channel - 1];
        String jarVersion = DexVersionStore.getInstance().getLastDexVersion();
        if (!TextUtils.isEmpty(jarVersion)) {
            try {
                int jarVer = Integer.parseInt(jarVersion.substring(0, 1));
                if (sdkVersion == jarVer) {
                    ret = true;
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
                // The name stays empty for channels outside 1 to 4, which makes the prefix check
                // much looser.
                String channelName = "";
                switch (channel) {
                    case 1:
                        channelName = "huawei";
                        break;

                    case 2:
                        channelName = "xiaomi";
                        break;

                    case 3:
                        channelName = "oppo";
                        break;

                    case 4:
                        channelName = "vivo";
                        break;
                }
                String dexName = "TMF-push-" + channelName + "-" + sdkVersion;
                if (dexFile.getName().startsWith(dexName)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    private void loadForChannel(int channel) {
        if(channel == 3) {//该通道不需要动态加载jar包，直接初始化
            ManuPushManager.getInstance().initManuPush(application);
            if (loadCallback != null) {
                loadCallback.onResult(0);
            }
            loaded = true;
            return;
        }
        String lastJarName = DexVersionStore.getInstance().getLastDexName();//读取dex文件名
        boolean makeUpgrade = false;
        if(!TextUtils.isEmpty(lastJarName)) {
            File dexFile = new File(loadConfig.getJarPath(), lastJarName);
            // A zero-length file counts as missing.
            if (dexFile.exists() && dexFile.length() > 0) {
                if (isJarCompatible(dexFile, channel)) {//版本兼容检查
                    //jar直接load
                    if(loadConfig.needRenameDex()) {
                        renameJarAndLoad(lastJarName, dexFile);
                    } else {
                        loadJar(dexFile);
                    }
                    // Proxies receive the status of this load attempt, which is 0, -97 or -95.
                    notifyCallbacks(loadStatus);
                    makeUpgrade = true;
                } else {//dex版本与push sdk不匹配
                    loadStatus = -98;
                }
            } else {//对应版本已经不存在
                // Clearing both values makes the next download request send an empty version.
                loadStatus = -99;
                DexVersionStore.getInstance().setLastDexName("");
                DexVersionStore.getInstance().setLastDexVersion("");
            }
        } else {//初始状态
            loadStatus = -100;
        }
        // Proxies are told about the failure first. The fresh download then reports only through
        // the config callback, because pendingCallbacks has already been drained.
        if(!makeUpgrade) {
            notifyCallbacks(loadStatus);
            downloadLatest(true);
        } else {
            //只有在存在旧版本dex的情况下才启用兜底
            handler.sendEmptyMessageDelayed(1, 180000);
        }
    }

    /**
     * resultDelivered is set before the callbacks run, so intents that proxies replay from inside
     * them are forwarded instead of being buffered again.
     */
    private void notifyCallbacks(int errorCode) {
        resultDelivered = true;
        if(pendingCallbacks.size() > 0) {
            for(int i = 0; i < pendingCallbacks.size(); i++) {
                pendingCallbacks.get(i).onResult(errorCode);
            }
            pendingCallbacks.clear();
        }
    }

    /**
     * dex加载结果是否尚未通知给调用者
     */
    public boolean isPending() {
        // Stays true until notifyCallbacks first runs; channel 3 never calls it.
        return !resultDelivered;
    }

    /**
     * dex装载结果
     */
    public int getLoadStatus() {
        return loadStatus;
    }

    /**
     * A null or disabled config sets enabled to false, which turns onFirstActivity into a no-op.
     * The loaded check stops a second load after any earlier attempt that set loaded.
     */
    public void init(Application app, DynamicLoadConfig config) {
        application = app;
        this.loadConfig = config;
        if(config != null && config.getDynamicEnabled()) {
            if(loaded) return;
            //先加载本地jar包
            handler.sendEmptyMessage(2);
        } else {
            enabled = false;
        }
    }

    public void addCallback(LoadResultCallback callback) {
        pendingCallbacks.add(callback);
    }

    /**
     * Before loading finishes, the activity is captured in loadCallback. loadJar calls it only on
     * verification success, and the channel-3 path always calls it, both on the handler thread. A
     * later call replaces an earlier, unfired one.
     */
    public void onFirstActivity(final Activity activity) {
        if(!enabled) return;
        if(!loaded) {
            loadCallback = new IDynamicLoadCallback() {
                @Override
                public void onResult(int result) {
                    ManuPushManager.getInstance().initFirstActivity(activity);
                }
            };
        } else {
            ManuPushManager.getInstance().initFirstActivity(activity);
        }
    }
}
