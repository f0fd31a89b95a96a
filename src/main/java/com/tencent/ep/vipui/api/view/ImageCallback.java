/*
 * Receives a title string, a bitmap and the selected product item.
 */
package com.tencent.ep.vipui.api.view;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onTitle(String title);

    void onImage(Bitmap imageView);

    void onItemSelected(ProductItem item);
}
