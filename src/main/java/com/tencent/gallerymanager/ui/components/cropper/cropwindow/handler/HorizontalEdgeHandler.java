package com.tencent.gallerymanager.ui.components.cropper.cropwindow.handler;

import android.graphics.Rect;

import com.tencent.gallerymanager.ui.components.cropper.cropwindow.edge.CropEdge;
import com.tencent.gallerymanager.ui.components.cropper.util.CropMath;

/**
 * Handle on the top or bottom edge; with a fixed aspect ratio the left and right edges move
 * symmetrically to match.
 */
class HorizontalEdgeHandler extends EdgeHandler {
    private final CropEdge cropEdge;

    HorizontalEdgeHandler(CropEdge cropEdge) {
        super(cropEdge, null);
        this.cropEdge = cropEdge;
    }

    @Override
    void adjustVerticalEdges(float x, float y, float targetAspectRatio, Rect imageRect, float snapMargin) {
        cropEdge.adjustCoordinate(x, y, imageRect, snapMargin, targetAspectRatio);
        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        float targetWidth = CropMath.spanOf(top, bottom, targetAspectRatio);
        float half = (targetWidth - (right - left)) / 2.0f;
        CropEdge.LEFT.setCoordinate(left - half);
        CropEdge.RIGHT.setCoordinate(right + half);
        if (CropEdge.LEFT.isOutsideMargin(imageRect, snapMargin)
                && !cropEdge.isNewRectangleOutOfBounds(CropEdge.LEFT, imageRect, targetAspectRatio)) {
            CropEdge.RIGHT.offset(-CropEdge.LEFT.snapToRect(imageRect));
            cropEdge.adjustCoordinate(targetAspectRatio);
        }
        if (CropEdge.RIGHT.isOutsideMargin(imageRect, snapMargin)
                && !cropEdge.isNewRectangleOutOfBounds(CropEdge.RIGHT, imageRect, targetAspectRatio)) {
            CropEdge.LEFT.offset(-CropEdge.RIGHT.snapToRect(imageRect));
            cropEdge.adjustCoordinate(targetAspectRatio);
        }
    }
}
