// Stand-in for the billing SDK's APWebJSBridgeActivity (plain: billing is not available here, so it closes at once).
package com.tencent.midas.jsbridge;

import android.app.Activity;
import android.os.Bundle;

public class APWebJSBridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
