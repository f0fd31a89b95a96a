/*
 * Shows a manual permission guide as captioned images and offers a button that calls
 * RecentAppsLauncher.launch. onCreate wires the back and go buttons, then loadGuideSteps fetches
 * guide solution 38 and, for each help image, adds an optional caption TextView followed by an
 * ImageView to the container. loadImage fills each ImageView asynchronously through Glide, and
 * without any images the screen toasts and closes.
 */
package com.tencent.gallerymanager.permission.applock;

import Protocol.MGuide.MSolution;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;

import pelmelix.common.module.pgsdk.PermissionGuide;

public class RecentAppsEntranceActivity extends Activity implements View.OnClickListener {
    private LinearLayout guideContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_apps_entrance);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_go_recent).setOnClickListener(this);

        guideContainer = (LinearLayout) findViewById(R.id.guide_container);

        loadGuideSteps();
    }

    private void loadGuideSteps() {
        MSolution solution = null;
        // Any Throwable from the guide lookup is swallowed and handled like a missing solution.
        try {
            solution = PermissionGuide.getManualSolution(38);
        } catch (Throwable ignored) {
        }

        // Without images there is nothing to show, so the activity toasts and finishes; captions
        // alone never render.
        if (solution == null || solution.mHelpImageList == null || solution.mHelpImageList.isEmpty()) {
            Toast.makeText(RecentAppsEntranceActivity.this, R.string.app_lock_guide_empty, Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }
        ArrayList<String> textList = solution.mHelpTextList;
        boolean isLocal = solution.mHelpImageLocal;
        for (int i = 0; i < solution.mHelpImageList.size(); i++) {
            String imagePath = solution.mHelpImageList.get(i);
            // Captions pair with images by index, so with 3 images and 2 texts the third image
            // gets no caption, and texts beyond the image count are ignored.
            if (textList != null && i < textList.size()) {
                String text = textList.get(i);
                if (text != null && !text.isEmpty()) {
                    TextView tv = new TextView(this);
                    tv.setText(text);
                    tv.setTextColor(Color.WHITE);
                    tv.setTextSize(15);
                    // More padding above than below keeps each caption closer to the image it
                    // introduces.
                    tv.setPadding(0, DensityUtil.dpToPx(12.0F), 0, DensityUtil.dpToPx(6.0F));
                    guideContainer.addView(tv);
                }
            }
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Full width, wrap height and adjustViewBounds let each image scale to the container
            // width while keeping its aspect ratio.
            imageView.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            guideContainer.addView(imageView);
            loadImage(imageView, imagePath, isLocal);
        }
    }

    private void loadImage(ImageView imageView, String resUri, boolean isLocal) {
        if (resUri == null || resUri.isEmpty()) {
            return;
        }
        RequestOptions opts = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        if (isLocal || !(resUri.startsWith("http://") || resUri.startsWith("https://"))) {
            Glide.with(this)
                    .load(new File(resUri))
                    .apply(opts)
                    .into(imageView);
        } else {
            Glide.with(this)
                    .load(resUri)
                    .apply(opts)
                    .into(imageView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_go_recent) {
            RecentAppsLauncher.launch(this);
        }
    }
}
