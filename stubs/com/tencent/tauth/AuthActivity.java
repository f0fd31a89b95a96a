// Stand-in for the sign-in SDK's AuthActivity (plain: the login answers at once, so no sign-in page is shown; it closes at once).
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
