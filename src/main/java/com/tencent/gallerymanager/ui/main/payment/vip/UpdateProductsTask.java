/*
 * Posted by LoadVipProductsTask, it binds the loaded products to that task's head view using its
 * card type. A null or empty list leaves the current binding unchanged.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import java.util.List;

class UpdateProductsTask implements Runnable {
    final LoadVipProductsTask task;
    final List products;

    UpdateProductsTask(LoadVipProductsTask task, List products) {
        this.task = task;
        this.products = products;
    }

    @Override
    public void run() {
        if (products != null && products.size() > 0) {
            task.vipHeadView.bindProducts(task.type, products);
        }
    }
}
