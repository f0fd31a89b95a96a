/*
 * Extends patch load reporting to set the TIN_N_V_L flag in PrefStore when a load reports a
 * version change.
 */
package c.f.k.e.tinkerreport;

import android.content.Context;

import app.core.patch.lib.reporter.PatchLoadReporter;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.io.File;

public class TinkerLoadListener extends PatchLoadReporter {

    public TinkerLoadListener(Context context) {
        super(context);
    }

    @Override
    public void onPatchVersionChanged(String oldVersion, String newVersion, File files, String extra) {
        // The base reporter runs first, whatever the flag outcome.
        super.onPatchVersionChanged(oldVersion, newVersion, files, extra);
        String msg = "alex:tinker:key:" + String.format("Load OK:old:%s;new:%s", oldVersion, newVersion);
        // 当patch文件版本变更时，记录标记
        if (oldVersion != null && newVersion != null && !oldVersion.equals(newVersion)) {
            try {
                // Only a real change sets the flag: a null on either side or an unchanged version
                // leaves it alone, and a storage failure is swallowed.
                PrefStore.getInstance().putBooleanValue("TIN_N_V_L", true);

            } catch (Exception ignored) {
            }
        }
    }

}
