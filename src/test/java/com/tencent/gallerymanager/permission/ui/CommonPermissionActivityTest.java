package com.tencent.gallerymanager.permission.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.util.DeviceInfo2;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The camera-permission screen, opened through requestPermission as the callers open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonPermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private boolean finishWithoutAsking;

    private final CommonPermissionActivity.PermissionCallback callback = new CommonPermissionActivity.PermissionCallback() {
        public void onPermissionResult(int type, boolean granted) { results.add(type + ":" + granted); }
        public boolean shouldFinish() { return finishWithoutAsking; }
    };

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        ActivityStack.getInstance().init();
        DeviceInfo2.setAgreed(true);
    }

    @After
    public void tearDown() {
        DeviceInfo2.setAgreed(false);
    }

    private CommonPermissionActivity open(Activity caller) {
        assertFalse(CommonPermissionActivity.requestPermission(caller, 29, "need camera", "sub", callback));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(29, intent.getIntExtra(CommonPermissionActivity.permissionsExtraKey, 0));
        return Robolectric.buildActivity(CommonPermissionActivity.class, intent).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Already granted: answers at once, opens nothing. */
    @Test
    public void grantedPermissionAnswersAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(CommonPermissionActivity.requestPermission(caller, 29, "d", "s", callback));
        assertEquals("[29:true]", results.toString());
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    /** First ask explains, asks the system, reports a denial; the next ask offers settings or finishes on request. */
    @Test
    public void explainAskDenyThenSettingsDialog() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommonPermissionActivity screen = open(caller);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        assertEquals("need camera", text(explain, R.id.dialog_button_title));

        explain.findViewById(R.id.dialog_button_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        screen.onRequestPermissionsResult(11098, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[29:false]", results.toString());
        assertTrue(screen.isFinishing());
        assertFalse(PermissionManager.isFlagEnabled(Manifest.permission.CAMERA));

        open(caller);
        assertEquals("未获取相机权限", text(ShadowDialog.getLatestDialog(), R.id.dialog_button_title));

        finishWithoutAsking = true;
        assertTrue(open(caller).isFinishing());
    }
}
