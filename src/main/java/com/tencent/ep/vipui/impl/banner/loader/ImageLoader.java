package com.tencent.ep.vipui.impl.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Builds and fills the view of one banner page from its image model.
 */
public interface ImageLoader {
    /** May return null; the banner then uses a plain ImageView. */
    View createImageView(Context context, Object model);

    void displayImage(Context context, Object model, View view);
}
