// Stand-in for the ad SDK's ad event listener (imported as com.tencent.ad.common.SensorType): told when an ad is closed.
package com.tencent.ad.common;

import android.view.View;

public interface SensorType {
    void onClose(View view);

    /** Same event under the name some ad views call. */
    default void onAdClose(View view) {
        onClose(view);
    }
}
