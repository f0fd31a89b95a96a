/*
 * Produces a bitmap icon for an installed app named by a request URI of the form "app_icon:" plus
 * a package name. load tries sources in a fixed order: a cached icon file, then the app's icon
 * resource when IconUtils reports no package icon API, then the PackageManager's application icon,
 * then the host app's default icon. Any non-null result is written back to the cache. The cacheHit
 * field records which branch produced it, for isCacheHit.
 */
package app.image;

import common.foundation.platform.app.base.context.AppContextHolder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

class AppIconLoader extends ImageLoader {
    /**
     * Set on every call to load: true for a cache read, the resource-icon path and the default
     * icon, false when the PackageManager icon was used.
     */
    boolean cacheHit;

    AppIconLoader(ImageAction action) {
        super(action);
    }


    @Override
    Bitmap load(Request request) throws PackageManager.NameNotFoundException {
        //从缓存中加载
        Bitmap bitmap = loadFromCache(request);
        if (bitmap != null) {
            cacheHit = true;
            return bitmap;
        }

        if (!IconUtils.hasPackageIconApi()) {
            cacheHit = true;
            bitmap = loadFromResourceIcon(request);
        }

        if (bitmap == null) {
            cacheHit = false;
            bitmap = loadFromPackageIcon(request);
        }

        if (bitmap == null) {
            cacheHit = true;
            Context context = AppContextHolder.context;
            int drawableId = IconUtils.getDefaultIconRes(context);
            Resources resources = context.getResources();
            bitmap = decodeResource(resources, drawableId, request);
        }

        // The default icon is cached too, under the same URI-derived key a real icon would use.
        if (bitmap != null) {
            saveToCache(request, bitmap);
        }
        return bitmap;
    }

    private Bitmap loadFromPackageIcon(Request request) throws PackageManager.NameNotFoundException {
        Context context = AppContextHolder.context;
        String packageName = request.uri.toString();
        String prefix = "app_icon:";
        packageName = packageName.replace(prefix, "");
        PackageManager packageManager = context.getPackageManager();

        Drawable iconDrawable = packageManager.getApplicationIcon(packageName);
        // A BitmapDrawable's own bitmap is returned at its own size, regardless of the request's
        // width and height; other drawables are rendered at their intrinsic size.
        if (iconDrawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) iconDrawable).getBitmap();
        } else {
            return drawableToBitmap(iconDrawable);
        }
    }

    private Bitmap loadFromResourceIcon(Request request) throws PackageManager.NameNotFoundException {
        Context context = AppContextHolder.context;
        String packageName = request.uri.toString();
        String prefix = "app_icon:";
        packageName = packageName.replace(prefix, "");
        PackageManager packageManager = context.getPackageManager();
        // An ApplicationInfo icon id of 0 means the app declares no icon, so returning null lets
        // load move on to the PackageManager icon.
        int resourceId = packageManager.getApplicationInfo(packageName, 0).icon;
        if (resourceId != 0) {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            return decodeResource(resources, resourceId, request);

        }
        return null;
    }

    void saveToCache(Request request, Bitmap bitmap) {
        Context ctx = AppContextHolder.context;

        String uri = request.uri.toString();
        String cachePath = IconUtils.getIconPath(ctx, uri);
        IconUtils.saveBitmap(bitmap, cachePath);
    }

    /* 从缓存中加载 */
    Bitmap loadFromCache(Request request) {
        Context ctx = AppContextHolder.context;

        String apkPath = request.uri.toString();
        String prefix = "app_icon:";
        String path = apkPath.replace(prefix, "");
        // The key is the full URI, matching saveToCache.
        String cachePath = IconUtils.getIconPath(ctx, apkPath);
        File icon = new File(cachePath);

        long iconLastModified = icon.lastModified();
        long app_icon_last_modified = IconUtils.getIconLastModified(ctx, path);
        long now = System.currentTimeMillis();
        // The cached file is deleted and null returned when the icon time from IconUtils is later
        // than the file's and the clock is past both. A missing file counts as time 0.
        if (app_icon_last_modified > iconLastModified) {
            if (now > app_icon_last_modified && now > iconLastModified) {
                icon.delete();
                return null;
            }
        }

        return decodeFile(cachePath, request);
    }
    private Bitmap drawableToBitmap(Drawable iconDrawable){
        if(iconDrawable == null){
            return null;
        }
        // The bitmap and the drawable's bounds both take the intrinsic size, so the whole drawable
        // is drawn once to fill it.
        Bitmap bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        iconDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Reports the branch recorded by the last load call; false before any call.
     */
    @Override
    boolean isCacheHit() {
        return cacheHit;
    }

}
