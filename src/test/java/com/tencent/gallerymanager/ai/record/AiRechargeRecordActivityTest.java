package com.tencent.gallerymanager.ai.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ai.info.HumanPayManager;
import com.tencent.gallerymanager.prefs.PrefStore;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import TMGR_DRAW.PurchasedInfo;

import static org.robolectric.Shadows.shadowOf;

/** The AI portrait recharge records, launched as AiRechargeRecordActivity.start launches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AiRechargeRecordActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
        PrefStore.getInstance().putString("has_record_tip_show_expired", "");
    }

    private AiRechargeRecordActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiRechargeRecordActivity.class)
                .putExtras(new Bundle());
        return Robolectric.buildActivity(AiRechargeRecordActivity.class, intent).setup().get();
    }

    /** The refresh answers on a network thread and posts its end to the main thread. */
    private static void awaitRefresh(View emptyPage) {
        long end = System.currentTimeMillis() + 10000;
        do {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (emptyPage.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end);
    }

    @Test
    public void showsTheTitleTheVipTipAndNoRecordsWhenTheServerGivesNone() {
        AiRechargeRecordActivity activity = launch();
        assertEquals("充值记录", ((TextView) activity.findViewById(R.id.main_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_title_back_new_btn).getVisibility());
        // Not a VIP and the tip never closed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_tips_box).getVisibility());

        View emptyPage = activity.findViewById(R.id.empty_page);
        awaitRefresh(emptyPage);
        assertEquals(View.VISIBLE, emptyPage.getVisibility());
        assertFalse(HumanPayManager.getInstance().isPaid());
    }

    @Test
    public void aClosedTipStaysHiddenForADay() {
        AiRechargeRecordActivity activity = launch();
        activity.findViewById(R.id.tv_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lv_tips_box).getVisibility());
        assertEquals(View.GONE, launch().findViewById(R.id.lv_tips_box).getVisibility());

        PrefStore.getInstance().putString("has_record_tip_show_expired",
                String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L));
        assertEquals(View.VISIBLE, launch().findViewById(R.id.lv_tips_box).getVisibility());
    }

    @Test
    public void onlyVipRecordsPastTheirExpiryCountAsExpired() {
        AiRechargeRecordActivity activity = launch();
        List<PurchasedInfo> infos = new ArrayList<>(Arrays.asList(info(1, 100, 500), info(2, 100, 2000)));
        long now = 1000;

        List<RecordData.RecordItem> vip = activity.buildRecords(infos, "create", "vip", now);
        assertTrue(vip.get(0).isExpired());
        assertFalse(vip.get(1).isExpired());
        assertEquals("create", vip.get(0).getActionText());
        assertEquals(1, vip.get(0).getCount());

        List<RecordData.RecordItem> bought = activity.buildRecords(infos, "reset", "buy", now);
        assertFalse(bought.get(0).isExpired());
        assertFalse(bought.get(1).isExpired());
    }

    private static PurchasedInfo info(int id, long created, long expires) {
        PurchasedInfo info = new PurchasedInfo();
        info.digital_human_id = id;
        info.create_timestamp = created;
        info.expire_timestamp = expires;
        return info;
    }
}
