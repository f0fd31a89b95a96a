/*
 * Re-triggers a stalled patch download once the network becomes usable. After the downloader runs
 * out of retries, it calls startListening on the shared instance, which subscribes to the default
 * EventBus. Each MediaEvent then carries the current network state, and once that state satisfies
 * the stored condition the handler calls resumeDownload and then stopListening. resumeDownload
 * acts only while the TIN_N_R flag is set, and it restarts the download from the config saved by
 * TinkerPrefs.
 */
package c.f.k.e.tinker;

import app.galrodor.ReportCmdHandler;
import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 当触发自动下载补丁时，使用此类
 */
public class TinkerAutoDownloader {

    private static volatile TinkerAutoDownloader INSTANCE = null;
    // 自动下载条件，1表示在任何网络都下载，2表示在wifi下下载
    private int networkType;

    private TinkerAutoDownloader() {
    }

    /**
     * Double-checked locking on the class lock; the volatile field makes the constructed instance
     * visible to other threads.
     */
    public static TinkerAutoDownloader getInstance() {
        if (INSTANCE == null) {
            synchronized (TinkerAutoDownloader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TinkerAutoDownloader();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 恢复下载
     */
    public static void resumeDownload() {

        // The downloader sets this flag when it arms the listener and clears it after a successful
        // download; while it is false there is nothing to resume.
        if (!PrefStore.getInstance().getBoolean("TIN_N_R", false)) {
            return;
        }
        TinkerPrefs INSTANCE = new TinkerPrefs();
        ReportCmdHandler.ReportConfig config = INSTANCE.loadConfig();
        if (config == null) {
            return;
        }
        TinkerDownloader.startDownload(config);
    }

    /**
     * 当下载失败时，开始注册网络监听事件
     */
    public void startListening(int networkType) {

        // EventBus throws when the same subscriber registers twice, so this check makes repeated
        // calls harmless; the latest networkType overwrites the previous one.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.networkType = networkType;
    }

    /**
     * Unregisters and then drops the singleton, so the next getInstance builds a fresh,
     * unregistered listener.
     */
    public void stopListening() {

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // 停止监听，可释放资源
        INSTANCE = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaEvent event) {

        // 当网络为空时，直接返回
        NetworkUtils.NetworkType2 netStatus = event.mediaInfo;
        if (netStatus == NetworkUtils.NetworkType2.NONE) {
            return;
        }
        // 当设定为wifi自动时，当没有连接wifi时，直接返回
        if (networkType == 2 && netStatus != NetworkUtils.NetworkType2.WIFI) {
            return;
        }
        // The resume runs before unsubscribing. With networkType 1, any state other than NONE gets
        // here; with 2, only WIFI does.
        resumeDownload();
        stopListening();

    }
}
