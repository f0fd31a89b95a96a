/*
 * Builds one face card for a layout type and color and keeps it for later getCard calls; each card
 * constructor reveals its own content section inside the given root view and applies the color.
 */
package com.tencent.gallerymanager.ui.main.relations.face;

import android.view.View;

public class FaceCardFactory {

    public enum FaceCardType {
        pie_char,
        three_head,
        two_head,
        five_head
    }

    public enum FaceCardColor {
        white,
        blue,
        yellow,
        red,
        purple
    }

    private AbstractFaceCard card;

    public AbstractFaceCard getCard() {
        return card;
    }

    /**
     * A null type matches no branch and keeps the previously created card, which is still null
     * before the first build.
     */
    public void createCard(View mRootView, FaceCardType type,
                            FaceCardColor color) {

        if (type == FaceCardType.five_head) {
            card = new FiveHeadCard(mRootView, color);
        } else if (type == FaceCardType.two_head) {
            card = new TwoHeadCard(mRootView, color);
        } else if (type == FaceCardType.three_head) {
            card = new ThreeHeadCard(mRootView, color);
        } else if (type == FaceCardType.pie_char) {
            card = new PieChartCard(mRootView, color);
        }
    }
}
