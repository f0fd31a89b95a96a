/*
 * Serializable app entry holding a name, a package name, lock and selection flags, and an icon
 * stored as PNG bytes, a form Java serialization can carry. Both constructors turn the Drawable
 * into bytes. A BitmapDrawable's bitmap is compressed directly, and any other drawable is drawn
 * onto a 25 dp square ARGB bitmap. If that drawing throws, the system default app icon is stored
 * instead. getIcon decodes the bytes into a new BitmapDrawable on each call.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.gallerymanager.util.UIUtil;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class AlbumLockApp implements Serializable {

    private static final long serialVersionUID = 1L;

    public AlbumLockApp(Drawable icon, String name, String packageName, boolean isLock) {
        if (icon instanceof BitmapDrawable) {
            this.icon = getBytes(((BitmapDrawable) icon).getBitmap());
        } else {
            try {
                Bitmap bitmap = Bitmap.createBitmap(UIUtil.dp2px(25.0F), UIUtil.dp2px(25.0F), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
                this.icon = getBytes(bitmap);
            } catch (Throwable e) {
                // This fallback also covers a null icon, since the setBounds call on null throws
                // NullPointerException and is caught here.
                this.icon = getBytes(((BitmapDrawable) common.foundation.platform.app.base.context.AppContextHolder.context.getResources().getDrawable(
                        android.R.drawable.sym_def_app_icon)).getBitmap());
            }
        }
        this.name = name;
        this.packageName = packageName;
        this.isLock = isLock;
    }

    /**
     * Same icon conversion as the four-argument constructor, plus the isSelected flag.
     */
    public AlbumLockApp(Drawable icon, String name, String packageName, boolean isLock, boolean isSelected) {
        if (icon instanceof BitmapDrawable) {
            this.icon = getBytes(((BitmapDrawable) icon).getBitmap());
        } else {
            try {
                Bitmap bitmap = Bitmap.createBitmap(UIUtil.dp2px(25.0F), UIUtil.dp2px(25.0F), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
                this.icon = getBytes(bitmap);
            } catch (Throwable e) {
                this.icon = getBytes(((BitmapDrawable) common.foundation.platform.app.base.context.AppContextHolder.context.getResources().getDrawable(
                        android.R.drawable.sym_def_app_icon)).getBitmap());
            }
        }
        this.name = name;
        this.packageName = packageName;
        this.isLock = isLock;
        this.isSelected = isSelected;
    }

    private static byte[] getBytes(Bitmap im) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored.
        im.compress(Bitmap.CompressFormat.PNG, 0, baos);
        return baos.toByteArray();
    }

    public Drawable getIcon() {
        return new BitmapDrawable(BitmapFactory
                .decodeByteArray(icon, 0, icon.length));
    }

    public String name; // 应用名称
    public String packageName; // 应用包名
    /**
     * Reachable only through getIcon, which decodes it again on every call.
     */
    private byte[] icon; // 应用图标
    public boolean isLock = false; // 应用是否已加锁
    public boolean isSelected = false; // 是否已经被添选择
}
