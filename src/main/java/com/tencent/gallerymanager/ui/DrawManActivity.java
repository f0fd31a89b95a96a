/*
 * Hosts an image-annotation screen that loads one picture into DrawManView, lets the user draw
 * mosaic, arrow, rectangle and text shapes or crop it, then writes the result as a new
 * JPEG-compressed file and opens sharing. The image path and entry source come from the launching
 * Intent (built by start3) or from a saved Bundle. Loading starts when the view calls
 * onDrawViewReady, and the tools stay gated by canDraw until onImageLoaded reports success. Tool
 * buttons, crop mode and the color selector share state through the buttons' selected flags,
 * currentPathType and the colorSelector tag. Saving runs on a worker thread and returns to the UI
 * thread through handler, and analytics IDs differ for sources 6 and 7.
 */
package com.tencent.gallerymanager.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.GalleryApp;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.ImageInfo;
import com.tencent.gallerymanager.bean.ImageInfoUtil;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.config.StoragePath;
import com.tencent.gallerymanager.data.ImageDataManager;
import com.tencent.gallerymanager.drawman.DrawManView;
import com.tencent.gallerymanager.drawman.DrawViewListener;
import com.tencent.gallerymanager.drawman.path.DrawPath;
import com.tencent.gallerymanager.drawman.path.DrawPathListener;
import com.tencent.gallerymanager.drawman.path.PathType;
import com.tencent.gallerymanager.event.FileChangeEvent;
import com.tencent.gallerymanager.event.GifUpdateEvent;
import com.tencent.gallerymanager.floatwindow.guide.AccessHelper;
import com.tencent.gallerymanager.floatwindow.guide.DeskGuideActivity;
import com.tencent.gallerymanager.floatwindow.guide.presenter.GuidePresenter;
import com.tencent.gallerymanager.monitor.EventReporter;
import com.tencent.gallerymanager.share.ShareManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.stats.record.StatRecord;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.edge.Edge;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.dialog.ShareResultDialog;
import com.tencent.gallerymanager.ui.view.ColorSelectMenu;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.util.DateUtil;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.jpegenc.ExifWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * DrawManView的封装页面
 *
 */
public class DrawManActivity extends BaseActivity implements View.OnClickListener, DrawPathListener, DrawViewListener {

    // 马赛克大小等级
    int defaultLevel = 3;

    // 将要涂鸦的图片路径
    private String imagePath;
    /**
     * Set by saveDrawing to the output directory plus the generated name before the file is
     * written. It is then read by shareImage and compared in the GifUpdateEvent handler, and it
     * keeps its value even when the write afterwards returns false.
     */
    private String savedImagePath;

    /**
     * Drawing surface that calls back into this activity through DrawViewListener and
     * DrawPathListener, and also through the loadImage callback.
     */
    DrawManView drawView;
    /**
     * Crop rectangle overlay, visible only while crop mode is on; when a crop is confirmed its
     * bounds are read from the static Edge values, not from this field.
     */
    private CropOverlayView cropOverlay;
    Context context;
    private ViewGroup topBar;
    private ViewGroup bottomBar;

    private View returnButton;
    private View undoButton;
    private View shareButton;
    private View shareOkButton;
    private View arrowButton;
    private View rectangleButton;
    private View textButton;
    private View mosaicButton;
    private View cutButton;
    /**
     * Round icon showing the current pen color; its tag holds that color as an Integer, written by
     * setColorIcon and cast back by logColorChoice.
     */
    View colorSelector;
    /**
     * Visible while a drawn shape is in edit mode; tapping it commits the edit through
     * drawView.commitEditPath.
     */
    private View btnPathDelete;
    /**
     * True until the first successful image load, so the color menu set-up and the initial mosaic
     * selection run once even if the image is loaded again.
     */
    private boolean isFirstEntry = true;

    /**
     * Modal progress dialog for saving, created in onCreate; showProgress and hideProgress check
     * it for null and for its showing state.
     */
    LoadingDialog loadingDialog;

