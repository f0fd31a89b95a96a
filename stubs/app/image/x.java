// Stand-in for the shrunk Picasso fork's RequestCreator (app.image.x): g = placeholder, o = resize, n = into(Target, noFade), j = into(ImageView), h = url, i = get (blocking); loaded with Glide.
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class x {
    private final Context context;
    private final Uri uri;
    private Drawable placeholder;
    private int width;
    private int height;

    x(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public x g(Drawable drawable) {
        this.placeholder = drawable;
        return this;
    }

    /** Resize; values of zero or below keep the original size. */
    public x o(int targetWidth, int targetHeight) {
        this.width = targetWidth;
        this.height = targetHeight;
        return this;
    }

    private <T> RequestBuilder<T> shape(RequestBuilder<T> builder) {
        if (placeholder != null) {
            builder = builder.placeholder(placeholder);
        }
        if (width > 0 && height > 0) {
            builder = builder.override(width, height);
        }
        return builder;
    }

    public void n(final b0 target, boolean noFade) {
        shape(Glide.with(context).asBitmap().load(uri)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholderDrawable) {
                target.c(placeholderDrawable);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                target.a(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                target.b(errorDrawable);
            }

            @Override
            public void onLoadCleared(Drawable placeholderDrawable) {
            }
        });
    }

    /** into(imageView); returns the request's url. */
    public String j(ImageView imageView) {
        shape(Glide.with(imageView).load(uri)).into(imageView);
        return h();
    }

    public String h() {
        return uri == null ? null : uri.toString();
    }

    /** Loads the bitmap on the calling (background) thread; null when it fails. */
    public Bitmap i() {
        try {
            RequestBuilder<Bitmap> builder = shape(Glide.with(context).asBitmap().load(uri));
            return (width > 0 && height > 0 ? builder.submit(width, height) : builder.submit()).get();
        } catch (Exception e) {
            return null;
        }
    }
}
