package com.tencent.gallerymanager.ui.main.payment.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.gallerymanager.R;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "vip.pay",
        shadows = PrivilegeViewTest.ShadowPrivilegeRepository.class)
public class PrivilegeViewTest {

    /** The VIP server's answer: as many rights in the pack as the key asked for. */
    @Implements(className = "vip.pay.PrivilegeRepository")
    public static class ShadowPrivilegeRepository {
        @Implementation
        protected static List<PrivilegePack> getPrivilegePacks(int payChannel, int vipType) {
            PrivilegeSet set = new PrivilegeSet();
            for (int i = 0; i < payChannel; i++) {
                set.rights.add(new PrivilegeRight());
            }
            PrivilegePack pack = new PrivilegePack();
            pack.sets.add(set);
            List<PrivilegePack> packs = new ArrayList<>();
            packs.add(pack);
            return packs;
        }
    }

    /** The VIP center's grid lists the normal packs, and the member's packs (asked by the VIP privilege id) on the VIP tab. */
    @Test
    public void vipTabListsThePacksOfTheVipPrivilegeId() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        PrivilegeView view = new PrivilegeView(activity);
        view.getPrivilegeConfig("download");
        TextView title = view.findViewById(R.id.vip_center_privilege_title);
        for (int i = 0; i < 200 && title.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView grid = (RecyclerView) view.getChildAt(1);
        VipSdkConfig config = new VipSdkConfig();
        assertEquals(config.getNormalPrivilegeId(), grid.getAdapter().getItemCount());
        assertEquals("开通会员享受「极致下载」等" + config.getNormalPrivilegeId() + "项权益服务", title.getText().toString());

        view.setUseVipPrivilege(true);
        assertEquals(config.getVipPrivilegeId(), grid.getAdapter().getItemCount());
        assertEquals("开通会员享受「极致下载」等" + config.getVipPrivilegeId() + "项权益服务", title.getText().toString());
    }
}
