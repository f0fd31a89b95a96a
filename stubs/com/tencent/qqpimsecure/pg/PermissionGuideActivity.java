// Stand-in for the vendor permission-guide SDK's activity (com.tencent.qqpimsecure.pg.PermissionGuideActivity): no guide SDK here, the screen only closes.
package com.tencent.qqpimsecure.pg;

import android.app.Activity;
import android.os.Bundle;

public class PermissionGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