    /**
     * A pause that finds pauseFlag set moves the flag into resumeFlag, so the next onResume sends
     * one report and clears it.
     */
    private boolean pauseFlag = false;
    private boolean resumeFlag = false;
    // 保存结果通过 handler 回到主线程处理
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_SAVE_FINISHED hides the dialog and then shares savedImagePath, while
            // MSG_SAVE_FAILED only hides the dialog. The Handler is created with the activity on
            // the UI thread, so the save thread's messages run here.
            switch (msg.what) {
                case MSG_SAVE_FINISHED:
                    hideProgress();
                    shareImage();
                    break;
                case MSG_SAVE_FAILED:
                    hideProgress();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Flipped by each onToggleToolPanel call from the view and passed to onToolPanelChanged.
     */
    private boolean isToolPanelShown = false;
    /**
     * True when nothing is unsaved. Path edits, undo-count changes and finished crops clear it,
     * and a successful saveDrawing sets it back to true; confirmAbort asks for confirmation only
     * while it is false.
     */
    private boolean hasNoEdits = true;
    /**
     * Gate for the undo, share, crop-confirm, cut and shape-tool handlers; it becomes true only
     * when onImageLoaded reports success.
     */
    private boolean canDraw;
    /**
     * Tool restored after edit mode, crop mode or a scale gesture. It is mosaic by default,
     * matching the tool selected on first load, and is only ever assigned one of the four drawing
     * types.
     */
    private PathType currentPathType = PathType.mosaic;

    // 涂鸦入口来源，用于统计
    int fromSource = 6;
    /**
     * Built on the first tap on an already selected mosaic button and reused for every later show.
     */
    PopupWindow mosaicSizePopup;
    private ViewGroup mainLayout;
    /**
     * Stays null until the first successful image load runs initColorMenu, so toggleColorMenu does
     * nothing before then.
     */
    ColorSelectMenu colorMenu = null;
    private int undoCount;
    private CustomLoadingView loadingView;
    boolean isEditingPath = false;
    DrawPath lastPath = null;
    private ShareResultDialog shareResultView;
    /**
     * One Toast reused by showGuideToast, so each tip replaces the text of the same toast instead
     * of building a new one.
     */
    private Toast guideToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_man);

        context = this;
        // Registration pairs with the unregister in onDestroy; the two onEventMainThread methods
        // receive their events on the UI thread.
        de.greenrobot.event.EventBus.getDefault().register(this);

        drawView = (DrawManView) findViewById(R.id.draw_activity_photo_view);
        cropOverlay = (CropOverlayView) findViewById(R.id.crop_view);
        mainLayout = (ViewGroup) findViewById(R.id.draw_main_layout);
        // 上层工具栏
        topBar = (ViewGroup) findViewById(R.id.draw_activity_top_bar);
        // 下层工具栏
        bottomBar = (ViewGroup) findViewById(R.id.draw_activity_bottom_bar);
        returnButton = findViewById(R.id.draw_activity_return);
        undoButton = findViewById(R.id.draw_activity_undo);
        shareButton = findViewById(R.id.draw_activity_share);
        arrowButton = findViewById(R.id.draw_activity_arrow);
        cutButton = findViewById(R.id.draw_activity_cut);
        colorSelector = findViewById(R.id.color_selector);
        shareOkButton = findViewById(R.id.draw_activity_share_ok_btn);

        rectangleButton = findViewById(R.id.draw_activity_rectangle);
        textButton = findViewById(R.id.draw_activity_text);
        mosaicButton = findViewById(R.id.draw_activity_mosaic);

        btnPathDelete = findViewById(R.id.btn_path_delete);

        loadingView = (CustomLoadingView) findViewById(R.id.loading_layout);

        // The top and bottom bars also get this listener, so a tap on either runs the onClick
        // preamble and ends shape editing even though the switch has no case for them.
        btnPathDelete.setOnClickListener(this);
        topBar.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        arrowButton.setOnClickListener(this);
        rectangleButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        mosaicButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        colorSelector.setOnClickListener(this);
        shareOkButton.setOnClickListener(this);

        // From here on the view reports readiness, image load, crop, scale, undo and edit events
        // back to this activity; image loading waits for onDrawViewReady.
        drawView.setDrawViewStatusLinstener(this);
        // Pen and icon start on the same value, so the colorSelector tag already holds an Integer
        // before logColorChoice casts it.
        drawView.setCurrentColor(-439993);
        setColorIcon(-439993);

        cropOverlay.setup(2, false, false, 1, 1);
        cropOverlay.setVisibility(View.INVISIBLE);
        // An empty rectangle is used until onImageLoaded supplies the loaded image's bounds.
        Rect r = new Rect(0, 0, 0, 0);
        cropOverlay.setBitmapRect(r);

        loadingDialog = (LoadingDialog) new DialogBuilder(this, DrawManActivity.class).create(3);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Intent extras win, and the Bundle is read only when there is no Intent. Missing extras
        // fall back to source 6 and a null path, and a null or empty path makes onDrawViewReady
        // finish the activity.
        if (getIntent() != null) {
            imagePath = getIntent().getStringExtra("extra_image_path");
            fromSource = getIntent().getIntExtra("key_from", 6);
        } else if (savedInstanceState != null) {
            // 系统回收后，通过bundle传递状态数据
            imagePath = savedInstanceState.getString("extra_image_path");
            fromSource = savedInstanceState.getInt("key_from", 6);
        }

