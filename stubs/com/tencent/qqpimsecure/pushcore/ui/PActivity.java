// Stand-in for the push core SDK's "p" activity (com.tencent.qqpimsecure.pushcore.ui.PActivity): the SDK is not here, the screen only closes.
package com.tencent.qqpimsecure.pushcore.ui;

import android.app.Activity;
import android.os.Bundle;

public class PActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
