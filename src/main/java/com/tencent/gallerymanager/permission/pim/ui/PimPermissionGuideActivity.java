/*
 * Shows a guide screen with an animation and an optional subtitle taken from launch extras, then,
 * when the user confirms, launches the activity named by the package and class extras and closes.
 * readIntentExtras fills the fields that onCreate binds to views, and onClick passes the package
 * and class fields through isLaunchable to decide whether to start the target. The back button
 * only closes the screen.
 */
package com.tencent.gallerymanager.permission.pim.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.sharpP.SharpPImageView;

public class PimPermissionGuideActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private View backButton, knowButton;
    private SharpPImageView animationView;
    private TextView subTitleView;

    private int rawId;
    private String title, packageName, className;

    /**
     * Missing extras leave rawId at 0 and the strings null, and a null or empty title hides the
     * subtitle in onCreate. Any exception while reading is swallowed so the screen still opens.
     */
    private void readIntentExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                rawId = extras.getInt("rawid");
                title = extras.getString("title");
                packageName = extras.getString("package");
                className = extras.getString("classname");
            }
        } catch (Throwable th){}
    }

    /**
     * Components in another package are treated as launchable. For this app's own package only an
     * exported activity passes, and a class that cannot be found returns false.
     */
    private boolean isLaunchable(ComponentName component) {
        if (!getPackageName().equals(component.getPackageName())) {
            return true;
        }
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(component, 0);
            return info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.btn_i_know:
                try{
                    // A null package or class name makes the ComponentName constructor throw; the
                    // catch below absorbs it and the screen still finishes.
                    ComponentName component = new ComponentName(packageName, className);
                    if (isLaunchable(component)) {
                        Intent it = new Intent();
                        it.setComponent(component);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    }
                } catch (Throwable th){
                    th.printStackTrace();
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pim_permission_guide);
        readIntentExtras();
        backButton = findViewById(R.id.iv_top_back);
        knowButton = findViewById(R.id.btn_i_know);
        subTitleView = findViewById(R.id.tv_sub_title);
        animationView = findViewById(R.id.guide_animation);
        animationView.showImageRes(rawId, 320, -1);
        if (!TextUtils.isEmpty(title)) {
            subTitleView.setText(title);
        } else {
            subTitleView.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(this);
        knowButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and clears the animation when the screen goes away; any failure is only logged so
        // destruction continues.
        if (animationView != null) {
            try{
                animationView.stop();
                animationView.clear();
            } catch (Throwable th){
                th.printStackTrace();
            }
        }
    }
}
