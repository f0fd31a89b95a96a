// Stand-in for the shrunk Picasso fork's Target (app.image.b0): a = bitmap loaded, b = failed (error drawable), c = about to load (placeholder).
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface b0 {
    void a(Bitmap bitmap);

    void b(Drawable errorDrawable);

    void c(Drawable placeHolderDrawable);
}
