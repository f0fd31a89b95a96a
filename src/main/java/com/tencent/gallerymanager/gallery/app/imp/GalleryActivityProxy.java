/*
 * Activity base class that passes its lifecycle, back-key, activity-result and state-saving
 * callbacks to a GalleryDelegate built around the activity. It also exposes the delegate's state
 * manager, data manager, GL root and orientation manager to callers. onCreate loads the preference
 * helper and runs the delegate's onCreate. StartupHelper.refresh is called on create, pause and
 * destroy.
 */
package com.tencent.gallerymanager.gallery.app.imp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.gallery.app.GalleryDelegate;
import com.tencent.gallerymanager.gallery.app.OrientationManager;
import com.tencent.gallerymanager.gallery.app.PageStateManager;
import com.tencent.gallerymanager.gallery.data.DataManager;
import com.tencent.gallerymanager.gallery.ui.GLRoot;
import com.tencent.gallerymanager.gallery.util.PreferenceHelper;
import com.tencent.qqpimsecure.uilib.frame.UIActivity;

import java.io.File;

public class GalleryActivityProxy extends UIActivity implements DialogInterface.OnCancelListener {

    private String favVersionPath;
    /**
     * Built when the activity object is constructed, so it exists before any lifecycle callback is
     * forwarded to it.
     */
    protected GalleryDelegate activityDelegate = new GalleryDelegate(this);
    protected PreferenceHelper galleryConfig;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        galleryConfig = PreferenceHelper.getInstance();

        activityDelegate.onCreate(savedInstanceState);
        StartupHelper.refresh();

        // Points at favversion.dat inside the app cache directory. When getCacheDir returns null,
        // the path is set to null rather than built from a missing directory.
        File cacheDir = getCacheDir();
        if (cacheDir != null) {
            favVersionPath = cacheDir.getAbsolutePath() + "/favversion.dat";
        } else {
            favVersionPath = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        activityDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int resId) {
        // The layout is inflated first so its views exist when the delegate is called. The
        // delegate is always given the fixed id R.id.gl_root_view, whatever resId names.
        super.setContentView(resId);
        activityDelegate.setContentView(R.id.gl_root_view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityDelegate.onDestroy();
        StartupHelper.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityDelegate.onPause();
        StartupHelper.refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GalleryDelegate galleryManagerDelegate = activityDelegate;
    }

    @Override
    protected void onStop() {
        super.onStop();
        GalleryDelegate galleryManagerDelegate = activityDelegate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        activityDelegate.onBackPressed();
    }

    public PageStateManager getStateManager() {
        return activityDelegate.getStateManager();
    }

    public DataManager getDataManager() {
        return activityDelegate.getDataManager();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }


    public void disableToggleStatusBar() {
        activityDelegate.disableToggleStatusBar();
    }


    public Context getAndroidContext() {
        return this;
    }


    public GLRoot getGLRoot() {
        return activityDelegate.getGLRoot();
    }

    public OrientationManager getOrientationManager() {
        return activityDelegate.getOrientationManager();
    }

}
