// Stand-in for the Doraemon animation SDK's image asset (uilib.doraemon.DoraemonImageAsset), over Lottie's.
package uilib.doraemon;

import com.airbnb.lottie.LottieImageAsset;

public class DoraemonImageAsset {
    private final LottieImageAsset asset;

    public DoraemonImageAsset(LottieImageAsset asset) {
        this.asset = asset;
    }

    public String getFileName() {
        return asset.getFileName();
    }

    public int getWidth() {
        return asset.getWidth();
    }

    public int getHeight() {
        return asset.getHeight();
    }
}
