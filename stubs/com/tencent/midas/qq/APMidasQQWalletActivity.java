// Stand-in for the billing SDK's APMidasQQWalletActivity (plain: billing is not available here, so it closes at once).
package com.tencent.midas.qq;

import android.app.Activity;
import android.os.Bundle;

public class APMidasQQWalletActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