        // The loading view stays up until onImageLoaded reports success.
        showLoading(true);
    }

    /**
     * 保存图片路径和入口来源
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Storing both values lets the Bundle branch of onCreate read them back.
        super.onSaveInstanceState(outState);
        outState.putString("extra_image_path", imagePath);
        outState.putInt("key_from", fromSource);
    }

    private void showLoading(boolean flag) {
        if (flag) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
    }

    /**
     * 清除所有工具的选中状态
     */
    private void clearToolSelection() {
        // The cut button is cleared too, so a caller that selects one tool right after this call
        // ends with only that tool selected.
        arrowButton.setSelected(false);
        rectangleButton.setSelected(false);
        textButton.setSelected(false);
        mosaicButton.setSelected(false);
        cutButton.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // The preamble runs before the switch on every click. The delete button commits the edited
        // shape only when drawing is enabled, and the color selector toggles the color menu. Any
        // other click leaves edit mode and puts the view back on currentPathType.
        int id = v.getId();
        if (id == R.id.btn_path_delete) {
            // 取消编辑
            if (canDraw) {
                drawView.commitEditPath();
                btnPathDelete.setVisibility(View.INVISIBLE);
            }
        } else {
            if (id == R.id.color_selector) {
                toggleColorMenu();
            } else {
                drawView.exitEditMode();
                drawView.applyPathType(currentPathType);
                btnPathDelete.setVisibility(View.INVISIBLE);
            }
        }

        switch (v.getId()) {
            // 退出
            case R.id.draw_activity_return:
                // 裁剪中则取消裁剪，否则退出
                if (cutButton.isSelected()) {
                    // cutButton's selected flag doubles as the crop-mode flag, so the first press
                    // of return leaves crop mode and only a second press reaches confirmAbort.
                    setCropMode(false);
                    break;
                }
                confirmAbort();
                break;


            // 撤销上次操作
            case R.id.draw_activity_undo:
                if (canDraw) {
                    setCropMode(false);
                    drawView.undo();
                }

                break;


            // 分享以及保存图片
            case R.id.draw_activity_share:

                if (!canDraw) {
                    return;
                }

                // prepareSave runs on the UI thread before the worker starts. Crop mode is
                // switched off so the share button, not the confirm button, is showing once saving
                // ends.
                drawView.prepareSave();

                setCropMode(false);
                showProgress(R.string.draw_man_saving);
                // saveDrawing runs off the UI thread. The result is posted through a local copy of
                // handler, so the null check and the send use one reference even if onDestroy
                // clears the field meanwhile.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean saved = saveDrawing();
                        Handler h = handler;
                        if (h != null) {
                            h.sendEmptyMessage(saved ? MSG_SAVE_FINISHED : MSG_SAVE_FAILED);
                        }
                    }
                }).start();
                // These reports go out when saving starts, whatever its result.
                if (fromSource == 7) {
                    ReportFacade.report(80258);
                } else if (fromSource == 6) {
                    ReportFacade.report(80270);
                }

                // 保存后显示悬浮窗引导
                if (!AccessHelper.isFloatWindowEnabled() && GuidePresenter.isGuideEnabled()
                        && PrefStore.getInstance().getBoolean("IS_SS_S_F_W_T", true)) {
                    // The desk guide opens at most once. It requires the float window to be off,
                    // the guide to be enabled and the preference flag (default true) to be set,
                    // and the flag is cleared before the guide starts.
                    PrefStore.getInstance().putBoolean("IS_SS_S_F_W_T", false);
                    ReportFacade.report(80323);
                    DeskGuideActivity.startGuide(this);
                }

                break;

            // 裁剪完成
            case R.id.draw_activity_share_ok_btn:
                if (!canDraw) {
                    return;
                }

                // Crop mode is switched off before the bounds are read from the overlay's static
                // Edge state; the view later signals completion through onCropFinished.
                setCropMode(false);

                // 图片进行裁剪
                float left = Edge.LEFT.getCoordinate();
                float top = Edge.TOP.getCoordinate();
                float right = Edge.getRightBound();
                float bottom = Edge.getBottomBound();

                drawView.cropImage(left, top, right, bottom);
                break;
            // 马赛克
            case R.id.draw_activity_mosaic:
                // The first tap on mosaic selects it, and another tap while it is selected opens
                // the size popup. In both cases the color selector is hidden and the view switches
                // to mosaic.
                if (canDraw) {
                    setCropMode(false);
                    setColorSelectorVisible(false);
                    if (!mosaicButton.isSelected()) {
                        clearToolSelection();
                        mosaicButton.setSelected(true);
                    } else {
                        showMosaicSizeMenu(mosaicButton);
                    }
                    drawView.setCurrentPathType(PathType.mosaic);
                    currentPathType = PathType.mosaic;
                }
                break;

            // 文字
            case R.id.draw_activity_text:
                if (!canDraw)
                    return;
                setCropMode(false);
                setColorSelectorVisible(true);
                // showToolGuide runs only on the tap that newly selects the tool, and its
                // preference key limits each tip to one showing.
                if (!textButton.isSelected()) {
                    clearToolSelection();
                    textButton.setSelected(true);

                    // 第一次使用时弹提示，并记录
                    showToolGuide(R.id.draw_activity_text);
                }
                // Both the view and currentPathType are updated, so later exits from edit mode,
                // crop mode or scaling come back to this tool.
                drawView.setCurrentPathType(PathType.text);
                currentPathType = PathType.text;
                break;

            // 箭头
            case R.id.draw_activity_arrow:
                if (!canDraw)
                    return;

                setCropMode(false);
                setColorSelectorVisible(true);

                if (!arrowButton.isSelected()) {
                    clearToolSelection();
                    arrowButton.setSelected(true);

                    // 第一次使用时弹提示，并记录
                    showToolGuide(R.id.draw_activity_arrow);
                }
                drawView.setCurrentPathType(PathType.arrow);

                currentPathType = PathType.arrow;

                break;

            // 方框
            case R.id.draw_activity_rectangle:
                if (!canDraw)
                    return;

                setCropMode(false);
                setColorSelectorVisible(true);
                if (!rectangleButton.isSelected()) {
                    clearToolSelection();
                    rectangleButton.setSelected(true);
                    // 第一次使用时弹提示，并记录
                    showToolGuide(R.id.draw_activity_rectangle);
                }
                drawView.setCurrentPathType(PathType.rectangle);

                currentPathType = PathType.rectangle;
                break;

            // 裁剪
            case R.id.draw_activity_cut:

                if (!canDraw) {
                    return;
                }
                // Toggles crop mode. setCropMode(true) clears every selection, so the cut button
                // has to be selected after that call.
                if (!cutButton.isSelected()) {
                    setCropMode(true);
                    setColorSelectorVisible(false);
                    cutButton.setSelected(true);
                } else {
                    setCropMode(false);
                    cutButton.setSelected(false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 设置画笔颜色选中器的可见性
     */
    private void setColorSelectorVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the selector's space in the layout while it is hidden.
        if (visible) {
            colorSelector.setVisibility(View.VISIBLE);
        } else {
            colorSelector.setVisibility(View.INVISIBLE);
        }
    }

    private void setCropMode(boolean isCrop) {
        // Entering crop mode shows the overlay, sized to the current image rectangle, and swaps
        // the share button for the confirm button. Leaving it hides the overlay and confirm button
        // and reselects the button for currentPathType, which also deselects cut.
        if (isCrop) {
            clearToolSelection();
            cropOverlay.setVisibility(View.VISIBLE);

            shareOkButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            cropOverlay.setBitmapRect(drawView.getImageRect());
        } else {
            shareOkButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            cropOverlay.setVisibility(View.INVISIBLE);
            syncToolSelection();
        }
    }

    // 中止做图
    private void confirmAbort() {
        // With no unsaved edits the screen closes at once. Otherwise a dialog asks, and only its
        // positive button finishes the activity; the negative listener has an empty body.
        boolean hasEdit = hasNoEdits == false;
        if (hasEdit) {

            DialogBuilder builder = new DialogBuilder(this, DrawManActivity.class);
            builder.setTitle(getString(R.string.abort_draw)).setMessage(getString(R.string.whether_abort_draw))
                    .setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    }).setNegativeButton(R.string.continue_draw, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            builder.create(2).show();

        } else {
            finish();
        }
    }

    // 分享保存后的图片
    final void shareImage() {
        // Shares a one-item list whose ImageInfo carries only the saved path; the finish and
        // cancel callbacks have empty bodies.
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.path = savedImagePath;
        ArrayList<ImageInfo> list = new ArrayList<>(1);
        list.add(imageInfo);
        ShareManager.share(this, 15, list, new ShareManager.OnShareListener() {

            @Override
            public void onShareFinished() {
            }

            @Override
            public void onShareCanceled() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeFlag) {
            resumeFlag = false;
            ReportFacade.report(6, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pause that finds pauseFlag set arms resumeFlag for the next onResume.
        if (pauseFlag) {
            pauseFlag = false;
            resumeFlag = true;
        }
    }

    private void showProgress(int msg) {
        // The isShowing check makes repeated calls do nothing while the dialog is already up.
        if ((loadingDialog != null) && (!loadingDialog.isShowing())) {
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        }
    }

    final void hideProgress() {
        // Does nothing when the dialog is missing or hidden, so onDestroy can call it whether or
        // not a save is running.
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.setMessage("");
            loadingDialog.dismiss();
        }
    }

    // 马赛克大小选择弹窗
    private void showMosaicSizeMenu(View anchorView) {
        // The popup is inflated and wired once. measure(0, 0) measures the content unconstrained
        // before the window is first built.
        if (mosaicSizePopup == null) {
            View popView = LayoutInflater.from(this).inflate(R.layout.layout_mosaic_size_popup_menu, null);
            popView.measure(0, 0);
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.mosaic_bigger:
                            // Levels run from 2 (small) to 5 (bigger), and an unrecognized id
                            // falls back to 3, the same as the initial defaultLevel.
                            defaultLevel = 5;
                            break;
                        case R.id.mosaic_big:
                            defaultLevel = 4;
                            break;

                        case R.id.mosaic_small:
                            defaultLevel = 2;
                            break;

                        case R.id.mosaic_norm:
                        default:
                            defaultLevel = 3;
                            break;
                    }

                    // The chosen level goes straight to the view, and the popup closes after each
                    // pick.
                    drawView.setMosaicSize(defaultLevel);
                    mosaicSizePopup.dismiss();
                }
            };

            popView.findViewById(R.id.mosaic_bigger).setOnClickListener(listener);
            popView.findViewById(R.id.mosaic_big).setOnClickListener(listener);
            popView.findViewById(R.id.mosaic_norm).setOnClickListener(listener);
            popView.findViewById(R.id.mosaic_small).setOnClickListener(listener);
            mosaicSizePopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mosaicSizePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mosaicSizePopup.setFocusable(true);
            mosaicSizePopup.setOutsideTouchable(true);
        }

        View contentView = mosaicSizePopup.getContentView();
        // Selection is refreshed on every show. Because defaultLevel only ever takes the values 2
        // to 5, exactly one size button is highlighted.
        contentView.findViewById(R.id.mosaic_bigger).setSelected(5 == defaultLevel);
        contentView.findViewById(R.id.mosaic_big).setSelected(4 == defaultLevel);
        contentView.findViewById(R.id.mosaic_norm).setSelected(3 == defaultLevel);
        contentView.findViewById(R.id.mosaic_small).setSelected(2 == defaultLevel);

        int[] windowLocation = new int[2];
        anchorView.getLocationOnScreen(windowLocation);
        // The popup hangs from bottomBar rather than the tapped button, moved right by half the
        // screen width minus 80dp and up by 120dp. On a 1080-pixel-wide screen at density 3 that
        // is 540 minus 240, so about 300 px right and 360 px up.
        mosaicSizePopup.showAsDropDown(bottomBar,
                ScreenUtils.getScreenWidth(this) / 2 - DensityUtil.dip2px(this, 80.0F),
                -DensityUtil.dip2px(this, 120.0F));
    }

    private void toggleColorMenu() {
        // Does nothing before initColorMenu has run or while the menu is already visible; the show
        // callback hides the selector icon.
        if (colorMenu != null) {
            if (colorMenu.getMenuView().getVisibility() != View.VISIBLE) {
                colorMenu.show(new ColorSelectMenu.OnShowListener() {
                    @Override
                    public void onShow() {
                        setColorSelectorVisible(false);
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This close report and EventReporter.recordEnd pair with the report and recordStart in
        // start3; each side carries the free heap memory at that moment.
        ReportFacade.report(80289, StatRecord.create(1, Runtime.getRuntime().freeMemory()));

        EventReporter.recordEnd(0, EventReporter.getStartRecord(), Runtime.getRuntime().freeMemory());

        if (drawView != null) {
            drawView.release();
        }

        de.greenrobot.event.EventBus.getDefault().unregister(this);

        hideProgress();

        // Dropping pending messages and nulling the field means a save that finishes after destroy
        // neither hides a dialog nor starts sharing.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    /**
     * Message codes sent by the save thread and dispatched in handler.
     */
    static final int MSG_SAVE_FINISHED = 2;
    static final int MSG_SAVE_FAILED = 3;

    @Override
    public void onDrawViewReady() {
        // Called by the view once it can load; an empty or null path closes the screen instead.
        if (!TextUtils.isEmpty(imagePath)) {
            drawView.loadImage(imagePath, this);
        } else {
            finish();
        }
    }

    /**
     * Wires the menu container and the four color buttons once. A tap on a color logs the choice
     * against the old color, then sets the pen color and the icon, while a tap on the container
     * itself is ignored. The menu's open and close listeners hide and show the selector icon.
     */
    private void initColorMenu() {
        if (colorMenu == null) {

            View colorSelectMenu = findViewById(R.id.color_select_menu);
            colorSelectMenu.setVisibility(View.INVISIBLE);

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int selectedColor;

                    if (v.getId() == R.id.color_select_menu) {
                        return;
                    }

                    // Must run before setColorIcon below, because it compares the tapped color
                    // with the tag that setColorIcon overwrites.
                    logColorChoice(v.getId());

                    switch (v.getId()) {
                        case R.id.color_1:
                            selectedColor = Color.BLACK;
                            break;

                        case R.id.color_2:
                            selectedColor = -8531168;
                            break;

                        case R.id.color_3:
                            selectedColor = -677853;
                            break;

                        case R.id.color_4:
                            selectedColor = -439993;
                            break;

                        default:
                            selectedColor = -439993;
                            break;

                    }
                    // 设置当前点选的颜色
                    drawView.setCurrentColor(selectedColor);

                    setColorIcon(selectedColor);
                }

            };

            View color1 = colorSelectMenu.findViewById(R.id.color_1);
            View color2 = colorSelectMenu.findViewById(R.id.color_2);
            View color3 = colorSelectMenu.findViewById(R.id.color_3);
            View color4 = colorSelectMenu.findViewById(R.id.color_4);

            colorSelectMenu.setOnClickListener(listener);
            color1.setOnClickListener(listener);
            color2.setOnClickListener(listener);
            color3.setOnClickListener(listener);
            color4.setOnClickListener(listener);

            colorMenu = ColorSelectMenu.create(colorSelectMenu, this);
            colorMenu.setOnOpenListener(new ColorSelectMenu.OnOpenListener() {

                @Override
                public void onOpen() {
                    setColorSelectorVisible(false);
                }
            });
            colorMenu.setOnCloseListener(new ColorSelectMenu.OnCloseListener() {

                @Override
                public void onClose() {
                    setColorSelectorVisible(true);
                }
            });

        }
    }

    private void logColorChoice(int id) {
        // Reports only real changes. A tap on the color already stored in the tag returns early,
        // and so does an unknown id. For example, with the tag at -439993, tapping color_4 sends
        // nothing, and tapping color_1 sends one report for source 6 or 7.
        int curColor = (Integer) colorSelector.getTag();

        switch (id) {
            case R.id.color_1: {
                if (Color.BLACK == curColor) {
                    return;
                }
            }
            break;

            case R.id.color_2: {
                if (-8531168 == curColor) {
                    return;
                }
                break;
            }

            case R.id.color_3: {
                if (-677853 == curColor) {
                    return;
                }
                break;
            }

            case R.id.color_4: {
                if (-439993 == curColor) {
                    return;
                }
                break;
            }

            default: {
                return;
            }

        }

        // Sources other than 6 and 7 send no report.
        if (fromSource == 6) {
            ReportFacade.report(80373);
        }
        if (fromSource == 7) {
            ReportFacade.report(80372);
        }
    }

    @Override
    public void onPathStart(DrawPath path) {

    }

    @Override
    public void onPathCreated(DrawPath path) {

        // Only arrow, text and rectangle shapes bring up the color selector showing their own
        // color; mosaic paths skip this step but are still logged.
        if (path.getType().equals(PathType.arrow) || path.getType().equals(PathType.text)
                || path.getType().equals(PathType.rectangle)) {
            lastPath = path;
            showColorSelector(path.getColor());
        }

        // 打印涂鸦形状的日志
        logPathCreated(path);
    }

    @Override
    public void onPathEdited(DrawPath path) {

        // Any shape edit marks the drawing as changed and shows the edited shape's color on the
        // icon.
        hasNoEdits = false;
        setColorIcon(path.getColor());
    }

    @Override
    public void onToggleToolPanel() {
        // onToolPanelChanged has an empty body, so the toggle only flips the flag.
        isToolPanelShown = !isToolPanelShown;
        onToolPanelChanged(isToolPanelShown);
    }

    @Override
    public void onCropFinished() {
        // A finished crop counts as an edit, and the toolbar leaves crop mode.
        hasNoEdits = false;
        setCropMode(false);
    }

    @Override
    public void onStartScale() {

    }

    @Override
    public void onFinishScale() {
        // 恢复跟之前的点选一致
        if (drawView != null) {
            // After a scale gesture the view is put back on the tool chosen before it.
            com.tencent.wscl.base.log.LogUtil.log("DrawmanView", "onFinishScale");
            drawView.setCurrentPathType(currentPathType);
        }
    }

    /**
     * 根据currentPathType切换工具面板的选中状态
     */
    private void syncToolSelection() {
        // Clears everything, cut included, then selects only the button that matches
        // currentPathType.
        clearToolSelection();
        if (currentPathType == PathType.mosaic) {
            mosaicButton.setSelected(true);
        } else if (currentPathType == PathType.rectangle) {
            rectangleButton.setSelected(true);
        } else if (currentPathType == PathType.arrow) {
            arrowButton.setSelected(true);
        } else if (currentPathType == PathType.text) {
            textButton.setSelected(true);
        }
    }

    private void onToolPanelChanged(boolean open) {
    }

    private void showColorSelector(int color) {
        this.setColorSelectorVisible(true);
        this.setColorIcon(color);
    }

    private void updateColorSelector() {
        // Used when edit mode ends: the selector reappears, showing the view's current color, only
        // while text, arrow or rectangle is selected.
        if (textButton.isSelected() || arrowButton.isSelected() || rectangleButton.isSelected()) {
            this.setColorSelectorVisible(true);
            this.setColorIcon(drawView.getCurrentColor());
        } else {
            this.setColorSelectorVisible(false);
        }
    }

    private void setColorIcon(int color) {
        // Maps the four palette values to their circle drawables and stores the value as the tag;
        // any other value leaves both the icon and the tag unchanged.
        switch (color) {
            case -439993:
                ((ImageView) colorSelector).setImageResource(R.drawable.circle_red_selector);
                colorSelector.setTag(-439993);
                break;

            case -677853:
                ((ImageView) colorSelector).setImageResource(R.drawable.circle_orange_selector);
                colorSelector.setTag(-677853);
                break;

            case -8531168:
                ((ImageView) colorSelector).setImageResource(R.drawable.circle_green_selector);
                colorSelector.setTag(-8531168);
                break;

            case Color.BLACK:
                ((ImageView) colorSelector).setImageResource(R.drawable.circle_black_selector);
                colorSelector.setTag(Color.BLACK);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the return button and is always consumed, so it never reaches the default
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cutButton.isSelected()) {
                setCropMode(false);
            } else {
                confirmAbort();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onImageLoaded(boolean result) {
        // Each success enables the tools, hides the loading view, sets the view to mosaic and
        // gives the crop overlay the image bounds, while the first-entry work runs once. A failure
        // keeps the tools disabled, and a later FileChangeEvent for the same path reloads the
        // image.
        if (result) {
            canDraw = true;
            showLoading(false);

            if (isFirstEntry) {
                initColorMenu();

                if (!mosaicButton.isSelected()) {
                    clearToolSelection();
                    mosaicButton.setSelected(true);
                }
                isFirstEntry = false;
            }
            drawView.setCurrentPathType(PathType.mosaic);
            cropOverlay.setBitmapRect(drawView.getImageRect());
        } else {
            canDraw = false;
        }
    }


    final boolean saveDrawing() {
        // Per-shape statistics are sent before any check, so they go out even when saving then
        // returns false.
        logPathStats(drawView.getDrawPathList());

        // A null bitmap or an empty source path returns false, which the caller turns into
        // MSG_SAVE_FAILED.
        Bitmap bitmap = drawView.getMixLayerBitmap();

        // 没有图片或路径时取消保存
        if (bitmap == null || TextUtils.isEmpty(imagePath)) {
            return false;
        }

        // 源文件
        File originFile = new File(imagePath);
        // Timestamp captured before writing and later stored in the EXIF DateTime field.
        final long nowTime = System.currentTimeMillis();

        File parent = new File(StoragePath.getSaveDir());
        String fileName = buildOutputName(originFile.getName());
        // mkdir creates only the last directory level of the save directory.
        if (!parent.exists()) {
            parent.mkdir();
        }
        // Assigned before the write, so sharing and the GifUpdateEvent comparison use this path.
        savedImagePath = parent + File.separator + fileName;

        File file = new File(parent, fileName);
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);

            // Compressed as JPEG at quality 100. The bitmap is recycled right after the flush and
            // is not used again in this method.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            bitmap.recycle();

            // 写入保存时的时间
            ExifWriter wr = new ExifWriter(file.getAbsolutePath());
            // EXIF is written through the saved file's absolute path after the pixel data has been
            // flushed.
            wr.setAttribute("DateTime", DateUtil.formatExifTime(nowTime));
            wr.save();

            // The new file is described through ImageInfoUtil and added to ImageDataManager.
            ImageInfo info = new ImageInfo();
            info.path = file.getAbsolutePath();
            ImageInfoUtil.fillImageInfo(info, true);

            ImageDataManager.getInstance().addImage(info);

            // 保存后重置未编辑标志
            hasNoEdits = true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            // An IOException or FileNotFoundException inside the try returns false; errors while
            // closing are ignored and do not change the result.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
        return true;
    }

    private String buildOutputName(String originName) {
        // Keeps the source suffix and replaces the stem with IMG_ plus the current time. photo.png
        // gives IMG_<yyyyMMdd_HHmmss>.png, and a name ending in a dot gives an empty suffix and so
        // .jpg. A name with no dot makes position -1, so the whole name becomes the suffix.
        final int position = originName.lastIndexOf('.');
        String sufix = originName.substring(position + 1);

        if (TextUtils.isEmpty(sufix)) {
            sufix = "jpg";
        }
        String prefix = "IMG";
        return !TextUtils.isEmpty(prefix)
                ? prefix + "_" + DateUtil.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + "." + sufix
                : null;
    }

    @Override
    public void onEditPathShown(boolean visible) {
        // The delete button shows while a shape is in edit mode; when editing ends, the color
        // selector is re-evaluated from the selected tool.
        this.isEditingPath = visible;

        if (visible) {
            btnPathDelete.setVisibility(View.VISIBLE);
        } else {
            updateColorSelector();
            btnPathDelete.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onUndoCountChanged(int undoCount) {
        // Any change in the undo count marks the drawing as edited, including a drop back to zero,
        // so confirmAbort still asks after everything has been undone. The undo button is visible
        // only while the count is above zero.
        hasNoEdits = false;
        this.undoCount = undoCount;
        if (undoCount > 0) {
            if (undoButton.getVisibility() != View.VISIBLE) {
                undoButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (undoButton.getVisibility() != View.INVISIBLE) {
                undoButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Entry point for other screens. It sends a start report and calls recordStart with the free
     * heap memory, then launches with the path and source extras that onCreate reads. A failing
     * startActivity is caught and printed.
     */
    public static void start3(Context context, String path, int from) {
        ReportFacade.report(80289, StatRecord.create(0, Runtime.getRuntime().freeMemory()));

        EventReporter.recordStart(Runtime.getRuntime().freeMemory());

        final Intent intent = new Intent(context, DrawManActivity.class);
        intent.putExtra("extra_image_path", path);
        intent.putExtra("key_from", from);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计保存时各涂鸦形状的数量
     */
    private void logPathStats(ArrayList<DrawPath> list) {
        // Sends one report per path, chosen by its type, with a separate ID set for sources 6 and
        // 7; a null list, an empty list or any other source sends nothing. For example, two
        // mosaics and one arrow from source 6 send 80269 twice and 80263 once.
        if (list == null || list.size() <= 0) {
            return;
        }

        PathType type;

        if (fromSource == 7) {
            for (int i = 0; i < list.size(); i++) {
                type = list.get(i).getType();
                switch (type) {
                    case mosaic:
                        ReportFacade.report(80257);
                        break;

                    case rectangle:
                        ReportFacade.report(80255);
                        break;

                    case arrow:
                        ReportFacade.report(80251);
                        break;

                    case text:
                        ReportFacade.report(80253);
                        break;

                    default:
                        break;
                }
            }
        } else if (fromSource == 6) {
            for (int i = 0; i < list.size(); i++) {
                type = list.get(i).getType();
                switch (type) {
                    case mosaic:
                        ReportFacade.report(80269);
                        break;

                    case rectangle:
                        ReportFacade.report(80267);
                        break;

                    case arrow:
                        ReportFacade.report(80263);
                        break;

                    case text:
                        ReportFacade.report(80265);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * 统计涂鸦形状个数
     */
    private void logPathCreated(DrawPath path) {
        // Single-path counterpart called when a shape is created, with its own IDs per source; a
        // null path sends nothing.
        if (path == null) {
            return;
        }

        PathType type = path.getType();
        if (fromSource == 7) {
            switch (type) {
                case mosaic:
                    ReportFacade.report(80256);
                    break;

                case rectangle:
                    ReportFacade.report(80254);
                    break;

                case arrow:
                    ReportFacade.report(80250);
                    break;

                case text:
                    ReportFacade.report(80252);
                    break;

                default:
                    break;
            }
        } else if (fromSource == 6) {
            switch (type) {
                case mosaic:
                    ReportFacade.report(80268);
                    break;

                case rectangle:
                    ReportFacade.report(80266);
                    break;

                case arrow:
                    ReportFacade.report(80262);
                    break;

                case text:
                    ReportFacade.report(80264);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 工具面板的一些小tips
     */
    private void showGuideToast(String content) {
        // The toast is built once on the application context from a custom layout and anchored at
        // the bottom, using a dimension-resource offset. Later calls only replace its text and
        // show it again for LENGTH_LONG.
        if (guideToast == null) {
            Context appContext = GalleryApp.getInstance().getApplicationContext();
            int y = appContext.getResources().getDimensionPixelSize(R.dimen.black_toast_bottom_height);
            guideToast = new Toast(appContext);
            LayoutInflater inflater = LayoutInflater.from(appContext);
            View toastView = inflater.inflate(R.layout.layout_darw_man_guide_toast, null);
            guideToast.setView(toastView);
            guideToast.setGravity(Gravity.BOTTOM, 0, y);
        }
        View toastView = guideToast.getView();
        TextView contentTxt = (TextView) toastView.findViewById(R.id.draw_man_guide_toast_text);
        contentTxt.setText(content);

        guideToast.setDuration(Toast.LENGTH_LONG);
        guideToast.show();
    }

    public void showToolGuide(int id) {
        boolean flag;
        String content;
        // Text, arrow and rectangle each have their own preference key, which defaults to true and
        // is cleared before the tip shows, so each tip appears once; any other id shows nothing.
        switch (id) {
            case R.id.draw_activity_text:
                flag = PrefStore.getInstance().getBoolean("D_M_F_U_T", true);
                if (flag) {
                    PrefStore.getInstance().putBoolean("D_M_F_U_T", false);
                    content = getString(R.string.draw_man_guide_text);
                    showGuideToast(content);
                }
                break;

            case R.id.draw_activity_arrow:
                flag = PrefStore.getInstance().getBoolean("D_M_F_U_A", true);
                if (flag) {
                    PrefStore.getInstance().putBoolean("D_M_F_U_A", false);
                    content = getString(R.string.draw_man_guide_arrow);
                    showGuideToast(content);
                }
                break;

            case R.id.draw_activity_rectangle:
                flag = PrefStore.getInstance().getBoolean("D_M_F_U_R", true);
                if (flag) {
                    PrefStore.getInstance().putBoolean("D_M_F_U_R", false);
                    content = getString(R.string.draw_man_guide_rectangle);
                    showGuideToast(content);
                }
                break;

            default:
                break;
        }
    }

    public void onEventMainThread(GifUpdateEvent gue) {
        // Reacts only to type-2 events that carry at least one image. When the first image is the
        // file just saved, the share result dialog, if one exists, is marked successful, and the
        // loading view is hidden only while the progress dialog is showing.
        if (gue != null && gue.imageList != null && gue.imageList.size() >= 1 && gue.getType() == 2) {
            if (gue.imageList.get(0).path.equals(savedImagePath)) {
                if (shareResultView != null) {
                    shareResultView.setShareResult(true);
                }
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                showLoading(false);
            }
        }
    }

    public void onEventMainThread(FileChangeEvent event) {
        // A type-4 change to the file being edited, with paths compared ignoring case, reloads it,
        // but only while canDraw is still false after a failed load.
        if (event.type == 4 && event.path != null) {
            if (imagePath != null && event.path.equalsIgnoreCase(imagePath)) {
                if (drawView != null) {
                    if (!canDraw) {
                        drawView.loadImage(imagePath, this);
                    }
                }
            }
        }
    }
}
