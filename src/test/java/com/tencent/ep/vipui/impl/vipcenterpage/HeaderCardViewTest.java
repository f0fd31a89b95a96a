package com.tencent.ep.vipui.impl.vipcenterpage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.tencent.ep.vipui.api.page.ItemConfig;
import com.tencent.ep.vipui.api.view.ProductItem;
import com.tencent.ep.vipui.res.ViewIds;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.ui.main.payment.vip.VipPlusManager;
import com.tencent.gallerymanager.util.DeviceInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The VIP SDK's own pager card: the avatar frame it gives a card's account.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderCardViewTest {

    /** A card of a QQ account without membership keeps the plain grey frame (epvip_face_avator), not a member's. */
    @Test
    public void nonMemberKeepsTheDefaultAvatarFrame() {
        DeviceInfo2.setAgreed(true);
        AppManager.getInstance().onCreate();
        // The VIP SDK set up as the VIP center sets it up (VipPlusManager.instance).
        VipPlusManager.Companion.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderCardView card = new HeaderCardView(activity);
        ProductItem item = new ProductItem();
        item.index = 1;
        item.iconRes = 1;
        item.highlighted = true;
        item.pageConfig = new ItemConfig();
        card.onItemSelected(item);
        ImageView frame = card.findViewById(ViewIds.header_card_face_avator);
        assertEquals(0xFFBDBDBD, ((GradientDrawable) frame.getDrawable()).getColor().getDefaultColor());
    }
}
