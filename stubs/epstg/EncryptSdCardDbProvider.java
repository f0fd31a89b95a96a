// Stand-in for the EP storage SDK's encrypted database on external storage (epstg.EncryptSdCardDbProvider).
package epstg;

import android.content.Context;

import java.io.File;

public class EncryptSdCardDbProvider extends BaseEncryptDBProvider {
    public EncryptSdCardDbProvider() {
        super("ep_sd_encrypt_default.db", 1, null);
    }

    @Override
    protected File getDbDir(Context context) {
        return context.getExternalFilesDir(null);
    }
}
