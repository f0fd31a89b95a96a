// Stand-in for the ad SDK's com.tencent.ad.common.helper.Refreshable: an ad view that can refresh itself.
package com.tencent.ad.common.helper;

public interface Refreshable {
    void refresh();
}
