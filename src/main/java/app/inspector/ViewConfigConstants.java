/*
 * Holds the system long-press timeout, read once from ViewConfiguration when the class is
 * initialized.
 */
package app.inspector;

import android.os.Environment;
import android.view.ViewConfiguration;

public class ViewConfigConstants {

    public static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    static {
        String basePath=Environment.getExternalStorageDirectory()+"/TrackRecordLib/%s/Screenshots/";
    }
}
