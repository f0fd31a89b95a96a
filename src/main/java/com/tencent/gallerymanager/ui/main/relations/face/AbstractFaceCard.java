/*
 * Base for the face cards: holds the background image view that each subclass constructor looks
 * up, and maps a FaceCardColor to one of five background drawables.
 */
package com.tencent.gallerymanager.ui.main.relations.face;

import android.widget.ImageView;

import com.tencent.gallerymanager.R;

public abstract class AbstractFaceCard {
    protected ImageView background;

    /**
     * Does nothing until a subclass has assigned background; a null color, or any color not
     * matched above, leaves the current background unchanged.
     */
    public void setCardColor(FaceCardFactory.FaceCardColor color) {
        if (null != background) {
            if (color == FaceCardFactory.FaceCardColor.blue) {
                background.setBackgroundResource(R.mipmap.bg_face_blue);
            } else if (color == FaceCardFactory.FaceCardColor.red) {
                background.setBackgroundResource(R.mipmap.bg_face_red);
            } else if (color == FaceCardFactory.FaceCardColor.yellow) {
                background.setBackgroundResource(R.mipmap.bg_face_yellow);
            } else if (color == FaceCardFactory.FaceCardColor.white) {
                background.setBackgroundResource(R.mipmap.bg_face_white);
            } else if (color == FaceCardFactory.FaceCardColor.purple) {
                background.setBackgroundResource(R.mipmap.bg_face_purple);
            }
        }
    }
}
