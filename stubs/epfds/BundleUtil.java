// Stand-in for the feeds SDK's bundle reader (epfds.BundleUtil): a missing bundle or key gives the default.
package epfds;

import android.os.Bundle;

public class BundleUtil {
    public static String getString(Bundle bundle, String key, String def) {
        if (bundle == null) {
            return def;
        }
        String value = bundle.getString(key);
        return value == null ? def : value;
    }

    public static int getInt(Bundle bundle, String key, int def) {
        return bundle == null ? def : bundle.getInt(key, def);
    }
}
