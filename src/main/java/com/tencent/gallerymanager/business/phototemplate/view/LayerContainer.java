/*
 * Keeps a panel's image layers sorted by z-order and paints them in that order, lowest first, so
 * later layers cover earlier ones.
 */
package com.tencent.gallerymanager.business.phototemplate.view;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.business.phototemplate.base.DrawItem;
import com.tencent.gallerymanager.business.phototemplate.base.PanelOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerContainer extends PanelOperation {
    private List<ImageLayer> layers = new ArrayList<>(1);

    public LayerContainer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void drawOn(@NonNull DrawItem drawItem) {
        // Despite the name, this removes the item from the layer list; an item not in the list
        // leaves the list unchanged, but notifyChanged still runs.
        this.layers.remove(drawItem);
        notifyChanged();
    }

    public void addItem(@NonNull DrawItem drawItem) {
        // The cast means only ImageLayer instances may be added. Re-sorting after each add keeps
        // the draw order valid, and Collections.sort is stable, so equal z-orders keep their
        // insertion order.
        this.layers.add((ImageLayer) drawItem);
        Collections.sort(this.layers, ImageLayer.zOrderComparator);
        notifyChanged();
    }

    public void clearItems() {
        // Unlike release, this does not recycle the layers' bitmaps.
        this.layers.clear();
    }

    public void release() {
        if (this.layers != null) {
            for (ImageLayer layer : this.layers) {
                layer.recycleBitmap();
            }
            this.layers.clear();
            this.layers = null;
        }
    }

    public void draw(Canvas canvas, boolean isSave) {
        int i;
        canvas.save();
        for (i = 0; i < this.layers.size(); i++) {
            ImageLayer imageLayer = this.layers.get(i);
            // Skips null entries, so a gap in the list draws nothing.
            if (imageLayer != null) {
                imageLayer.onDraw(canvas, null);
            }
        }
        canvas.restore();
    }

    public void notifyChanged() {
    }

    public void onAttach() {
    }
}
