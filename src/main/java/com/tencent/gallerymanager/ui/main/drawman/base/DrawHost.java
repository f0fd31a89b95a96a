/*
 * Lets an element tell its host about added, removed and changed paths, and convert coordinates
 * between screen and image; ArrowElement passes raw touch coordinates through toImageX and
 * toImageY.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

import android.graphics.Rect;

public interface DrawHost {

        void onPathAdded(DrawPath path);

        void onTypeSelected(ShapeType type);

        default void onPathSelected(DrawPath path) {
        }

        void onPathRemoved(DrawPath path);

        /**
         * Multiplies by getScaleRatio, so at ratio 2 an image distance of 10 becomes 20 on screen.
         */
        default float toDisplayDistance(float distance) {
            return distance * getScaleRatio();
        }

        float toDisplayX(float x);

        void removePath(DrawPath path);

        default void onElementChanged(DrawPath path) {
        }

        
        float toDisplayY(float y);
        
        float toImageY(float y);
        
        float toImageX(float x);

        void clearSelection();

		void onEditDone();

		Rect getImageRect();

    float getScaleRatio();
}
