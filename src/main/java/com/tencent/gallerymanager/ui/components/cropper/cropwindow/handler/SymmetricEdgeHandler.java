package com.tencent.gallerymanager.ui.components.cropper.cropwindow.handler;

import android.graphics.Rect;

import com.tencent.gallerymanager.ui.components.cropper.cropwindow.edge.CropEdge;
import com.tencent.gallerymanager.ui.components.cropper.util.CropMath;

/**
 * A cropping handler controlled by one edge that keeps the top and bottom edges symmetric.
 */
class SymmetricEdgeHandler extends EdgeHandler {

    /**
     * Edge moved by this handler.
     */
    private CropEdge cropEdge;

    SymmetricEdgeHandler(CropEdge cropEdge) {
        // No horizontal edge is given to the base handler; this handler moves only its one edge,
        // then sets TOP and BOTTOM itself.
        super(null, cropEdge);
        this.cropEdge = cropEdge;
    }

    /**
     * Moves this handler's edge, then moves the top and bottom edges by the same amount in
     * opposite directions so the height fits the width and the target aspect ratio.
     */
    @Override
    void adjustVerticalEdges(float x, float y, float targetAspectRatio, Rect imageRect, float
            snapMargin) {
        cropEdge.adjustCoordinate(x, y, imageRect, snapMargin, targetAspectRatio);
        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        float actualHeight = CropMath.normalizedPosition(left, right, targetAspectRatio);
        float currentHeight = bottom - top;
        // Half of the height change goes to each side. For example, a target of 200 and a current
        // height of 160 give 20: TOP moves up 20 and BOTTOM moves down 20. A negative value
        // shrinks the height the same way.
        float newHeight = (actualHeight - currentHeight) / 2.0f;
        // grow or shrink top and bottom equally
        CropEdge.TOP.setCoordinate(top - newHeight);
        CropEdge.BOTTOM.setCoordinate(bottom + newHeight);
        if (CropEdge.TOP.isOutsideMargin(imageRect, snapMargin) && !cropEdge
                .isNewRectangleOutOfBounds(CropEdge.TOP, imageRect, targetAspectRatio)) {
            // TOP was snapped to the image, so BOTTOM is moved by the same amount for symmetry.
            CropEdge.BOTTOM.offset(-CropEdge.TOP.snapToRect(imageRect));
            // Snapping changed the height, so the aspect ratio is applied to this handler's edge
            // again.
            cropEdge.adjustCoordinate(targetAspectRatio);
        }
        // This check runs after the TOP one, so both edges can snap in the same call.
        if (CropEdge.BOTTOM.isOutsideMargin(imageRect, snapMargin) && !cropEdge
                .isNewRectangleOutOfBounds(CropEdge.BOTTOM, imageRect, targetAspectRatio)) {
            // BOTTOM was snapped to the image, so TOP is moved by the same amount for symmetry.
            CropEdge.TOP.offset(-CropEdge.BOTTOM.snapToRect(imageRect));
            cropEdge.adjustCoordinate(targetAspectRatio);
        }
    }
}
