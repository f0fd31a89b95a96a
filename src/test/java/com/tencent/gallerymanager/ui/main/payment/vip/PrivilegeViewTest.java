package com.tencent.gallerymanager.ui.main.payment.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.ep.vipui.res.ViewIds;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.welfare.WelfareItemModel;
import vip.pay.WelfareGridAdapter;

/**
 * The VIP center's privilege grid, with the packs asked of the server replacement through the app's
 * PrivilegeRepository: vip_data.json holds 5 rights for the normal privilege id (8) and 2 for the
 * VIP privilege id (9).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivilegeViewTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 1 << 20);
        System.setProperty("gallery.server", server.url());
        DeviceInfo2.setAgreed(true);
        AppManager.getInstance().onCreate();
        // The VIP SDK set up as the VIP center sets it up (VipPlusManager.instance).
        VipPlusManager.Companion.getInstance();
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    /** The grid lists the normal pack's rights, and the member's pack (asked by the VIP privilege id) on the VIP tab. */
    @Test
    public void vipTabListsThePacksOfTheVipPrivilegeId() throws Exception {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        PrivilegeView view = new PrivilegeView(activity);
        view.getPrivilegeConfig("download");
        TextView title = view.findViewById(R.id.vip_center_privilege_title);
        for (int i = 0; i < 800 && title.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView grid = (RecyclerView) view.getChildAt(1);
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("开通会员享受「极致下载」等5项权益服务", title.getText().toString());

        view.setUseVipPrivilege(true);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("开通会员享受「极致下载」等2项权益服务", title.getText().toString());
    }

    /** A welfare cell reused for an item without a title or subtitle shows no text left from the item before. */
    @Test
    public void recycledWelfareCellDropsTheOldTitles() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        WelfareItemModel first = new WelfareItemModel();
        first.title = "原图备份";
        first.subTitle = "每月10次";
        WelfareItemModel second = new WelfareItemModel();
        second.price = 30;
        WelfareGridAdapter adapter = new WelfareGridAdapter(activity);
        adapter.setItems(Arrays.asList(first, second));
        View cell = adapter.getView(0, null, null);
        cell = adapter.getView(1, cell, null);
        assertEquals("", ((TextView) cell.findViewById(ViewIds.welfare_title)).getText().toString());
        assertEquals("", ((TextView) cell.findViewById(ViewIds.welfare_subtitle)).getText().toString());
        assertEquals("价值30元", ((TextView) cell.findViewById(ViewIds.welfare_price)).getText().toString());
    }
}
