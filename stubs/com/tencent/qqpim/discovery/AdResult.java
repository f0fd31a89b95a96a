// Stand-in for the discovery ad SDK's result type (com.tencent.qqpim.discovery.AdResult).
package com.tencent.qqpim.discovery;

public interface AdResult {
}
