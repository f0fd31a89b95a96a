// Stand-in for the QAPM performance SDK's user action hooks (com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation): records nothing.
package com.tencent.qapmsdk.impl.instrumentation;

import android.view.View;

public class QAPMActionInstrumentation {
    public static void onClickEventEnter(View view, Object owner) {
    }

    public static void onClickEventExit() {
    }

    public static void onKeyDownAction(int keyCode, String name) {
    }
}
