package com.tencent.gallerymanager.ui.main.payment.vip;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.tencent.ep.vipui.api.page.ItemConfig;
import com.tencent.ep.vipui.api.view.AccountInfo;
import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The VIP center's account card: the avatar frame it gives an account.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHeaderCardViewTest {

    /** A QQ account without membership keeps the plain grey frame (epvip_face_avator), not a member's. */
    @Test
    public void nonMemberKeepsTheDefaultAvatarFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyHeaderCardView card = new MyHeaderCardView(activity);
        AccountInfo account = new AccountInfo();
        account.isLogin = true;
        account.loginType = 1;
        account.vipType = 1;
        account.style = new ItemConfig();
        card.setAccountInfo(account);
        ImageView frame = card.findViewById(R.id.header_card_face_avator);
        assertEquals(0xFFBDBDBD, ((GradientDrawable) frame.getDrawable()).getColor().getDefaultColor());
    }
}
