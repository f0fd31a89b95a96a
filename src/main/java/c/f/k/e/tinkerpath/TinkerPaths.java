/*
 * Locates the patch download directory and answers questions about the patch loaded by the
 * FeatureSwitchHelper manager. isPatchVersionAllowed compares against the loaded patch's VERSION
 * value when a patch is loaded; otherwise it defers to TinkerDownloader's enabled flag and allowed
 * version.
 */
package c.f.k.e.tinkerpath;

import common.foundation.platform.app.base.context.AppContextHolder;
import c.f.k.e.tinker.TinkerDownloader;
import sdk.ext.hotfix.tinker.install.FeatureSwitchHelper;
import app.core.patch.lib.manager.TinkerInfo;
import com.tencent.gallerymanager.fileutil.StorageUtil;

import java.io.File;

public class TinkerPaths {
    // 下載目录
    public static final String DOWNLOAD_DIR = StorageUtil.getExternalCacheDirectory(AppContextHolder.appContext).getAbsolutePath()+ File.separator+".temp_download"+File.separator+".tinker";

    public static void clearTinkerCache() {
        getPatchManager().clear();
    }

    /**
     * 获取加载的patch文件版本号
     */
    public static int getVersion() {

        if (getPatchManager().isLoaded()) {
            TinkerInfo info = getPatchManager().getTinkerInfo();
            if (info == null) {
                return 0;
            }
            int version = 0;
            // A missing or non-numeric VERSION value yields 0.
            String versionName = info.getValue("VERSION");
            try {
                version = Integer.parseInt(versionName);
            } catch (Throwable ignored) {
            }

            return version;
        }

        return 0;
    }

    public static FeatureSwitchHelper getPatchManager() {
        return FeatureSwitchHelper.getInstance(AppContextHolder.appContext);
    }

    public static String getLoadedCode(){
        if(getPatchManager().isLoaded()){
            TinkerInfo INSTANCE = getPatchManager().getTinkerInfo();
            if(INSTANCE == null){
                return "";
            }
            return INSTANCE.getValue("LC");
        }
        return "";
    }

    public static boolean isPatchVersionAllowed(String tempVersion) {
        int patchVerCode;
        try {
            // A non-numeric version, including null, is allowed rather than rejected. Example: a
            // loaded version of 3 admits "3" and rejects "4"; a loaded patch with no info gives
            // version 0, so only versions up to 0 pass.
            patchVerCode = Integer.parseInt(tempVersion);
        } catch (Throwable ignored) {
            return true;
        }
        if (getPatchManager().isLoaded()) {
            // 只允许不大于已加载patch版本的补丁
            return patchVerCode <= getVersion();
        }
        // Before any download has started, this returns false.
        return TinkerDownloader.isVersionAllowed(patchVerCode);

    }
    public static boolean isPatchLoaded(){
        return getPatchManager().isLoaded();
    }

}
