/*
 * Public-field record for one selectable product entry, with no behaviour and only Java's default
 * values: it links the product's ProductConfig with display text, icon, flags, click handlers,
 * page config, the pay presenter and a timestamp.
 */
package com.tencent.ep.vipui.api.view;

import android.view.View;

import app.privilege.manager.PrivilegePresenter;
import com.tencent.ep.vipui.api.page.ItemConfig;

public class ProductItem {
    public ProductConfig product;
    public String text;
    public int type;
    public int iconRes;
    public int index;
    public View.OnClickListener positiveClickListener;
    public View.OnClickListener negativeClickListener;
    public boolean enabled;
    public boolean visible;
    public boolean checked;
    public boolean highlighted;
    public ItemConfig pageConfig;
    public PrivilegePresenter payListener;
    public long timestamp;
}
