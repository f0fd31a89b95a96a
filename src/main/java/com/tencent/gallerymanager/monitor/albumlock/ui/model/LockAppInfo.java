/*
 * Serializable record of one app: name, package name, lock and selection flags, and its icon kept
 * as PNG bytes instead of a Drawable, which keeps every field serializable. Both constructors turn
 * any Drawable into a bitmap and compress it through getBytes, and getIcon decodes a new drawable
 * from those bytes on each call. Both constructors share the same icon logic; the second also sets
 * isSelected.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import common.foundation.platform.app.base.context.AppContextHolder;

public class LockAppInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String packageName;
    /**
     * PNG bytes from getBytes, set only in the constructors.
     */
    private byte[] icon;
    public boolean isLock = false;
    public boolean isSelected = false;

    public LockAppInfo(Drawable icon, String name, String packageName, boolean isLock) {
        // A bitmap drawable gives its bitmap at its own size; any other drawable is drawn into a
        // 25dp square ARGB_8888 bitmap.
        if (icon instanceof BitmapDrawable) {
            this.icon = getBytes(((BitmapDrawable) icon).getBitmap());
        } else {
            try {
                Bitmap bitmap = Bitmap.createBitmap(GalleryActionUtils.dpToPxNoActivity(25.0F), GalleryActionUtils.dpToPxNoActivity(25.0F), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Bounds cover the whole canvas so the drawable is scaled to fill the 25dp square.
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
                this.icon = getBytes(bitmap);
            } catch (Throwable e) {
                this.icon = getBytes(((BitmapDrawable) AppContextHolder.getResources().getDrawable(android.R.drawable.sym_def_app_icon)).getBitmap());
            }
        }
        this.name = name;
        this.packageName = packageName;
        this.isLock = isLock;
    }

    /**
     * Same icon handling as the constructor above, plus the initial selection flag.
     */
    public LockAppInfo(Drawable icon, String name, String packageName, boolean isLock, boolean isSelected) {
        if (icon instanceof BitmapDrawable) {
            this.icon = getBytes(((BitmapDrawable) icon).getBitmap());
        } else {
            try {
                Bitmap bitmap = Bitmap.createBitmap(GalleryActionUtils.dpToPxNoActivity(25.0F), GalleryActionUtils.dpToPxNoActivity(25.0F), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
                this.icon = getBytes(bitmap);
            } catch (Throwable e) {
                this.icon = getBytes(((BitmapDrawable) AppContextHolder.getResources().getDrawable(android.R.drawable.sym_def_app_icon)).getBitmap());
            }
        }
        this.name = name;
        this.packageName = packageName;
        this.isLock = isLock;
        this.isSelected = isSelected;
    }

    public Drawable getIcon() {
        // Each call decodes a fresh bitmap, so callers get a new drawable every time.
        return new BitmapDrawable(BitmapFactory.decodeByteArray(this.icon, 0, this.icon.length));
    }

    private static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 is ignored and no detail is lost.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
        return baos.toByteArray();
    }
}
