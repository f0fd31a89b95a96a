/*
 * Lets the user apply one of three image filters to the photo named by the launching intent's
 * "uri" and "rotate" extras, compare it with the original, and then save or discard it. Each
 * filter button copies the source bitmap into the surface view's filter bitmap and runs a native
 * filter on a worker thread. Handler message 1 shows the progress dialog, and message 2 redraws
 * the filtered bitmap and dismisses the dialog. The modified flag is set by choosing a filter and
 * cleared by saving, and it decides whether leaving asks for confirmation. Saving hands the
 * filtered bitmap and rotation to BitmapSaveTask and returns the first saved Uri with RESULT_OK.
 */
package com.tencent.gallerymanager.gallery.app.imp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.gallery.data.storage.BitmapSaveTask;
import com.tencent.gallerymanager.gallery.ui.imp.EditorSurfaceView;
import com.tencent.gallerymanager.gallery.ui.imp.LoadingDialog;
import com.tencent.gallerymanager.gallery.ui.imp.TencentActionBar;
import com.tencent.gallerymanager.service.StatisticsReporter;
import com.tencent.imageprocess.ImageProcess;
import com.tencent.qqpimsecure.uilib.components.ConfirmDialog;

public class PhotoEditorActivity extends Activity
{
    /**
     * Read from the INVOKE_FROM_MIPAI extra; it only chooses which statistics event id each filter
     * button reports.
     */
    private boolean invokedFromMipai;
    /**
     * 标题栏
     */
    private TencentActionBar actionBar;
    /**
     * 工具栏
     */
    private LinearLayout footBar;
    /**
     * 保存按钮
     */
    private Button saveButton;
    /**
     * 当前选中的滤镜
     */
    private int selectedFilterId;


    /**
     * Intent extra key for the boolean that fills invokedFromMipai; it defaults to false when
     * absent.
     */
    public static final String INVOKE_FROM_MIPAI = "invoke_from_mipai";
    /**
     * 滤镜处理进度dialog
     */
    private LoadingDialog progressDialog;
    /**
     * 图片渲染View
     */
    private EditorSurfaceView surfaceView;
    private Uri imageUri;

