/*
 * Offers a fluent ImageLoader over an x request. loadUri leaves this instance untouched and
 * returns a new adapter holding the x made for the uri, and the other calls configure or run that
 * x. An adapter from the one-argument constructor has no x. On it, placeholder and resize just
 * return it, fetchBitmap and intoImageView do nothing, and getUrl and get return null. Call
 * loadUri first and chain on what it returns.
 */
package app.bootstrap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import app.image.ImageCallback;
import app.sdk.core.common.service.contract.image.ImageLoader;
import app.image.t;
import app.image.x;
import kotlin.jvm.internal.Intrinsics;

public final class ImageLoaderAdapter implements ImageLoader {
    private Context context;
    /**
     * Stays null unless set by the two-argument constructor, which is why each method checks it
     * first.
     */
    private x requestCreator;

    public ImageLoaderAdapter(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public ImageLoader loadUri(final Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // A new t is built from the context on every loadUri call rather than kept in a field.
        t picasso = new t.a(this.context).a();
        x requestCreator = picasso.h(uri);
        Intrinsics.checkNotNullExpressionValue(requestCreator, "Builder(mContext).build().load(uri)");
        return new ImageLoaderAdapter(context, requestCreator);

    }

    @Override
    public ImageLoader placeholder(final Drawable drawable) {
        Intrinsics.checkNotNullParameter(drawable, "drawable");
        x creator = this.requestCreator;
        if (creator != null) {
            creator.g(drawable);
        }

        return this;
    }

    @Override
    public ImageLoader resize(int targetWidth, int targetHeight) {
        x creator = this.requestCreator;
        if (creator != null) {
            creator.o(targetWidth, targetHeight);
        }

        return this;
    }

    @Override
    public void fetchBitmap(ImageCallback callback, boolean noFade) {
        x creator = this.requestCreator;
        if (creator != null) {
            // The callback reaches the x wrapped in an ImageTargetAdapter, which accepts a null
            // callback.
            creator.n(new ImageTargetAdapter(callback), noFade);
        }

    }

    @Override
    public String intoImageView(final ImageView imageView) {
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        String url = null;
        x creator = this.requestCreator;
        if (creator != null) {
            url = creator.j(imageView);
        }
        return url;
    }

    @Override
    public String getUrl() {
        String url = null;
        x creator = this.requestCreator;
        if (creator != null) {
            url = creator.h();
        }

        return url;
    }


    @Override
    public Bitmap get() {
        Bitmap bitmap = null;
        x creator = this.requestCreator;
        if (creator != null) {
            bitmap = creator.i();
        }

        return bitmap;
    }

    /**
     * Used by loadUri; both arguments are checked non-null.
     */
    public ImageLoaderAdapter(final Context context, x requestCreator) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(requestCreator, "requestCreator");
        this.requestCreator = requestCreator;
        this.context = context;
    }
}
