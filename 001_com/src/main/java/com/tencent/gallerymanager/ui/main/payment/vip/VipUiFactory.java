package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;
import android.content.Intent;

/**
 * Supplies the VIP SDK with a page launcher, a product-view factory and a message listener.
 */
public class VipUiFactory implements c.f.d.q.e.c_2 {
    private com.tencent.ep.vipui.api.view.c_2 messageListener;


    @Override
    public com.tencent.ep.vipui.api.page.a a() {
        return new com.tencent.ep.vipui.api.page.a() {
            @Override
            public void a(Activity appCompatActivity, int level, Intent intent) {
                // level is ignored, and the intent is started unchanged from the activity passed
                // in.
                appCompatActivity.startActivity(intent);
            }
        };
    }

    @Override
    public com.tencent.ep.vipui.api.view.b_2 b() {
        return new com.tencent.ep.vipui.api.view.b_2() {
            @Override
            public com.tencent.ep.vipui.api.view.d_2 a(Activity activity) {
                // No view of this kind is supplied. b() builds a new VipProductView on every call.
                return null;
            }

            @Override
            public com.tencent.ep.vipui.api.view.e_2 b(Activity activity) {
                return new VipProductView(activity);
            }
        };
    }

    @Override
    public com.tencent.ep.vipui.api.view.c_2 c() {
        return this.messageListener;
    }

    public VipUiFactory() {
        super();
        // Created once, so c() always returns the same listener. Its messages are discarded.
        this.messageListener = new com.tencent.ep.vipui.api.view.c_2() {
            @Override
            public void a(String message) {
            }
        };
    }
}
