/*
 * Static init hook that accepts a Context, which it neither stores nor uses.
 */
package com.tencent.gallerymanager.business.syncaccount;

import android.content.Context;

public class SyncAccountInit {

    // Intentionally does nothing.
    public static void init(Context context) {
    }

}
