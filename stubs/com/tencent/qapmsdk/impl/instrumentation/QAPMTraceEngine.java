// Stand-in for the QAPM performance SDK's trace engine (com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine): records nothing.
package com.tencent.qapmsdk.impl.instrumentation;

public class QAPMTraceEngine {
    public static void startTracing(String name) {
    }
}
