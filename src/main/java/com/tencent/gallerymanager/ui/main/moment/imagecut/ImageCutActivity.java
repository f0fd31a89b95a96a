/*
 * Lets the user move and zoom one photo behind a fixed 9:16 crop frame, then sends the chosen
 * framing back to the caller. start() packs the photo, a position and two normalized rectangles
 * into the intent. parseIntent() reads them, and onCreate() finishes at once if any of them is
 * missing or empty. After the first usable layout, the frame is sized and the photo is scaled and
 * moved so the earlier framing reappears. Confirming converts the current placement back into the
 * same two rectangles, and returnResult() hands them to the caller with the unchanged position.
 */
package com.tencent.gallerymanager.ui.main.moment.imagecut;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoViewListeners;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class ImageCutActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private static final String TAG = ImageCutActivity.class.getSimpleName();
    /**
     * Set false after the first layout pass has positioned the photo, and set back to true when
     * PhotoView had no usable display rectangle yet, so the next layout change tries again.
     */
    private boolean needsLayoutAdjust = true;
    /**
     * One of 1, 2 or 3 as chosen by getCropRatioType(); only the value 3 changes how the minimum
     * zoom is computed.
     */
    private int cropRatioType = 1;
    /**
     * Where the photo sits within the crop frame, as fractions (0 to 1) of the frame's width and
     * height.
     */
    private RectF posInCrop;
    /**
     * Which part of the photo shows in the frame, as fractions of the photo's displayed width and
     * height.
     */
    private RectF posInOriginal;
    private AbsImageInfo imageInfo;

    private PhotoView photoView;
    private View cropBgView;
    private CropOverlayView cropView;

    private RelativeLayout contentLayout;

    private ImageView closeButton;
    private ImageView okButton;

    /**
     * Read from the intent and returned unchanged in the result; this class does nothing else with
     * it.
     */
    private int position;

    /**
     * Set by any zoom or move of the photo; decides whether leaving asks for confirmation and
     * whether the save report is sent.
     */
    private boolean isEdited = false;

    /**
     * Crop frame in PhotoView pixels, computed by adjustCropLayout() and read by the positioning
     * code and by confirmCrop().
     */
    private int cropLeft;
    private int cropTop;
    private int cropWidth;
    private int cropHeight;
    private int photoViewWidth;
    private int photoViewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        addTranslucentFlag();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_image_cut);
        parseIntent();
        // An exception in parseIntent(), such as a failed cast, leaves these fields null, so the
        // screen closes instead of showing an editor with nothing to restore.
        if (imageInfo == null || posInCrop == null || posInCrop.isEmpty() || posInOriginal == null || posInOriginal.isEmpty()) {
            finish();
            return;
        }
        initViews();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                AbsImageInfo imageInfo = intent.getParcelableExtra("key_image");
                // The cast requires the extra to be an ImageInfo; if it is not, the catch below
                // skips every later assignment.
                ImageInfoUtils.loadMetadata((ImageInfo) imageInfo, false);
                this.imageInfo = imageInfo;
                // Must follow the assignment above, because getCropRatioType() reads the field and
                // returns the default 1 while it is null.
                cropRatioType = getCropRatioType();
                position = intent.getIntExtra("KEY_POSITION", -1);
                posInCrop = intent.getParcelableExtra("key_pos_in_crop");
                posInOriginal = intent.getParcelableExtra("key_pos_in_original");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new GlideImageLoader(this);
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        if (imageInfo != null) {
            Glide.with(this)
                    .asBitmap()
                    .load(imageInfo.path)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(photoView);
        }
        cropBgView = findViewById(R.id.crop_bg_view);
        cropView = (CropOverlayView) findViewById(R.id.crop_view);
        cropView.setGuidelines(2);
        cropView.setIsNeedBackground(true);
        cropView.setIsNeedModify(false);
        cropView.setSetAutoPadding(false);
        cropView.setIsNeedConers(false);
        closeButton = (ImageView) findViewById(R.id.title_bar_close);
        closeButton.setOnClickListener(this);
        okButton = (ImageView) findViewById(R.id.title_bar_ok);
        okButton.setOnClickListener(this);
        // Lifts the title bar by the navigation bar height so its buttons sit above that bar under
        // the translucent window set in onCreate().
        if (hasNavigationBar()) {
            View titleBar = findViewById(R.id.title_bar);
            ViewGroup.LayoutParams params = titleBar.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
                layoutParams.bottomMargin = getTintManager().getConfig().getNavigationBarHeight();
                titleBar.setLayoutParams(layoutParams);
            }
        }
        contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Layout changes can fire many times; only the first one that finds a usable photo
                // rectangle repositions the photo, so later user edits are not overwritten.
                if (!needsLayoutAdjust) return;
                adjustCropLayout();
                needsLayoutAdjust = false;
                // The 100 ms wait gives the photo time to load and PhotoView time to compute a
                // display rectangle; if there is still none, or it has zero size, the flag is
                // reset so a later layout retries.
                photoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RectF photoDisplayRectF = photoView.getDisplayRect();
                        if (photoDisplayRectF != null) {
                            final float drawWidth = photoDisplayRectF.width();
                            final float drawHeight = photoDisplayRectF.height();
                            if (drawWidth > 0f && drawHeight > 0f) {
                                // Type 3 (aspect from 9:16 up to 3:4) takes the smaller of the
                                // height fit and the width fit, while other types fit width only.
                                // Example: a 960x1707 frame and a displayed 1000x1500 photo give
                                // 1.138 and 0.96, so the minimum is 0.96.
                                if (cropRatioType == 3) {
                                    float minScale = cropHeight / drawHeight;
                                    float minScaleWidth = cropWidth / drawWidth;
                                    if (minScaleWidth <= minScale) {
                                        minScale = minScaleWidth;
                                    }
                                    // The same amount is added to the maximum and medium scales so
                                    // they stay above the new minimum.
                                    photoView.setMaximumScale(photoView.getMaximumScale() + minScale);
                                    photoView.setMediumScale(photoView.getMediumScale() + minScale);
                                    photoView.setMinimumScale(minScale);
                                } else {
                                    float minScale = cropWidth / drawWidth;
                                    photoView.setMaximumScale(photoView.getMaximumScale() + minScale);
                                    photoView.setMediumScale(photoView.getMediumScale() + minScale);
                                    photoView.setMinimumScale(minScale);
                                }

                                // 目标区域在当前显示区域中的位置
                                final RectF tarRegionDisRect = new RectF(
                                        photoDisplayRectF.left + drawWidth * posInOriginal.left,
                                        photoDisplayRectF.top + drawHeight * posInOriginal.top,
                                        photoDisplayRectF.left + drawWidth * posInOriginal.right,
                                        photoDisplayRectF.top + drawHeight * posInOriginal.bottom);
                                // 目标区域在裁剪框中的位置
                                final RectF tarRegionCropRect = new RectF(
                                        cropLeft + cropWidth * posInCrop.left,
                                        cropTop + cropHeight * posInCrop.top,
                                        cropLeft + cropWidth * posInCrop.right,
                                        cropTop + cropHeight * posInCrop.bottom);
                                // Maps the stored region of the photo onto the stored region of
                                // the frame to restore the earlier framing. Example: posInOriginal
                                // (0, 0.25, 1, 0.75) on a display rect of 0..1000 by 0..2000 gives
                                // 0,500,1000,1500, which FILL stretches onto the frame rectangle
                                // built from posInCrop.
                                Matrix matrix = new Matrix();
                                matrix.setRectToRect(tarRegionDisRect, tarRegionCropRect, Matrix.ScaleToFit.FILL);
                                photoView.applyMatrix(matrix);
                            } else {
                                needsLayoutAdjust = true;
                            }
                        } else {
                            needsLayoutAdjust = true;
                        }
                    }
                }, 100); // 延迟100毫秒更新图片位置
            }
        });
        photoView.setOnScaleChangeListener(new PhotoViewListeners.OnScaleChangeListener() {
            @Override
            public void onGestureEnd() {

            }

            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // Every scale or matrix change counts as an edit and sends report item 83067 each
                // time.
                isEdited = true;
                ReportFacade.addItem(83067);
            }

            @Override
            public void onGestureBegin() {

            }

            @Override
            public void onMatrixChanged() {
                isEdited = true;
                ReportFacade.addItem(83067);
            }
        });
    }

    /**
     * Fits a 9:16 frame (0.5625 = 9/16) into the view's height and its width minus 40 dp, then
     * centers it. Example: a 1080x1920 view at 3x density gives 960x1920 first; 0.5 is not above
     * 0.5625, so height becomes round(960/0.5625) = 1707, with left = 60 and top = 106.
     */
    private void adjustCropLayout() {
        photoViewWidth = photoView.getMeasuredWidth();
        photoViewHeight = photoView.getMeasuredHeight();
        cropWidth = (int) (photoViewWidth - GalleryActionUtils.dpToPxNoActivity(40));
        cropHeight = photoViewHeight;
        if (cropWidth / (float) cropHeight > 0.5625F) {
            cropWidth = Math.round(cropHeight * 0.5625F);
        } else {
            cropHeight = Math.round(cropWidth / 0.5625F);
        }
        cropLeft = (photoViewWidth - cropWidth) / 2;
        cropTop = (photoViewHeight - cropHeight) / 2;
        // The overlay, the photo padding and the background margins all get the same insets, so
        // all three agree on where the frame is.
        cropView.setCropOffset(cropTop, cropLeft);
        cropView.setBitmapRect(new Rect(0, 0, photoViewWidth, photoViewHeight));
        photoView.setDisplayPadding(cropLeft, cropTop, cropLeft, cropTop);
        ViewGroup.LayoutParams params = cropBgView.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            layoutParams.setMargins(cropLeft, cropTop, cropLeft, cropTop);
            cropBgView.setLayoutParams(layoutParams);
        }
    }

    private void showExitConfirmDialog() {
        // With no changes there is nothing to save, so the screen closes without asking.
        if (!isEdited) {
            finish();
            return;
        }
        DialogParams params = new DialogParams(this);
        params.cancelable = false;
        params.title = GalleryActionUtils.getStringRes(R.string.moment_exit_edit);
        params.message = GalleryActionUtils.getStringRes(R.string.moment_save_or_not);
        // The positive button discards and the negative button saves, and the listeners below are
        // wired to match.
        params.positiveText = GalleryActionUtils.getStringRes(R.string.do_not_save);
        params.negativeText = GalleryActionUtils.getStringRes(R.string.save);
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmCrop();
            }
        };
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };
        new ButtonDialog(this, params).show();
        // This is cleared once the dialog is shown. A save picked from the dialog then skips the
        // 83070 report in confirmCrop(), and a later back press closes without asking.
        isEdited = false;
    }

    @Override
    public void onBackPressed() {
        showExitConfirmDialog();
    }

    /**
     * The extra keys must match those read in parseIntent(); the result reaches the caller's
     * onActivityResult under this requestCode.
     */
    public static final void start(Activity context, int requestCode, AbsImageInfo imageInfo, int position, RectF cropRatio, RectF originalRatio) {
        Intent intent = new Intent(context, ImageCutActivity.class);
        intent.putExtra("key_image", imageInfo);
        intent.putExtra("KEY_POSITION", position);
        intent.putExtra("key_pos_in_crop", cropRatio);
        intent.putExtra("key_pos_in_original", originalRatio);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            showExitConfirmDialog();
        } else if (okButton == v) {
            confirmCrop();
        }
    }

    private void confirmCrop() {
        float minScaleValue = photoView.getMinimumScale();
        float scaleValue = photoView.getScale();
        // Snaps the zoom back up to the minimum before measuring, so the result never reflects a
        // photo smaller than allowed.
        if (scaleValue < minScaleValue) {
            photoView.setScale(minScaleValue);
        }
        RectF photoDisplayRectF = photoView.getDisplayRect();
        // With no display rectangle, nothing is returned and the screen stays open.
        if (photoDisplayRectF == null) {
            return;
        }
        // 对比裁剪区域和图片显示区域
        RectF cropRectF = new RectF(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);
        // Starts as the whole frame, and an edge moves inward only where the photo's edge lies
        // inside the frame. Example: a frame spanning 60..1020 and a photo spanning 160..920 give
        // left 100/960 = 0.104 and right 860/960 = 0.896.
        RectF posInCrop = new RectF(0, 0, 1, 1);
        if (photoDisplayRectF.left > cropRectF.left) {
            posInCrop.left = (photoDisplayRectF.left - cropRectF.left) / cropRectF.width();
        }
        if (photoDisplayRectF.right < cropRectF.right) {
            posInCrop.right = (photoDisplayRectF.right - cropRectF.left) / cropRectF.width();
        }
        if (photoDisplayRectF.top > cropRectF.top) {
            posInCrop.top = (photoDisplayRectF.top - cropRectF.top) / cropRectF.height();
        }
        if (photoDisplayRectF.bottom < cropRectF.bottom) {
            posInCrop.bottom = (photoDisplayRectF.bottom - cropRectF.top) / cropRectF.height();
        }
        // 返回原始区域相对于显示区域的坐标，保证裁剪区域在图片区域内
        // 超出部分矫正为0和1
        float left = (cropRectF.left - photoDisplayRectF.left) / photoDisplayRectF.width();
        // Clamping keeps the region inside the photo. With the same example, left = (60 - 160)/760
        // is negative and becomes 0, and right = (1020 - 160)/760 exceeds 1 and becomes 1.
        left = left < 0 ? 0 : left;
        float right = (cropRectF.right - photoDisplayRectF.left) / photoDisplayRectF.width();
        right = right > 1 ? 1 : right;
        float top = (cropRectF.top - photoDisplayRectF.top) / photoDisplayRectF.height();
        top = top < 0 ? 0 : top;
        float bottom = (cropRectF.bottom - photoDisplayRectF.top) / photoDisplayRectF.height();
        bottom = bottom > 1 ? 1 : bottom;
        RectF posInOriginal = new RectF(left, top, right, bottom);
        if (isEdited) {
            ReportFacade.addItem(83070);
        }
        returnResult(posInCrop, posInOriginal);
        finish();
    }

    public void returnResult(RectF cropRatio, RectF originalRatio) {
        // Finishes any activity this one started with request code 0 before setting the result.
        finishActivity(0);
        Intent intent = new Intent();
        intent.putExtra("key_pos_in_crop", cropRatio);
        intent.putExtra("key_pos_in_original", originalRatio);
        // Echoes the position received in the intent next to the two rectangles.
        intent.putExtra("KEY_POSITION", position);
        setResult(RESULT_OK, intent);
    }

    /**
     * Classifies the photo's upright aspect, width over height, with the two swapped for a 90 or
     * 270 rotation. A ratio of 0.75 or more gives 1, 0.5625 up to 0.75 gives 3, anything lower
     * gives 2, and an unknown size keeps 1. Example: 1080x1920 is exactly 0.5625, so type 3; a
     * 4000x3000 photo rotated 90 is 0.75, so type 1.
     */
    private int getCropRatioType() {
        int cropType = 1;
        if (imageInfo != null) {
            int width = imageInfo.width;
            int height = imageInfo.height;
            int rotate = imageInfo.orientation;
            if (rotate == 90 || rotate == 270) {
                int temp = width;
                width = height;
                height = temp;
            }
            if (width != 0 && height != 0) {
                float ratio = (float) width / height;
                if (ratio >= 0.75) {
                    cropType = 1;
                } else if (ratio >= 0.5625F) {
                    cropType = 3;
                } else {
                    cropType = 2;
                }
            }
        }
        return cropType;
    }
}
