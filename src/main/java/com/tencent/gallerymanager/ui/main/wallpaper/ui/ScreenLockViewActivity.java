/*
 * Shows one lock-screen image whose path arrives in the "image" extra and lets the user remove it.
 * initViews reads the path, looks it up in ImageManager and shows the thumbnail through
 * GlideImageLoader. The delete button passes the same path to
 * LockScreenConfig.removeLinesContaining, toasts the result and closes the screen.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.lockscreen.LockScreenConfig;
import com.tencent.gallerymanager.util.ToastUtils;

/**
 * 屏保壁纸查看界面
 */
public class ScreenLockViewActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private ImageView photoView;

    private View backButton;
    private View deleteButton;

    private GlideImageLoader<AbsImageInfo> imageLoader;
    private String imagePath;

    private void initViews() {
        imageLoader = new GlideImageLoader<>(this);
        backButton = findViewById(R.id.ib_back);
        photoView = findViewById(R.id.img_photo);
        deleteButton = findViewById(R.id.btn_delete);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        String imgPath = null;
        try {
            imgPath = getIntent().getStringExtra("image");
        } catch (Throwable e) {
        }

        if (imageLoader == null || imgPath == null) {
            return;
        }

        // imagePath is stored even when ImageManager has no entry, so delete still works for an
        // image that could not be shown. When the extra is missing, imagePath stays null and
        // delete does nothing.
        imagePath = imgPath;
        ImageInfo image = ImageManager.getInstance().getImageByPath(imgPath);
        if (image != null) {
            imageLoader.displayThumbnail(photoView, image);
        }
    }

    /**
     * Failures from startActivity are printed, not thrown to the caller.
     */
    public static void start(Activity activity, String imagePath) {
        try {
            Intent intent = new Intent(activity, ScreenLockViewActivity.class);
            intent.putExtra("image", imagePath);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ib_back:
                finish();

                break;
            case R.id.btn_delete:
                if (imagePath != null) {
                    // The boolean result only picks which toast appears; the screen finishes
                    // either way.
                    boolean result = LockScreenConfig.removeLinesContaining(
                            imagePath);
                    if (result) {
                        ToastUtils.showTopTipByRes(R.string.delete_success, ToastUtils.TipType.TYPE_GREEN);
                    } else {
                        ToastUtils.showTopTipByRes(R.string.album_detail_delete_photo_failed, ToastUtils.TipType.TYPE_ORANGE);
                    }

                    finish();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_lock_view);
        initViews();
    }

}
