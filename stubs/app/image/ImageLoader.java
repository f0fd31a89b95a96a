// Stand-in for the shrunk Picasso fork's request handler base (app.image.ImageLoader): loads one request's bitmap; decodes files and resources down to the request's size.
package app.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

abstract class ImageLoader {
    final ImageAction action;

    ImageLoader(ImageAction action) {
        this.action = action;
    }

    abstract Bitmap load(Request request) throws Exception;

    boolean isCacheHit() {
        return false;
    }

    /** Null when there is no file at the path. */
    Bitmap decodeFile(String path, Request request) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, request);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    Bitmap decodeResource(Resources resources, int id, Request request) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, id, options);
        options.inSampleSize = sampleSize(options, request);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, id, options);
    }

    private static int sampleSize(BitmapFactory.Options bounds, Request request) {
        int sample = 1;
        if (request.hasSize() && bounds.outWidth > 0 && bounds.outHeight > 0) {
            while (bounds.outWidth / (sample * 2) >= request.width && bounds.outHeight / (sample * 2) >= request.height) {
                sample *= 2;
            }
        }
        return sample;
    }
}
