/*
 * Shows a grid of face photos that arrive in batches from a face detection scan, and turns one
 * chosen photo into a mask for a GIF maker. onStart starts the scan, and its callbacks show or
 * hide a loading bar and queue "init" and "add" batches into the adapter. A grid tap, or a pick
 * from the cloud photo picker, goes through detectFace, which shows a loading dialog and runs
 * processFace on a pool thread. Results are posted back to the UI thread, where a good mask is
 * cached in MaskProcessor before DogGifMakerActivity opens, and the cache is released in
 * onDestroy. Another grid cell type asks for camera permission and then opens the GIF camera.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.SortableImageItem;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity;
import com.tencent.gallerymanager.permission.PermissionDialogs;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.report.DrawConstants;
import com.tencent.gallerymanager.report.operation.CloudOperationReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.GifShootAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.holder.GifViewHolder;
import com.tencent.gallerymanager.ui.main.drawman.face.FaceDetectManager;
import com.tencent.gallerymanager.ui.main.drawman.face.FaceProcessor;
import com.tencent.gallerymanager.ui.main.drawman.mask.MaskProcessor;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.launch.LaunchCallback;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.FaceDetection;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the two toolbar buttons, the adapter's item click callback and
 * its task callback sink; the three task callbacks further down are empty.
 */
