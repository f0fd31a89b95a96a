/*
 * Receiver for an image load's outcome: a success bitmap, an error drawable, or a placeholder.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageCallback {
    void onSuccess(Bitmap bitmap);
    void onError(Drawable errorDrawable);
    void onPlaceholder(Drawable placeHolderDrawable);
}
