/*
 * Queries the products for a card type and source on the thread that runs it, and passes the
 * result to the card's product callback. It then posts an UpdateProductsTask through vipHeadView
 * to bind the list to the view.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import app.product.ProductInfo;
import app.product.ProductQuery;

import java.util.List;

class LoadVipProductsTask implements Runnable {
    final VipHeadView vipHeadView;
    final int type;
    final int source;

    LoadVipProductsTask(VipHeadView vipHeadView, int cardType, int originType) {
        this.vipHeadView = vipHeadView;
        type = cardType;
        source = originType;
    }

    @Override
    public void run() {
        List<ProductInfo> products = ProductQuery.queryProducts(type, source);

        // The callback receives the raw query result before binding, even when the list is null or
        // empty.
        vipHeadView.cardData.callbacks.productCallback().onLoaded(products);

        vipHeadView.post(new UpdateProductsTask(this, products));
    }
}
