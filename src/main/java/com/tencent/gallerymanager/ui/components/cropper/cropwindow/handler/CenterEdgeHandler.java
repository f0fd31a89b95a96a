package com.tencent.gallerymanager.ui.components.cropper.cropwindow.handler;

import android.graphics.Rect;

import com.tencent.gallerymanager.ui.components.cropper.cropwindow.edge.CropEdge;

/**
 * Handle in the middle: moves the whole window, kept inside the image.
 */
class CenterEdgeHandler extends EdgeHandler {

    CenterEdgeHandler() {
        super(null, null);
    }

    @Override
    void updateCropWindow(float x, float y, Rect imageRect, float snapMargin) {
        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        float dx = x - (left + right) / 2;
        float dy = y - (top + bottom) / 2;
        CropEdge.LEFT.offset(dx);
        CropEdge.TOP.offset(dy);
        CropEdge.RIGHT.offset(dx);
        CropEdge.BOTTOM.offset(dy);
        if (CropEdge.LEFT.isOutsideMargin(imageRect, snapMargin)) {
            CropEdge.RIGHT.offset(CropEdge.LEFT.snapToRect(imageRect));
        } else if (CropEdge.RIGHT.isOutsideMargin(imageRect, snapMargin)) {
            CropEdge.LEFT.offset(CropEdge.RIGHT.snapToRect(imageRect));
        }
        if (CropEdge.TOP.isOutsideMargin(imageRect, snapMargin)) {
            CropEdge.BOTTOM.offset(CropEdge.TOP.snapToRect(imageRect));
        } else if (CropEdge.BOTTOM.isOutsideMargin(imageRect, snapMargin)) {
            CropEdge.TOP.offset(CropEdge.BOTTOM.snapToRect(imageRect));
        }
    }

    @Override
    void adjustVerticalEdges(float x, float y, float targetAspectRatio, Rect imageRect, float snapMargin) {
        updateCropWindow(x, y, imageRect, snapMargin);
    }
}
