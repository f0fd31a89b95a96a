package vip.pay.core;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ep.vipui.api.view.ImageCallback;
import com.tencent.ep.vipui.api.view.ProductLoader;

/**
 * UI factories supplied at init and kept on VipManager.uiProvider. A provider that returns null
 * leaves the SDK's built-in view in place.
 */
public interface UiProvider {
    /** Starts the pages the VIP views open (privilege detail and the like). */
    PageLauncher getPageLauncher();

    /** Custom product item of the product list, or null. */
    ProductItemProvider getProductItemProvider();

    /** Custom header card of the card pager, or null. */
    HeaderCardProvider getHeaderCardProvider();

    /** Custom header of the center page, or null. */
    HeaderViewFactory getHeaderViewFactory();

    /** Receives taps on the links of the agreement text, or null. */
    LinkHandler getLinkHandler();

    interface PageLauncher {
        void launch(Activity activity, int level, Intent intent);
    }

    interface ProductItemProvider {
        ProductLoader createProductItem(Activity activity);
    }

    interface HeaderCardProvider {
        ImageCallback createHeaderCard(Activity activity);
    }

    interface HeaderViewFactory {
        ImageCallback createHeaderView(Activity activity);
    }

    interface LinkHandler {
        void onLinkClick(String linkText);
    }
}
