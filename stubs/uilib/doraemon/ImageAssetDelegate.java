// Stand-in for the Doraemon animation SDK's image callback (uilib.doraemon.ImageAssetDelegate).
package uilib.doraemon;

import android.graphics.Bitmap;

public interface ImageAssetDelegate {
    Bitmap fetchBitmap(DoraemonImageAsset asset);
}
