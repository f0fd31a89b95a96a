/*
 * Produces a bitmap icon for an APK file named by a request URI of the form "apk_icon:" plus a
 * file path. load first tries a cached icon file, whose path IconUtils derives from the whole URI
 * string. It then decodes the APK's icon resource, or the app's default icon, and writes any new
 * result back to that same cache path. The cache counts as stale when the APK file is newer than
 * the cached file.
 */
package app.image;

import common.foundation.platform.app.base.context.AppContextHolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

class ApkIconLoader extends ImageLoader {

    ApkIconLoader(ImageAction action){
        super(action);
    }

    /**
     * A cached bitmap is returned as is and not saved again. Only a freshly decoded one is written
     * to the cache, and null comes back when both sources fail.
     */
    @Override
    Bitmap load(Request request) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        //从缓存中加载
        Bitmap bitmap = loadFromCache(request);
        if (bitmap != null) {
            return bitmap;
        }

        bitmap = loadFromResources(request);
        if (bitmap != null) {
            saveToCache(request, bitmap);
        }

        return bitmap;
    }

    /**
     * Staleness check: say the APK was modified at 5000 ms and the cached icon at 3000 ms (an
     * absent icon reports 0), and the clock is past both. The cached file is then deleted and null
     * forces a reload. A missing APK reports 0, so the cache is read as is.
     */
    Bitmap loadFromCache(Request request) {
        Context ctx = AppContextHolder.context;

        String apkPath = request.uri.toString();
        String prefix = "apk_icon:";
        String path = apkPath.replace(prefix, "");
        // The key uses the unstripped URI, as saveToCache does; both must agree or cached icons
        // are never found.
        String cachePath = IconUtils.getIconPath(ctx, apkPath);
        File apk = new File(path);
        File icon = new File(cachePath);

        long apkLastModified = apk.lastModified();
        long iconLastModified = icon.lastModified();
        long now = System.currentTimeMillis();
        if (apkLastModified > iconLastModified) {
            if (now > apkLastModified && now > iconLastModified) {
                icon.delete();
                return null;
            }
        }

        return decodeFile(cachePath, request);
    }

    Bitmap loadFromResources(Request request) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Context context = AppContextHolder.context;

        String prefix = "apk_icon:";
        String path = request.uri.toString();
        path = path.replace(prefix, "");

        // A result of 0 means no icon id was found, so the host app's default icon and its own
        // Resources are used instead of the APK's.
        int drawableId = IconUtils.getIconResId(context, path);
        Resources resources;
        if (drawableId == 0) {
            drawableId = IconUtils.getDefaultIconRes(context);
            resources = context.getResources();
        } else {
            resources = IconUtils.getIconResources(context, path);
        }

        Bitmap bitmap = decodeResource(resources, drawableId, request);
        // When decodeResource yields nothing, the drawable is drawn onto a new ARGB bitmap. The
        // size is the request's width and height when it has one, else the drawable's intrinsic
        // size. Any exception here is printed, and the method returns whatever bitmap was made so
        // far.
        if (bitmap == null) {
            try {
                Drawable drawable = resources.getDrawable(drawableId);
                if (null != drawable) {
                    if (request.hasSize()) {
                        drawable.setBounds(0, 0, request.width, request.height);
                        bitmap = Bitmap.createBitmap(request.width, request.height, Bitmap.Config.ARGB_8888);
                    } else {
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    }

                    Canvas canvas = new Canvas(bitmap);
                    drawable.draw(canvas);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    void saveToCache(Request request, Bitmap bitmap) {
        Context ctx = AppContextHolder.context;

        String apkPath = request.uri.toString();
        String cachePath = IconUtils.getIconPath(ctx, apkPath);
        IconUtils.saveBitmap(bitmap, cachePath);
    }
}
