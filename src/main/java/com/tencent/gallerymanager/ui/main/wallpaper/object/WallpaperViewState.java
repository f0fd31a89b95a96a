/*
 * Holds the per-item UI state of one wallpaper: load status, bitmap, selection and edit flags, and
 * copies of its base and overlay matrices.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.object;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class WallpaperViewState {
    public WallpaperDBItem item;
    public boolean isLoaded = false;
    public Bitmap bitmap = null;
    public boolean isChecked = false;
    public boolean edited = false;
    public int loadState = 0;
    public long timestamp;
    public Matrix baseMatrix;
    public Matrix overlayMatrix;

    /**
     * Stores copies so later changes to the caller's matrices do not alter this state; a null
     * argument keeps the old value instead of clearing it.
     */
    public void setMatrices(Matrix baseMatrix, Matrix overlayMatrix) {
        if (baseMatrix != null)
            this.baseMatrix = new Matrix(baseMatrix);
        if (overlayMatrix != null)
            this.overlayMatrix = new Matrix(overlayMatrix);
    }


}
