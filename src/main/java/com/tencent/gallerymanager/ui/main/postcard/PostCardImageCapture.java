package com.tencent.gallerymanager.ui.main.postcard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.gallerymanager.util.ImageUtils;

import java.io.File;

/**
 * Draws the postcard view into a JPEG in the app's cache folder, for sharing.
 */
public class PostCardImageCapture {

    /**
     * Null when the view has no size yet or the file could not be written.
     */
    public static File captureToFile(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(view.getContext().getCacheDir(), "post_card_share.jpg");
        boolean saved = ImageUtils.saveBitmap(bitmap, file.getAbsolutePath());
        bitmap.recycle();
        return saved ? file : null;
    }
}
