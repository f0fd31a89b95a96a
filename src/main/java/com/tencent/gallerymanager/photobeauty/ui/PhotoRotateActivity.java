/*
 * Shows the bitmap held in BuilderCache in a RotateImageView and lets the user turn it in
 * 90-degree steps. The preview only receives the angle; the pixels are rotated once, on save, from
 * the unrotated source, and the result is written back to the cache and passed to applyBitmap.
 * Opened for a result through start: cancel returns RESULT_CANCELED, and save returns RESULT_OK
 * once applyBitmap's callback calls onResult.
 */
package com.tencent.gallerymanager.photobeauty.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.photobeauty.ui.view.RotateImageView;
import com.tencent.gallerymanager.portrait.BuilderCache;
import com.tencent.gallerymanager.smartbeauty.AsyncBeautyProcessor;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.util.ImageUtils;

public class PhotoRotateActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private RotateImageView previewView;
    private ImageButton cancelButton;
    private TextView saveText;
    private ImageView rotateCcwButton;
    private ImageView rotateCwButton;
    /**
     * Angle in degrees, always a multiple of 90; Java's % keeps the sign, so it stays within
     * -270..270. E.g. three counter-clockwise taps give -270, and a fourth gives -360 % 360 = 0.
     */
    private int rotation = 0;
    private Bitmap sourceBitmap;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_rotate);
        initViews();
    }

    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void initViews() {
        previewView = (RotateImageView) findViewById(R.id.img_rotate_preview);
        // The bitmap another screen put in the cache; it is kept as the unrotated source that
        // saveRotatedImage rotates.
        sourceBitmap = BuilderCache.getInstance().getBitmap();
        previewView.setImageBitmap(sourceBitmap);

        cancelButton = (ImageButton) findViewById(R.id.detail_photo_cancel);
        saveText = (TextView) findViewById(R.id.rotate_save);
        rotateCcwButton = (ImageView) findViewById(R.id.rotate_ccw);
        rotateCwButton = (ImageView) findViewById(R.id.rotate_cw);

        cancelButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        rotateCcwButton.setOnClickListener(this);
        rotateCwButton.setOnClickListener(this);
    }

    private void rotateCcw() {
        rotation = (rotation - 90) % 360;
        // Only the preview's angle changes here; the bitmap itself is left as it is until save.
        previewView.setRotate(rotation);
    }

    private void rotateCw() {
        rotation = (rotation + 90) % 360;
        previewView.setRotate(rotation);
    }

    private void saveRotatedImage() {
        // Rotates the original source by the accumulated angle in one call, however many taps led
        // to it.
        final Bitmap resultBitmap = ImageUtils.rotateBitmap(this.rotation, this.sourceBitmap, true);
        BuilderCache.getInstance().setBitmap(resultBitmap);
        BuilderCache.getInstance().applyBitmap(resultBitmap, new AsyncBeautyProcessor.ProcessCallback() {
            @Override
            public void onLog(String message) {

            }

            @Override
            public void onResult(Bitmap resultBitmap, boolean success) {
                // setResult and finish are posted with runOnUiThread, so they run on the main
                // thread whichever thread calls onResult.
                PhotoRotateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PhotoRotateActivity.this.setResult(RESULT_OK);
                        PhotoRotateActivity.this.finish();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_photo_cancel:
                finishWithCancel();
                break;
            case R.id.rotate_ccw:
                rotateCcw();
                break;
            case R.id.rotate_cw:
                rotateCw();
                break;
            case R.id.rotate_save:
                saveRotatedImage();
                break;
        }
    }

    /**
     * Opens this screen for a result under requestCode; any exception from startActivityForResult
     * is printed and swallowed, so the caller is not told of the failure.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhotoRotateActivity.class);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops only this activity's own reference to the source bitmap.
        sourceBitmap = null;
    }
}
