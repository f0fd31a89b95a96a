package com.tencent.gallerymanager.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingDialogTest {

    @Test
    public void showsTheTipLikeTheBaseActivityAndIsDismissedWithItsActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As BaseFragmentActivity.showLoading builds it.
        LoadingDialog dialog = new LoadingDialog(activity, new DialogParams(activity));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Saving");
        dialog.show();
        // The dialog registers itself with its activity from its show listener.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.dialog_loading_text);
        assertEquals("Saving", text.getText().toString());
        assertTrue(DialogManager.hasShowingDialog(activity.getClass()));

        DialogManager.dismissDialog(activity.getClass());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(DialogManager.hasShowingDialog(activity.getClass()));
    }
}
