// Stand-in for the discovery ad SDK's request base (com.tencent.qqpim.discovery.BaseAdSlot).
package com.tencent.qqpim.discovery;

public abstract class BaseAdSlot implements AdResult {
}
