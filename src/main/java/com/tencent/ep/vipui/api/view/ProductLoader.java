/*
 * Single-method contract for starting a product load with VIP type, count, index, page number,
 * target config and presenter.
 */
package com.tencent.ep.vipui.api.view;

import app.privilege.manager.PrivilegePresenter;
import app.product.ProductInfo;

public interface ProductLoader {
    void loadProducts(ProductInfo productInfo, int vipType, int count, int index,
            ProductConfig config, PrivilegePresenter listener, int pageNum);
}
