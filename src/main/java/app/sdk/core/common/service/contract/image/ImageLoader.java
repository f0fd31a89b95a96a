package app.sdk.core.common.service.contract.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import app.image.ImageCallback;

/**
 * The image service registered in ServiceManager (app.bootstrap.ModuleInitializer registers
 * ImageLoaderAdapter): loadUri starts a request and returns a loader holding it; placeholder and
 * resize change that request; the three terminal calls load it into a view, a callback or a bitmap.
 */
public interface ImageLoader {
    ImageLoader loadUri(Uri uri);

    ImageLoader placeholder(Drawable drawable);

    ImageLoader resize(int targetWidth, int targetHeight);

    void fetchBitmap(ImageCallback callback, boolean noFade);

    String intoImageView(ImageView imageView);

    String getUrl();

    Bitmap get();
}
