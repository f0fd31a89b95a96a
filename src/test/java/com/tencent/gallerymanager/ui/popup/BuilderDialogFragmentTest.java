package com.tencent.gallerymanager.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The mobile-network upload prompt, which GalleryActionUtils shows through a BuilderDialogFragment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuilderDialogFragmentTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTheBuiltDialogAndForwardsItsDismissToTheBuilder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final int[] answers = {0, 0};
        GalleryActionUtils.ResultCallback callback = new GalleryActionUtils.ResultCallback() {
            public void onProceed() { answers[0]++; }
            public void onCancel() { answers[1]++; }
        };
        GalleryActionUtils.showMobileNetUploadDialog(activity, callback);
        ShadowLooper.idleMainLooper();

        BuilderDialogFragment fragment = (BuilderDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BuilderDialogFragment.class.getSimpleName());
        assertNotNull(fragment);
        BaseDialog dialog = (BaseDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.go_on_upload), dialog.mButtonPositive.getText().toString());

        // While it shows, a second request opens nothing more.
        GalleryActionUtils.showMobileNetUploadDialog(activity, callback);
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

        dialog.mButtonPositive.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers[0]);
        assertFalse(dialog.isShowing());

        // The builder's dismiss listener was reached through the fragment, so the prompt can open again.
        GalleryActionUtils.showMobileNetUploadDialog(activity, callback);
        ShadowLooper.idleMainLooper();
        Dialog again = ((BuilderDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BuilderDialogFragment.class.getSimpleName())).getDialog();
        assertTrue(again.isShowing());
        again.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers[1]);
    }
}