public class AllFaceActivity extends BaseFragmentTintBarActivity implements View.OnClickListener,
        BaseTaskAdapter.TaskCallbacks, ViewClickCallback {
    private View topBar;
    private View backButton;
    private View selectAllButton;
    private View loadingBar;
    private RecyclerView recyclerView;
    private NCGridLayoutManager layoutManager;
    /**
     * One loader is shared by the adapter, which draws thumbnails with it, and by the preloader
     * attached at the end of initViews.
     */
    private GlideImageLoader<SortableImageItem> imageLoader;
    private GifShootAdapter adapter;

    /**
     * Must run after setContentView, since every view comes from the activity_all_face layout;
     * adapter, layout manager and pool settings are set before the buttons get this activity as
     * their listener.
     */
    private void initViews() {
        topBar = findViewById(R.id.top_bar);
        loadingBar = findViewById(R.id.loading_bar);
        backButton = findViewById(R.id.iv_back);
        selectAllButton = findViewById(R.id.tv_select_all_photo);

        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        // Column count comes from ThumbLayoutConfig, the same config that supplies the item
        // spacing and album item width used below.
        layoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnCount());
        layoutManager.setModuleName("all_face_activity");
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Every position returns a span of 1, so each item of any view type fills exactly one grid
        // cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });


        imageLoader = new GlideImageLoader<>(this);
        adapter = new GifShootAdapter(this, imageLoader);
        adapter.setClickListener(this);

        // Change animations are turned off so a rebound cell is redrawn in place instead of
        // cross-fading between its old and new content.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        //适配模式
        adapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            // The NONE style matches every item and its bind step does nothing, so no item gets
            // extra binding for this option.
            @Override
            public boolean matches(GalleryItem item, OptionType option) {
                return true;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType option, RecyclerView.ViewHolder vh) {

            }
        });
        // Task start, running and complete events are routed back here, where they are ignored.
        adapter.setCallbacks(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that adapter changes never change the view's own size, so
        // queued batches do not force a layout of the parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true,
                ThumbLayoutConfig.getInstance(this).getSpacing(), false));
        //控件回收时清除其图片请求
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            // Only view type 1 holders are GifViewHolder, so only those are cast and have their
            // Glide request cleared; the alive check stops Glide.with from being called on a
            // destroyed activity, which Glide rejects.
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder.getItemViewType() == 1) {
                    if (!isActivityAlive()) {
                        return;
                    }
                    GifViewHolder gifViewHolder = (GifViewHolder) holder;
                    Glide.with(AllFaceActivity.this).clear(gifViewHolder.gifImage);
                }
            }
        });

        // Pool size for image cells: screen height over the album item width, times columns, times 3. For
        // example 2000px / 10px = 200, and 4 columns * 200 * 3 = 2400 views.
        int size = getResources().getDisplayMetrics().heightPixels / ThumbLayoutConfig.getInstance(this).getAlbumItemWidth();
        int count = ThumbLayoutConfig.getInstance(this).getColumnCount() * size * 3;
        // The enlarged pool applies only to view type 1; other view types keep the default pool
        // size.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, count);
        // With no view cache, cells that scroll off go straight to the pool, so the recycler
        // listener above runs at once and their image requests are dropped early.
        recyclerView.setItemViewCacheSize(0);
        imageLoader.attachPreloader(recyclerView, adapter, adapter);

        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }

    /**
     * Reached only from the camera permission callback, after permission is granted.
     */
    private void startGifCamera() {
        GifCameraActivity.start(this, 35);
        ReportFacade.addItem(81471);
    }

    /**
     * Runs on the pool thread from detectFace, so each UI change goes through runOnUiThread. With
     * skipFaceDetect set, cropDogeBust does all the work; otherwise the file is first decoded with
     * a 300 by 300 request size and its orientation applied, then checked for faces.
     */
    private void processFace(FaceProcessor faceProcessor, AbsImageInfo imageInfo, boolean skipFaceDetect) {
        FaceProcessor.ProcessResult cropResult = null;
        Bitmap cropBitmap;
        if (skipFaceDetect) {
            cropResult = faceProcessor.cropDogeBust(imageInfo);
        } else {
            cropBitmap = ImageUtils.decodeFileWithRotation(imageInfo.path, 300, 300, true, imageInfo.orientation);
            if (cropBitmap != null && !cropBitmap.isRecycled()) {
                FaceDetection.FaceResult faceresult = FaceDetection.detectMainFace(cropBitmap);
                // When detection returns null or a face count other than one (for example 0 or 2),
                // the locally decoded bitmap itself is passed on as a perfect crop; with exactly
                // one face, cropDogeBust makes the crop and the local bitmap is recycled because
                // nothing else holds it.
                if (faceresult == null || faceresult.faceCount != 1) {
                    cropResult = new FaceProcessor.ProcessResult();
                    cropResult.resultCode = FaceProcessor.ProcessResult.ResultCode.prefect;
                    cropResult.bitmap = cropBitmap;
                } else {
                    cropResult = faceProcessor.cropDogeBust(imageInfo);
                    cropBitmap.recycle();
                }
            }
        }

        // Only null when the local decode gave no usable bitmap; the loading dialog is dismissed
        // and a decode failure is shown in that case.
        if (cropResult == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    ToastUtils.showTopTipByRes(R.string.doge_anime_face_decode_fail, ToastUtils.TipType.TYPE_ORANGE);
                }
            });
            return;
        }
        // Only a perfect result with a live bitmap moves on to generateMask, which still runs on
        // this worker thread.
        if (cropResult.resultCode == FaceProcessor.ProcessResult.ResultCode.prefect
                && cropResult.bitmap != null && !cropResult.bitmap.isRecycled()) {
            cropBitmap = cropResult.bitmap;
            if (cropBitmap != null && !cropBitmap.isRecycled()) {
                FaceProcessor.ProcessResult result = faceProcessor.generateMask(cropBitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The mask result is used only while the loading dialog is still up and
                        // the activity is alive; otherwise it is dropped without a tip.
                        if (isLoadingShowing() && isActivityAlive()) {
                            if (result.resultCode == FaceProcessor.ProcessResult.ResultCode.prefect) {
                                // The mask is cached before DogGifMakerActivity starts and stays
                                // cached until this activity's onDestroy releases it.
                                MaskProcessor.setCachedMask(result.bitmap);
                                DogGifMakerActivity.start(AllFaceActivity.this);
                                ReportFacade.addItem(81469);
                            } else {
                                // Each failure shows its own tip and reports 81470. The all-black
                                // mask case also reports a draw state, and any other code shows
                                // the network failure tip.
                                if (result.resultCode == FaceProcessor.ProcessResult.ResultCode.error_get_mask) {
                                    ToastUtils.showTopTipByRes(
                                            R.string.doge_anime_face_get_mask_fail, ToastUtils.TipType.TYPE_ORANGE);
                                    ReportFacade.addItem(81470);
                                } else if (result.resultCode == FaceProcessor.ProcessResult.ResultCode.error_mask_all_black) {
                                    ToastUtils.showTopTipByRes(
                                            R.string.doge_anime_face_get_koutou_mask_all_black, ToastUtils.TipType.TYPE_ORANGE);
                                    BeaconReporter.reportKouTouState(DrawConstants.drawStyleThird);
                                    ReportFacade.addItem(81470);
                                } else {
                                    ToastUtils.showTopTipByRes(
                                            R.string.doge_anime_face_get_koutou_net_fail, ToastUtils.TipType.TYPE_ORANGE);
                                    ReportFacade.addItem(81470);
                                }
                            }
                            // Reached after both the success start and every failure tip, so the
                            // dialog is closed in all branches that pass the check above.
                            dismissLoadingDialog();
                        }
                    }
                });
            }
        } else if (cropResult.resultCode == FaceProcessor.ProcessResult.ResultCode.no_face) {
            // Each of these error codes closes the loading dialog first and then shows its
            // matching tip.
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissLoadingDialog();
                    ToastUtils.showTopTipByRes(R.string.doge_anime_face_no_face, ToastUtils.TipType.TYPE_ORANGE);
                }
            });
        } else if (cropResult.resultCode == FaceProcessor.ProcessResult.ResultCode.too_many_face) {
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissLoadingDialog();
                    ToastUtils.showTopTipByRes(R.string.doge_anime_face_only_one, ToastUtils.TipType.TYPE_ORANGE);
                }
            });
        } else if (cropResult.resultCode == FaceProcessor.ProcessResult.ResultCode.error_decode_source_fail) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    ToastUtils.showTopTipByRes(R.string.doge_anime_face_decode_fail, ToastUtils.TipType.TYPE_ORANGE);
                }
            });
        } else if (cropResult.resultCode == FaceProcessor.ProcessResult.ResultCode.error_file_not_exist) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    ToastUtils.showTopTipByRes(R.string.doge_anime_face_not_exist, ToastUtils.TipType.TYPE_ORANGE);
                }
            });
        } else if (cropResult.resultCode == FaceProcessor.ProcessResult.ResultCode.face_too_small) {
            // Retries once with the skip flag set, which goes straight to cropDogeBust without the
            // local decode; if the flag was already set, the loading dialog is dismissed.
            if (skipFaceDetect) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            } else {
                // The retry runs at once on this same worker thread. With the flag now set, it
                // skips the local decode, and a second face_too_small only closes the dialog.
                processFace(faceProcessor, imageInfo, true);
            }
        }
    }

    /**
     * The dialog appears only once: the pref flag is written right after the first show, and later
     * calls return early.
     */
    private void showSampleDialog() {
        if (PrefStore.getInstance().getBoolean("I_S_O_S_F_DG", false)) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        // The dialog's only button simply closes it.
        builder.setNegativeButton(R.string.str_make_gif_sample_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.createDialog(28).show();
        PrefStore.getInstance().putBooleanValue("I_S_O_S_F_DG", true);
    }

    /**
     * Launches with a bare intent and no extras; onCreate reads nothing from it.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AllFaceActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_all_face);
        initViews();

        showSampleDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the mask cached by processFace, so a GIF maker opened from here cannot rely on it
        // after this activity is gone.
        MaskProcessor.releaseCachedMask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart registers a new listener and starts a scan. The callbacks may fire after
        // the activity dies, so each one checks isActivityAlive first, and the two that resize the
        // loading bar post that work to the UI thread.
        FaceDetectManager.getInstance().start(new FaceDetectManager.Listener() {
            @Override
            public void onFinish() {
                if (!isActivityAlive()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bar is hidden by collapsing its height to 0 rather than changing
                        // visibility; onReady restores it to 50dp.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingBar.getLayoutParams();
                        lp.height = 0;
                        loadingBar.setLayoutParams(lp);
                        loadingBar.requestLayout();
                    }
                });
            }

            @Override
            public void onReady() {
                if (!isActivityAlive()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingBar.getLayoutParams();
                        lp.height = GalleryActionUtils.dpToPxNoActivity(50.0F);
                        loadingBar.setLayoutParams(lp);
                        loadingBar.requestLayout();
                    }
                });
            }

            @Override
            public void onTempFinish(ArrayList<ImageInfo> list) {
                if (!isActivityAlive()) {
                    return;
                }
                // The first full list is tagged "init" and later lists are tagged "add", so the
                // adapter can tell a reset from an append.
                ItemTag tag = new ItemTag("init");
                tag.tag = list;
                adapter.enqueue(tag);
            }

            @Override
            public void onBatch(ArrayList<ImageInfo> list) {
                if (!isActivityAlive()) {
                    return;
                }
                ItemTag tag = new ItemTag("add");
                tag.tag = list;
                adapter.enqueue(tag);
            }
        });

        // A cloud sync is requested on every start, after the scan listener is in place.
        ImageManager.getInstance().requestSync();
    }

    @Override
    public void onTaskStart(String tag) {

    }

    @Override
    public void onTaskRunning(String tag) {

    }

    @Override
    public void onTaskComplete(String tag) {

    }

    /**
     * Must be called on the UI thread because it shows the loading dialog. A new FaceProcessor per
     * call means separate runs share no processor state.
     */
    private void detectFace(AbsImageInfo imageInfo, boolean skipFaceDetect) {
        showLoading(getString(R.string.doge_anime_face_loading));
        CloudOperationReporter.getInstance().reportOperation(this, imageInfo, 2, 10);

        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                FaceProcessor faceProcessor = new FaceProcessor();
                processFace(faceProcessor, imageInfo, skipFaceDetect);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // A negative position, such as -1, is ignored before the adapter is asked for a view type.
        if (position < 0) {
            return;
        }
        int viewType = adapter.getItemViewType(position);
        // Type 1 cells are sent with the skip flag set, so they go straight to cloud cropping;
        // only photos from the picker get the local detection pass first.
        if (viewType == 1) {
            ReportFacade.addItem(81468);
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showTopTipByRes(R.string.doge_anime_face_no_network, ToastUtils.TipType.TYPE_ORANGE);
                ReportFacade.addItem(81560);
                return;
            }
            detectFace(adapter.getItem(position).imageInfo, true);
        } else if (viewType == 5) {
            // 打开拍摄界面
            CommonPermissionActivity.requestPermission(
                    this,
                    29,
                    "\u8bf7\u6388\u4e88\u76f8\u673a\u6743\u9650",
                    "\u6388\u4e88\u76f8\u673a\u6743\u9650\u540e\uff0c\u624d\u80fd\u62cd\u7167\u5f55\u5236\u8868\u60c5\u5305",
                    new CommonPermissionActivity.PermissionCallback() {
                        // When shouldFinish is called, a dialog pointing to the app settings is
                        // shown and true is returned.
                        @Override
                        public boolean shouldFinish() {
                            PermissionDialogs.showGotoSettingsDialog(
                                    AllFaceActivity.this,
                                    GalleryActionUtils.getStringRes(R.string.camera_permission_not_granted),
                                    GalleryActionUtils.fromHtmlRes(R.string.setting_camera_permission_explanation),
                                    29
                            );
                            return true;
                        }

                        @Override
                        public void onPermissionResult(int requestCode, boolean granted) {
                            // A denial does nothing here; the camera opens only when permission is
                            // granted.
                            if (granted) {
                                startGifCamera();
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_select_all_photo:
                // The network is checked before the picker opens and again in onConfirm, because
                // the connection can drop while the user is picking.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showTopTipByRes(R.string.doge_anime_face_no_network, ToastUtils.TipType.TYPE_ORANGE);
                    ReportFacade.addItem(81560);
                    return;
                }
                // The picker is set up for a single cloud pick with preview allowed, and with
                // status bar, edit, counters and select-all hidden.
                SelectPhotoManager.getInstance()
                        .setMultiSelect(true)
                        .setAllowPreview(true)
                        .setShowCheckAll(false)
                        .setShowEdit(false)
                        .setShowStatusBar(false)
                        .setShowSelectAll(false)
                        .setShowCounter(false)
                        .setAlbumName(getString(R.string.str_make_gif_sample_text))
                        .setSearchKeyword(getString(R.string.doge_anime_one_shot_face_dialog_title))
                        .setMaxSelect(1)
                        .addListener(new LaunchCallback() {
                            @Override
                            public void onLaunch(Context context) {

                            }
                        })
                        .startCloudSelect(this, new SelectListener() {
                            @Override
                            public void onStart(Context context) {
                                // A bottom tip appears as soon as the picker starts.
                                ToastUtils.showBottomTipByRes(R.string.only_can_send_to_doge, ToastUtils.TipType.TYPE_ORANGE);
                            }

                            @Override
                            public void onConfirm(FragmentActivity activity, List<AbsImageInfo> result) {
                                if (!NetworkUtils.isNetworkAvailable()) {
                                    ToastUtils.showTopTipByRes(R.string.doge_anime_face_no_network, ToastUtils.TipType.TYPE_ORANGE);
                                    ReportFacade.addItem(81560);
                                    return;
                                }
                                // A null or empty result does nothing. Otherwise only the first
                                // image is used, which fits the maximum of one, and it goes
                                // through full local face detection.
                                if (result != null && result.size() > 0) {
                                    AbsImageInfo imageInfo = result.get(0);
                                    detectFace(imageInfo, false);
                                }
                            }
                        });
                break;
        }
    }
}
