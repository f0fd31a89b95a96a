// Stand-in for the discovery ad SDK's load callbacks (com.tencent.qqpim.discovery.AdSlotListener): callers override the
// AdResult or the BaseAdSlot form; the BaseAdSlot forms hand on to the AdResult ones.
package com.tencent.qqpim.discovery;

public abstract class AdSlotListener {
    public void onAdLoaded(AdResult result) {
    }

    public void onAdLoaded(BaseAdSlot slot) {
        onAdLoaded((AdResult) slot);
    }

    public void onAdShow(AdDisplayModel model) {
    }

    public void onAdClicked(AdDisplayModel model) {
    }

    public void onAdClose(AdDisplayModel model) {
    }

    public void onError(AdResult result, int errorCode) {
    }

    public void onError(BaseAdSlot slot, int errorCode) {
        onError((AdResult) slot, errorCode);
    }

    public static class ErrorCode {
        public static final int NO_AD = 1000;

        public static String getMessage(int errorCode) {
            return errorCode == NO_AD ? "no ad" : "ad error " + errorCode;
        }
    }
}
