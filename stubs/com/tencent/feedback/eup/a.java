// Stand-in for the crash-report SDK's crash listener, shipped under a shrunk name (com.tencent.feedback.eup.a).
package com.tencent.feedback.eup;

public interface a {
}
