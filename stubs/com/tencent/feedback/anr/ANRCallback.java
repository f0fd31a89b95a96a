// Stand-in for the crash-report SDK's ANR callback (com.tencent.feedback.anr.ANRCallback): no ANR handling runs here.
package com.tencent.feedback.anr;

public interface ANRCallback {
}
