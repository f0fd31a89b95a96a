// Stand-in for the EP storage SDK's context holder (epstg.StorageContext).
package epstg;

import android.content.Context;

public class StorageContext {
    public static volatile Context appContext;
}
