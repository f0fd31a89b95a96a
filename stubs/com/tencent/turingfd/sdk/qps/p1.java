// Stand-in for the Turing device-id SDK's device-info provider (shrunk name p1): the host app hands in its own values.
package com.tencent.turingfd.sdk.qps;

public interface p1 {
    String a();

    String b();

    String c();

    String d();

    String getImei();

    String getModel();
}
