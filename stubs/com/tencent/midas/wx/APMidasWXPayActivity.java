// Stand-in for the billing SDK's APMidasWXPayActivity (plain: billing is not available here, so it closes at once).
package com.tencent.midas.wx;

import android.app.Activity;
import android.os.Bundle;

public class APMidasWXPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
