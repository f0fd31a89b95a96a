/*
 * Plain data for one pager tab: its heading texts and flags, plus the product items the page views
 * render.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import com.tencent.ep.vipui.api.view.ProductItem;

public class VipCenterTabModel {
    public boolean isSecondary;
    public String title;
    public int level;
    public String subtitle;
    public boolean loaded = false;
    public int order;
    public ProductItem primaryItem;
    public ProductItem secondaryItem;
}
