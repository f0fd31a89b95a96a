/*
 * Hosts a single PhotoTemplateEditFragment built from the template id and source image path in the
 * launching intent, and forwards key presses to whichever fragment is on top of the back stack.
 * onCreate reads the extras before showEditFragment, which depends on them. Without a non-empty
 * image path no fragment is added and the screen stays empty.
 */
package com.tencent.gallerymanager.business.phototemplate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.phototemplate.edit.PhotoTemplateEditFragment;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewKeyCallback;

@Deprecated
public class PhotoTemplateEditActivity extends BaseFragmentTintBarActivity {

    private PhotoTemplateEditFragment editFragment;
    /**
     * -1 means no template id and is also the default when the extra is absent.
     */
    private long templateId = -1;
    private String sourceImagePath = "";

    /**
     * Finds the fragment for the top back stack entry by its name. With an empty stack the index
     * is clamped to 0, getBackStackEntryAt throws, and the catch turns that into null.
     */
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        int index = fragmentManager.getBackStackEntryCount() - 1;
        if (index < 0) {
            index = 0;
        }

        try {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(index);
            String fragmentTag = backStackEntry.getName();
            return fragmentManager.findFragmentByTag(fragmentTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            templateId = intent.getLongExtra("key_template_id", -1);
            // Becomes null when the extra is missing, and showEditFragment treats that like an
            // empty path.
            sourceImagePath = intent.getStringExtra("key_image_path");
        }
    }

    private void showEditFragment() {
        if (TextUtils.isEmpty(sourceImagePath)) {
            return;
        }

        editFragment = new PhotoTemplateEditFragment();

        Bundle arguments = new Bundle(1);
        // Extras are copied under the fragment's own argument keys, not the intent's keys.
        arguments.putLong("key_templateid", templateId);
        arguments.putString("key_source_image_path", sourceImagePath);
        editFragment.setArguments(arguments);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.photo_template_edit_fragment, editFragment, "photo_template_edit");
        // The back stack entry is named with the fragment's tag so getCurrentFragment can find it
        // by name. commitAllowingStateLoss lets the add go through even after state has been
        // saved.
        transaction.addToBackStack(editFragment.getTag());
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.activity_photo_template_edit);

        readIntentExtras();

        showEditFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Fragment currentFragment = getCurrentFragment();
        // A key the fragment does not handle still falls through to the activity's default
        // handling.
        if (currentFragment != null && currentFragment instanceof ViewKeyCallback) {
            boolean handled = ((ViewKeyCallback) currentFragment).onKeyDown(keyCode, event);
            return handled || super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }
}
