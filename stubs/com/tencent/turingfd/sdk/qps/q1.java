// Stand-in for the Turing device-id SDK's privacy callback (shrunk name q1): answers whether the user has agreed.
package com.tencent.turingfd.sdk.qps;

public interface q1 {
    boolean a();
}
