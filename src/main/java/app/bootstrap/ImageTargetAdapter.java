/*
 * Relays b0 events to an ImageCallback: a sends the bitmap to onSuccess, b sends the drawable to
 * onError, and c sends it to onPlaceholder.
 */
package app.bootstrap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.image.ImageCallback;
import app.image.b0;
import kotlin.jvm.internal.Intrinsics;

public final class ImageTargetAdapter implements b0 {
    /**
     * May be null. Each method still rejects a null argument first, and then skips the call.
     */
    final ImageCallback callback;

    @Override
    public void a(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        if (this.callback != null) {
            this.callback.onSuccess(bitmap);
        }
    }

    @Override
    public void b(Drawable drawable) {
        Intrinsics.checkNotNullParameter(drawable, "drawable");
        if (this.callback != null) {
            this.callback.onError(drawable);
        }
    }

    @Override
    public void c(Drawable drawable) {
        Intrinsics.checkNotNullParameter(drawable, "drawable");
        if (this.callback != null) {
            this.callback.onPlaceholder(drawable);
        }
    }

    ImageTargetAdapter(ImageCallback callback) {
        this.callback = callback;
    }
}
