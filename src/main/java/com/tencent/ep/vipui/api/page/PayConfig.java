/*
 * Holds the payment side of the VIP center setup: three PrivilegePresenter products (primary,
 * secondary, extra) and three ProductConfig groups. VIPCenterPage hands the whole object to each
 * ProductSelectDialog it opens. The products start null, while each group starts as its own empty
 * ProductConfig, so the group getters return an object to fill in even if no setter ran.
 */
package com.tencent.ep.vipui.api.page;

import app.privilege.manager.PrivilegePresenter;
import com.tencent.ep.vipui.api.view.ProductConfig;

/**
 * VIP中心页面配置类 支付配置
 */
public class PayConfig {

    private PrivilegePresenter primaryProduct;
    private PrivilegePresenter secondaryProduct;
    private PrivilegePresenter extraProduct;
    /**
     * Each group is created eagerly; a setter swaps in a new instance, so a reference fetched
     * earlier through the getter no longer belongs to this config.
     */
    private ProductConfig firstGroup  = new ProductConfig();
    private ProductConfig secondGroup = new ProductConfig();
    private ProductConfig thirdGroup  = new ProductConfig();

    public  PrivilegePresenter getPrimaryProduct() {
        return primaryProduct;
    }

    public  PrivilegePresenter getSecondaryProduct() {
        return secondaryProduct;
    }

    public ProductConfig getSecondGroup() {
        return secondGroup;
    }

    public ProductConfig getFirstGroup() {
        return firstGroup;
    }

    public  PrivilegePresenter getExtraProduct() {
        return extraProduct;
    }

    public ProductConfig getThirdGroup() {
        return thirdGroup;
    }

    public void setExtraProduct(PrivilegePresenter extraProduct) {
        this.extraProduct = extraProduct;
    }

    public void setThirdGroup(ProductConfig thirdGroup) {
        this.thirdGroup = thirdGroup;
    }

    public void setPrimaryProduct(PrivilegePresenter primaryProduct) {
        this.primaryProduct = primaryProduct;
    }

    public void setSecondaryProduct(PrivilegePresenter secondaryProduct) {
        this.secondaryProduct = secondaryProduct;
    }

    public void setSecondGroup(ProductConfig secondGroup) {
        this.secondGroup = secondGroup;
    }

    public void setFirstGroup(ProductConfig firstGroup) {
        this.firstGroup = firstGroup;
    }
}
