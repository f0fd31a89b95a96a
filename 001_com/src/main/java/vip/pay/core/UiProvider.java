package vip.pay.core;

import com.tencent.ep.vipui.api.page.a;
import com.tencent.ep.vipui.api.view.b_2;
import com.tencent.ep.vipui.api.view.c_2;

/**
 * UI factories supplied at init and kept on VipManager.uiProvider.
 */
public interface UiProvider {
    b_2 getViewFactory();

	a getPageProvider();

    c_2 getComponentProvider();
}
