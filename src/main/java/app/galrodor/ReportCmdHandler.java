/*
 * Builds a ReportConfig from a cloud command's string list and, when a business event with summary
 * 0 delivers that object, starts a patch download for it. fetchData returns null on any parse
 * rejection, so onBusinessEvent only sees configs that passed parse. handleReport then writes a
 * preference, saves the config through TinkerPrefs and starts TinkerDownloader.
 */
package app.galrodor;

import MConch.Conch;

import c.f.k.e.tinker.TinkerDownloader;
import c.f.k.e.tinker.TinkerPrefs;
import c.f.k.e.tinkerpath.TinkerPaths;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.List;

public class ReportCmdHandler implements BusinessEventListener {

    @Override
    public void onBusinessEvent(int summary, Conch conch, Object businessObj, long extData1, long extData2) {
        // Only summary 0 is acted on. Any other summary, a null object or an object of another
        // type is ignored.
        if (summary == 0) {
            if (businessObj != null && businessObj instanceof ReportConfig) {
                handleReport((ReportConfig) businessObj);
            }
        }
    }

    @Override
    public Object fetchData(List<String> wells) {
        ReportConfig reportConfig = new ReportConfig();
        if (!reportConfig.parse(wells)) {
            return null;
        }
        return reportConfig;
    }

    private void handleReport(ReportConfig config) {
        // When TinkerPaths.isPatchVersionAllowed reports true for this id, no preference is
        // written and no download starts.
        if (TinkerPaths.isPatchVersionAllowed(config.id)) {
            return;
        }
        PrefStore.getInstance().putIntValue("TIN_N_R_C", 5);
        new TinkerPrefs().saveConfig(config);
        TinkerDownloader.startDownload(config);
    }

    public static class ReportConfig {

        public String name;
        public String id;
        public String hash;
        public String path;
        public int type;
        public int level;
        public int enabled;
        public long expireTime;

        public ReportConfig() {}

        /**
         * Returns -1 instead of throwing for null or non-numeric text, so a literal "-1" and bad
         * input look the same.
         */
        private int parseIntSafe(String s) {
            int value = -1;
            try {
                value = Integer.valueOf(s);
            } catch (Throwable th) {}
            return value;
        }

        private long parseLongSafe(String s) {
            long value = -1;
            try {
                value = Long.valueOf(s);
            } catch (Throwable th) {}
            return value;
        }

        /**
         * Needs at least eight entries, and the first two must each parse to exactly 1. For
         * example, ["1","1",name,id,hash,"3",path,"abc"] is accepted with level 3 and expireTime
         * -1. Fields are assigned only after both flags pass, so a rejected list leaves them
         * untouched.
         */
        public boolean parse(List<String> temp) {
            if (CollectionUtils.isCollectionEmpty(temp)) {
                return false;
            }
            if (temp.size() < 8) {
                return false;
            }
            if (parseIntSafe(temp.get(0)) != 1) {    //不启用
                return false;
            }
            if (parseIntSafe(temp.get(1)) != 1) {    //不启用
                return false;
            }
            name = temp.get(2);
            id = temp.get(3);
            hash = temp.get(4);
            level = parseIntSafe(temp.get(5));
            path = temp.get(6);
            expireTime = parseLongSafe(temp.get(7));
            return true;
        }
    }

}
