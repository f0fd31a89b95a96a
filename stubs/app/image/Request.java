// Stand-in for the shrunk Picasso fork's Request (app.image.Request): the uri to load and the target size (0 = none).
package app.image;

import android.net.Uri;

final class Request {
    final Uri uri;
    final int width;
    final int height;

    Request(Uri uri, int width, int height) {
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    boolean hasSize() {
        return width != 0 || height != 0;
    }
}
