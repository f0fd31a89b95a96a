package com.tencent.gallerymanager.wifi;

/**
 * Wi-Fi 状态助手：进程内单例，主界面销毁时释放。
 */
public class WifiManagerHelper {
    private static volatile WifiManagerHelper instance;
    private static long initTime;

    public static boolean isInitialized() {
        return instance != null;
    }

    public static WifiManagerHelper getInstance() {
        if (instance == null) {
            synchronized (WifiManagerHelper.class) {
                if (instance == null) {
                    instance = new WifiManagerHelper();
                }
            }
        }
        return instance;
    }

    /** 记下启动时初始化的时间。 */
    public static void logInitTime() {
        initTime = System.currentTimeMillis();
    }

    public void release() {
        instance = null;
    }
}
