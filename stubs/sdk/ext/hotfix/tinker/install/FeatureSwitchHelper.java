// Stand-in for the hot-fix SDK's feature switch set-up: no switches here.
package sdk.ext.hotfix.tinker.install;

import android.content.Context;

import app.core.patch.lib.manager.TinkerInfo;

public class FeatureSwitchHelper {
    private static final FeatureSwitchHelper INSTANCE = new FeatureSwitchHelper();

    public static void init(Context context) {
    }

    public static FeatureSwitchHelper getInstance(Context context) {
        return INSTANCE;
    }

    /** No patch is loaded by this stand-in. */
    public boolean isLoaded() {
        return false;
    }

    public TinkerInfo getTinkerInfo() {
        return null;
    }

    public void clear() {
    }
}
