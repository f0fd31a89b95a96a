// Stand-in for the shrunk Picasso fork (app.image.t = Picasso, t.a = Picasso.Builder): requests are loaded with Glide.
package app.image;

import android.content.Context;
import android.net.Uri;

public class t {
    final Context context;

    t(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** load(uri): a new request for this uri. */
    public x h(Uri uri) {
        return new x(context, uri);
    }

    /** Builder: a(context) then a() builds the instance. */
    public static class a {
        private final Context context;

        public a(Context context) {
            this.context = context;
        }

        public t a() {
            return new t(context);
        }
    }

    /** Told about a request's outcome; the fork's actions carry it. */
    public interface RequestCallback {
    }
}
