package com.tencent.ep.vipui.api.view;

import android.graphics.Bitmap;

/**
 * Account header card of a VIP center tab (MyHeaderCardView, VipHeadView). The tab creates it,
 * hands it the account to show, and reads its design size to lay out the card pager.
 */
public interface HeaderCard {

    void setAccountInfo(AccountInfo accountInfo);

    /** Design size of the card; null keeps the tab's default 960:473 card. */
    Size getHeaderCardSize();

    void setNickname(String nickname);

    void setFaceBitmap(Bitmap faceBitmap);

    /**
     * Side margin of the card and the design width and height whose ratio gives the card height.
     */
    class Size {
        public int margin;
        public int designWidth;
        public int designHeight;

        public Size(int margin, int designWidth, int designHeight) {
            this.margin = margin;
            this.designWidth = designWidth;
            this.designHeight = designHeight;
        }
    }
}
