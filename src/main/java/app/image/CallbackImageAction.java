/*
 * Delivers an image action's outcome to an ImageCallback: a loaded bitmap goes to onSuccess, and a
 * failure sends the action's placeholder to onError.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

final class CallbackImageAction extends ImageAction<ImageCallback> {

    CallbackImageAction(t engine, ImageCallback target, boolean noFade, Request request, boolean retryable, long timestamp, boolean errorFadeAnim, Drawable placeholder, String cacheKey) {
        super(engine, target, noFade, request, retryable, timestamp, errorFadeAnim, placeholder, cacheKey);
    }

    @Override
    void complete(Bitmap bitmap) {
        // The callback is held weakly, so once it has been collected the result is dropped
        // silently.
        ImageCallback callback = getTarget();
        if (callback != null) {
            callback.onSuccess(bitmap);
        }
    }

    @Override
    void error() {
        ImageCallback callback = getTarget();
        if (callback != null) {
            callback.onError(placeholder);
        }
    }

}
