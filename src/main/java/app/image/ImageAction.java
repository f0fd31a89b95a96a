/*
 * Base for one pending image load: it holds the request, cache key, placeholder and flags, plus
 * the target that subclasses notify through complete or error. The target is held through a
 * WeakReference, so a pending action does not keep it alive.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

abstract class ImageAction<T> {

    final t engine;
    final Request request;
    final WeakReference<T> target;

    final boolean noFade;
    final String cacheKey;
    final Drawable placeholder;
    final long timestamp;
    final boolean retryable;

    /**
     * Set once by cancel and never cleared.
     */
    boolean cancelled;
    /**
     * Stays null unless the constructor that takes a callback was used.
     */
    private t.RequestCallback callback;


    ImageAction(t engine, T target, boolean noFade, Request request, boolean retryable, long timestamp, boolean errorFadeAnim, Drawable placeholder, String cacheKey) {
        this.engine = engine;
        this.target = new WeakReference<>(target);
        this.noFade = noFade;
        this.request = request;
        this.retryable = retryable;
        this.timestamp = timestamp;
        this.placeholder = placeholder;
        this.cacheKey = cacheKey;
    }

    ImageAction(t engine, T target, boolean noFade, Request request, boolean retryable, long timestamp, boolean errorFadeAnim, Drawable placeholder, String cacheKey, t.RequestCallback callback) {
        this(engine, target, noFade, request, retryable, timestamp, errorFadeAnim, placeholder, cacheKey);
        this.callback = callback;
    }

    abstract void complete(Bitmap bitmap);

    abstract void error();

    void cancel() {
        cancelled = true;
    }

    String getCacheKey() {
        return cacheKey;
    }

    Request getRequest() {
        return request;
    }

    /**
     * Returns null once the target has been garbage-collected, so subclasses must check before
     * notifying it.
     */
    T getTarget() {
        return target == null ? null : target.get();
    }

    boolean isCancelled() {
        return cancelled;
    }

    public t.RequestCallback getCallback() {
        return callback;
    }

}
