package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ep.vipui.api.view.ProductLoader;

import vip.pay.core.UiProvider;

/**
 * Supplies the VIP SDK with a page launcher, a product-view factory and a message listener.
 */
public class VipUiFactory implements UiProvider {
    private UiProvider.LinkHandler messageListener;


    @Override
    public UiProvider.PageLauncher getPageLauncher() {
        return new UiProvider.PageLauncher() {
            @Override
            public void launch(Activity appCompatActivity, int level, Intent intent) {
                // level is ignored, and the intent is started unchanged from the activity passed
                // in.
                appCompatActivity.startActivity(intent);
            }
        };
    }

    @Override
    public UiProvider.HeaderCardProvider getHeaderCardProvider() {
        // No header view of this kind is supplied; the SDK keeps its built-in card.
        return null;
    }

    @Override
    public UiProvider.HeaderViewFactory getHeaderViewFactory() {
        return null;
    }

    @Override
    public UiProvider.ProductItemProvider getProductItemProvider() {
        return new UiProvider.ProductItemProvider() {
            @Override
            public ProductLoader createProductItem(Activity activity) {
                // A new VipProductView on every call.
                return new VipProductView(activity);
            }
        };
    }

    @Override
    public UiProvider.LinkHandler getLinkHandler() {
        return this.messageListener;
    }

    public VipUiFactory() {
        super();
        // Created once, so getLinkHandler() always returns the same listener. Its messages are
        // discarded.
        this.messageListener = new UiProvider.LinkHandler() {
            @Override
            public void onLinkClick(String message) {
            }
        };
    }
}
