/*
 * Represents a photo slot built from a BorderPart. The part's position becomes the pivot and an
 * initial translation, and its index becomes a z-order that zOrderComparator uses to stack layers.
 * Its size becomes the clip rectangle into which the bitmap's bounds region is scaled when drawn.
 */
package com.tencent.gallerymanager.business.phototemplate.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.business.phototemplate.base.DrawItem;
import com.tencent.gallerymanager.business.phototemplate.model.BorderPart;

import java.util.Comparator;
import java.util.Objects;

public class ImageLayer extends DrawItem {
    /**
     * Sorts in ascending zOrder, so lower values come first and LayerContainer paints them
     * underneath the others.
     */
    public static Comparator<ImageLayer> zOrderComparator = new Comparator<ImageLayer>() {
        @Override
        public int compare(ImageLayer imageLayer, ImageLayer imageLayer2) {
            if (imageLayer.zOrder > imageLayer2.zOrder) {
                return 1;
            }
            return imageLayer.zOrder < imageLayer2.zOrder ? -1 : 0;
        }
    };
    private int zOrder;

    public ImageLayer(@NonNull BorderPart parInfo) {
        Objects.requireNonNull(parInfo, "parInfo can not null!!!");
        this.pivotX = parInfo.x;
        this.pivotY = parInfo.y;
        this.zOrder = parInfo.index;
        // Clip bounds start at the origin because the translation in the matrix supplies the
        // position.
        this.clipBounds.set(0, 0, parInfo.width, parInfo.height);
        getMatrix().postTranslate(this.pivotX, this.pivotY);
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.concat(getMatrix());
        if (this.bitmap != null) {
            // Maps the bounds source rectangle onto clipBounds, so a bitmap of any size is
            // stretched to width by height; this is skipped while no bitmap is set.
            canvas.drawBitmap(this.bitmap, this.bounds, this.clipBounds, null);
        }
        canvas.restore();
    }

    @Override
    public int getWidth2() {
        return this.clipBounds.width();
    }

    @Override
    public int getHeight2() {
        return this.clipBounds.height();
    }

    @Override
    public Matrix getMatrix() {
        return this.matrix;
    }

    public void recycleBitmap() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            // Clearing the field lets onDraw skip this layer afterwards, and a repeated call does
            // nothing.
            this.bitmap = null;
        }
    }
}