    /**
     * 是否有未保存的滤镜修改
     */
    private boolean modified = false;
    /**
     * 确认放弃修改dialog
     */
    private ConfirmDialog giveUpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photo_editor);

        actionBar = (TencentActionBar) findViewById(R.id.photo_editor_top_bar);
        footBar = (LinearLayout) findViewById(R.id.photo_editor_foot_bar);
        View barView = actionBar.setCustomActionView(R.layout.photo_editor_top_bar_action);
        barView.findViewById(R.id.photo_editor_top_bar_back).setOnClickListener(this.clickListener);
        barView.findViewById(R.id.photo_editor_top_bar_save).setOnClickListener(this.clickListener);
        saveButton = (Button) barView.findViewById(R.id.photo_editor_top_bar_save);
        // Save stays disabled until a filter button enables it.
        saveButton.setEnabled(false);

        findViewById(R.id.photo_editor_bottom_bar_filter1)
                .setOnClickListener(this.clickListener);
        findViewById(R.id.photo_editor_bottom_bar_filter2)
                .setOnClickListener(this.clickListener);
        findViewById(R.id.photo_editor_bottom_bar_filter3)
                .setOnClickListener(this.clickListener);

        surfaceView = (EditorSurfaceView) findViewById(R.id.edit_surface);

        imageUri = (Uri) getIntent().getParcelableExtra("uri");
        // Defaults to 0 when the extra is absent; the save path reads the same extra again, so the
        // preview and the saved file use the same rotation.
        int rotate = getIntent().getIntExtra("rotate", 0);
        surfaceView.setRotate(rotate);
        surfaceView.setUri(imageUri);
        invokedFromMipai = getIntent().getBooleanExtra(INVOKE_FROM_MIPAI, false);
        View compareButton = findViewById(R.id.compare);
        // While the compare view is held down the original bitmap is drawn, and on release the
        // filtered one is drawn back. Returning false leaves the touch to the view's own handling
        // as well.
        compareButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    surfaceView.drawSrcBitmap();
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    surfaceView.drawFilterBitmap();
                }
                return false;
            }
        });
        // Shown only when there are unsaved filter changes. "No" just closes it, while "yes"
        // discards the changes and leaves with RESULT_CANCELED.
        giveUpDialog = new ConfirmDialog(this);
        giveUpDialog.setCancelable(true);
        giveUpDialog.setMessage(R.string.giveup_photo_revision_ornot);
        giveUpDialog.setNegativeButton(R.string.giveup_photo_revision_no,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        giveUpDialog.dismiss();
                    }
                });
        giveUpDialog.setPositiveButton(R.string.giveup_photo_revision_yes,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        giveUpDialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                        applyExitTransition();
                    }
                });

    }


    @Override
    protected void onDestroy()
    {
        // Lets the surface view free its bitmaps before the activity is torn down.
        surfaceView.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back with unsaved changes asks for confirmation instead of leaving. Otherwise it leaves
        // at once with RESULT_CANCELED.
        if (modified) {
            giveUpDialog.show();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
            applyExitTransition();
        }
    }

    private void applyExitTransition() {
        // Called right after finish() or the default back handling, so this animation replaces the
        // default exit transition.
        overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
    }

    private void highlightFilter(int id) {
        // The compare view is made visible the first time any filter is chosen.
        if (this.findViewById(R.id.compare).getVisibility() != View.VISIBLE) {
            this.findViewById(R.id.compare).setVisibility(View.VISIBLE);
        }

        // Marks the tapped button as selected and clears the other two. The checks compare view
        // references, so the tapped one keeps its state.
        View underline = null;
        underline = this.findViewById(id);
        if (underline != null) {
            underline.setSelected(true);
        }

        View underline1 = this.findViewById(
                R.id.photo_editor_bottom_bar_filter1);
        View underline2 = this.findViewById(
                R.id.photo_editor_bottom_bar_filter2);
        View underline3 = this.findViewById(
                R.id.photo_editor_bottom_bar_filter3);

        if (underline1 != null && underline1 != underline) {
            underline1.setSelected(false);
        }

        if (underline2 != null && underline2 != underline) {
            underline2.setSelected(false);
        }

        if (underline3 != null && underline3 != underline) {
            underline3.setSelected(false);
        }
    }

    /**
     * 点击事件
     */
    private OnClickListener clickListener = new OnClickListener() {

        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.photo_editor_top_bar_back:
                    if (modified) {
                        giveUpDialog.show();
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                        applyExitTransition();
                    }
                    break;
                case R.id.photo_editor_top_bar_save:
                    // Cleared before saving starts; the callback sets it back to true if saving
                    // fails, so back will ask for confirmation again.
                    modified = false;
                    // A null filter bitmap means there is nothing to save, so the editor just
                    // closes with RESULT_CANCELED.
                    if (surfaceView.mBitmapFilter != null) {
                        createProgressDialog();
                        BitmapSaveTask.SaveCallback callback = new BitmapSaveTask.SaveCallback() {

                            @Override
                            public void onSaveFinished(Uri[] uris) {
                                // A null array means the save failed; the editor stays open and
                                // only the dialog is dismissed. On success only the first Uri is
                                // returned to the caller.
                                if (uris != null) {
                                    Intent intent = new Intent();
                                    intent.setData(uris[0]);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    applyExitTransition();
                                } else {
                                    modified = true;
                                }
                                dismissProgressDialog();
                            }
                        };
                        BitmapSaveTask saveTask = new BitmapSaveTask(PhotoEditorActivity.this, null, false, null, callback);
                        saveTask.setBitmap(surfaceView.mBitmapFilter);
                        int rotate = PhotoEditorActivity.this.getIntent().getIntExtra("rotate", 0);
                        saveTask.setRotate(rotate);
                        saveTask.execute();
                    }
                    else
                    {
                        setResult(RESULT_CANCELED);
                        finish();
                        applyExitTransition();
                    }
                    break;
                case R.id.photo_editor_bottom_bar_filter1:
                    if (selectedFilterId != R.id.photo_editor_bottom_bar_filter1) {
                        // One event id depends on how the editor was launched, and a second id is
                        // reported for this filter in every case.
                        if (invokedFromMipai){
                            StatisticsReporter.reportEvent(80047);
                        }else{
                            StatisticsReporter.reportEvent(80062);
                        }
                        StatisticsReporter.reportEvent(80023);
                        highlightFilter(viewId);
                        modified = true;
                        saveButton.setEnabled(true);
                        selectedFilterId = R.id.photo_editor_bottom_bar_filter1;
                        // Message 1 goes through the handler, and the dialog is also created
                        // directly here; createProgressDialog dismisses any earlier dialog, so
                        // only the latest one stays referenced.
                        mHandler.sendEmptyMessage(1);
                        createProgressDialog();
                        // Runs on the UI thread before the worker starts, so the native filter
                        // always writes into a fresh copy of the source.
                        surfaceView.srcCopyToFilter();
                        new Thread() {
                            public void run() {
                                // Two curve bitmaps are loaded from raw resources and passed with
                                // the source and target bitmaps. They are recycled once the native
                                // call returns, and message 2 then redraws on the UI thread.
                                Bitmap bitmapB = loadRawBitmap(R.raw.m_fb_curves_b);
                                Bitmap bitmap0 = loadRawBitmap(R.raw.m_fb_curves_0);
                                ImageProcess.nativeFilterFaceBeauty(
                                        surfaceView.mBitmapSrc,
                                        surfaceView.mBitmapFilter, bitmapB,
                                        bitmap0, 1.f, 1.f, 1.f);
                                bitmapB.recycle();
                                bitmap0.recycle();
                                mHandler.sendEmptyMessage(2);
                            }
                        }.start();
                    }
                    break;
                case R.id.photo_editor_bottom_bar_filter2:
                    if (selectedFilterId != R.id.photo_editor_bottom_bar_filter2) {

                        if (invokedFromMipai){
                            StatisticsReporter.reportEvent(80048);
                        }else{
                            StatisticsReporter.reportEvent(80063);
                        }
                        StatisticsReporter.reportEvent(80021);
                        highlightFilter(viewId);
                        modified = true;
                        saveButton.setEnabled(true);
                        selectedFilterId = R.id.photo_editor_bottom_bar_filter2;

                        mHandler.sendEmptyMessage(1);
                        // Same flow as the first filter, but with a single 2D curve bitmap from
                        // the theodre raw resource.
                        surfaceView.srcCopyToFilter();
                        new Thread() {
                            @Override
                            public void run() {
                                Bitmap bitmapCurve = loadRawBitmap(R.raw.theodre);
                                ImageProcess.nativeFilter2DCurve(
                                        surfaceView.mBitmapSrc,
                                        surfaceView.mBitmapFilter, bitmapCurve);
                                surfaceView.drawFilterBitmap();
                                bitmapCurve.recycle();
                                mHandler.sendEmptyMessage(2);
                            }
                        }.start();
                    }
                    break;
                case R.id.photo_editor_bottom_bar_filter3:
                    if (selectedFilterId != R.id.photo_editor_bottom_bar_filter3) {

                        if (invokedFromMipai){
                            StatisticsReporter.reportEvent(80049);
                        }else{
                            StatisticsReporter.reportEvent(80064);
                        }
                        StatisticsReporter.reportEvent(80020);
                        highlightFilter(viewId);
                        modified = true;
                        saveButton.setEnabled(true);
                        selectedFilterId = R.id.photo_editor_bottom_bar_filter3;
                        mHandler.sendEmptyMessage(1);
                        // Same flow as the second filter, using the food raw resource as the
                        // curve.
                        surfaceView.srcCopyToFilter();
                        new Thread() {
                            @Override
                            public void run() {
                                Bitmap bitmapCurve = loadRawBitmap(R.raw.food);
                                ImageProcess.nativeFilter2DCurve(
                                        surfaceView.mBitmapSrc,
                                        surfaceView.mBitmapFilter, bitmapCurve);
                                surfaceView.drawFilterBitmap();
                                bitmapCurve.recycle();
                                mHandler.sendEmptyMessage(2);
                            }
                        }.start();
                    }
                    break;
            }
        }
    };
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main looper. That lets worker threads safely trigger dialog and drawing work
     * through messages 1 and 2.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    createProgressDialog();
                    break;
                case 2:
                    surfaceView.drawFilterBitmap();
                    dismissProgressDialog();
                    break;
                default:
                    break;
            }


        }
    };

    /**
     * 创建对应进度条
     */
    public void createProgressDialog() {
        // Dismissing first keeps at most one dialog referenced by progressDialog.
        dismissProgressDialog();
        progressDialog = LoadingDialog.show(this);
    }

    /**
     * 取消进度条
     */
    public void dismissProgressDialog() {
        // Clearing the reference makes repeated calls harmless, for example when both the save
        // callback and message 2 dismiss it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // 读取资源
    private Bitmap loadRawBitmap(int id) {
        BitmapFactory.Options bitmapOptions;
        bitmapOptions = new BitmapFactory.Options();
        // inPreferredConfig is only a hint to the decoder. The check below copies any other config
        // into a new ARGB_8888 bitmap and recycles the decoded one, so callers always get
        // ARGB_8888.
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bm = BitmapFactory.decodeResource(getResources(), id, bitmapOptions);
        if (bm.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bm_tmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm_tmp);
            c.drawBitmap(bm, 0, 0, null);
            bm.recycle();
            return bm_tmp;
        }
        return bm;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from an activity started from here is passed straight through as this
        // editor's own result, and the editor closes.
        setResult(resultCode,data);
        finish();
        applyExitTransition();
    }
}
