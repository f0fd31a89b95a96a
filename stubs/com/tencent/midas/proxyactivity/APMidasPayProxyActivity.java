// Stand-in for the billing SDK's APMidasPayProxyActivity (plain: billing is not available here, so it closes at once).
package com.tencent.midas.proxyactivity;

import android.app.Activity;
import android.os.Bundle;

public class APMidasPayProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
