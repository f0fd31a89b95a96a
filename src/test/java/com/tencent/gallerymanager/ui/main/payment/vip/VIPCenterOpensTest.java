package com.tencent.gallerymanager.ui.main.payment.vip;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.gallerymanager.host.PhotoDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VIPCenterOpensTest {

    /** The VIP center opens from the app and draws its pages (the signed-out face in the header card). */
    @Test
    public void vipCenterOpensAndDraws() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        VipPlusManager.Companion.getInstance().startVipCenter(device.frame, "test");
        Intent intent = org.robolectric.Shadows.shadowOf(device.app).getNextStartedActivity();
        VIPCenterActivity screen = Robolectric.buildActivity(VIPCenterActivity.class, intent).setup().get();
        PhotoDevice.idle();
        View decor = screen.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        assertFalse(screen.isFinishing());
    }
}
