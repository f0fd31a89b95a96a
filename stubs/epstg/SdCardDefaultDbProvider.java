// Stand-in for the EP storage SDK's default database on external storage (epstg.SdCardDefaultDbProvider).
package epstg;

import android.content.Context;

import java.io.File;

public class SdCardDefaultDbProvider extends BaseDB {
    public SdCardDefaultDbProvider() {
        super("ep_sd_default.db", 1, null);
    }

    @Override
    protected File getDbDir(Context context) {
        return context.getExternalFilesDir(null);
    }
}
