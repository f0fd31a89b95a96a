/*
 * Builds a grid of local photo categories from which the user picks wallpapers, and lets the user
 * upload one photo as a wallpaper. On each resume, refreshData rebuilds categoryItems from four
 * ImageManager types plus the timeline media list, shows or hides the lazily inflated empty view,
 * and hands the list to the adapter. Tapping a category reloads its photos and opens the photo
 * picker, and the picked photos go to WallPaperCutActivity. The upload button first needs an
 * agreement whose acceptance is saved under the preference key IS_U_W_L_D; it then picks one photo
 * and sends it from a background thread. Back navigation and BackEvent type 0 use MonitorManager's
 * selection to decide between posting BackEvent(1) and opening MyWallpaperActivity.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import BELVELIA.UploadPicToCDNReq;
import BELVELIA.UploadPicToCDNResp;
import BELVELIA.WallPaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.imagemanager.ImageManager;
import com.tencent.gallerymanager.business.media.MediaTypeManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.event.BackEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.WallpaperCategoryItem;
import com.tencent.gallerymanager.model.MediaUtil;
import com.tencent.gallerymanager.monitor.MonitorManager;
import com.tencent.gallerymanager.stats.report.StatisticsReporter;
import com.tencent.gallerymanager.ui.adapter.WallpaperCategoryAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.callback.OnItemClickListener;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.selectphoto.PhotoSelectBuilder;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCallback;
import com.tencent.gallerymanager.ui.main.selectphoto.loader.SelectPhotoLoader;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;
import com.tencent.gallerymanager.ui.view.GridUniformSpacingDecoration;
import com.tencent.gallerymanager.util.AccountUtil;
import com.tencent.gallerymanager.util.BitmapUtil;
import com.tencent.gallerymanager.util.FileHashUtil;
import com.tencent.gallerymanager.util.ListUtil;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtil;
import com.tencent.gallerymanager.net.protocol.session.NetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.request.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 壁纸分类界面
 */
public class WallpaperCategoryActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {
    private View rootLayout;                                            // 根布局
    private View topView;                                               // 顶部工具栏
    private View noPhotoView;                                           // 无照片显示布局
    /**
     * Inflated at most once, the first time the empty view must be shown; after that noPhotoView
     * holds the inflated layout.
     */
    private ViewStub noPhotoStub;
    private View uploadButton;                                          // 上传壁纸按钮
    private RecyclerView categoryList;                                  // 分类列表
    private WallpaperCategoryAdapter categoryAdapter;                   // 分类适配器
    private NCGridLayoutManager gridLayoutManager;
    /**
     * onItemClick indexes this list by adapter position, so it must keep the same order it had
     * when it was passed to the adapter.
     */
    private List<WallpaperCategoryItem> categoryItems = new ArrayList<>();           // 分类列表数据
    /**
     * Kept from the last refresh so a tap on the timeline category (type -1) reuses it instead of
     * loading it again; it may be null if the media list was missing.
     */
    private ArrayList<ImageInfo> timelinePhotos;                        // 时间轴照片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_category);
        // Views must be looked up first, because initRecyclerView uses categoryList.
        initViews();
        setImmersiveStatusBar(true);
        initRecyclerView();
        // 注册EventBus
        EventBus.getDefault().register(this);
        // Reported once per creation; the category data itself is loaded in onResume, not here.
        StatisticsReporter.report(81503);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        topView = findViewById(R.id.top_view);
        uploadButton = findViewById(R.id.tv_upload_wallpaper);
        categoryList = ((RecyclerView) findViewById(R.id.rv_category));
        noPhotoStub = ((ViewStub) findViewById(R.id.vs_none_photo_layout));
        findViewById(R.id.btn_exciting_back).setOnClickListener(this);
        uploadButton.setOnClickListener(this);
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        // The adapter is created with no data; it receives categoryItems on each refreshData.
        categoryAdapter = new WallpaperCategoryAdapter(this, new GlideImageLoader<>(this));
        categoryAdapter.setOnItemClickListener(this);
        categoryList.setAdapter(categoryAdapter);
        // The column count and the spacing decoration both come from ThumbLayoutConfig, the count
        // from getCategorySpanCount and the spacing from getItemSpacing.
        gridLayoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getCategorySpanCount());
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridLayoutManager.setModuleName("WallpaperCategoryActivity");
        // With no item animator, the full notifyDataSetChanged in refreshData redraws the grid
        // without per-item animations.
        categoryList.setItemAnimator(null);
        categoryList.setHasFixedSize(true);
        categoryList.setLayoutManager(gridLayoutManager);
        categoryList.addItemDecoration(new GridUniformSpacingDecoration(ThumbLayoutConfig.getInstance(this).getItemSpacing()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means categories reflect photos added or deleted while another
        // screen was on top.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销EventBus
        EventBus.getDefault().unregister(this);
    }

    // ============================分类数据获取==================================================

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Clearing first stops each resume from appending duplicate categories. The order of the
        // calls below is the order of the grid, and a type with no photos is skipped, so positions
        // shift: if type 1002 is empty, type 1 moves to position 1.
        categoryItems.clear();
        addCategory(1000);
        addCategory(1002);
        addCategory(1);
        addCategory(65);
        addTimelineCategory();              // 时间轴照片
        // Must run after every category has been added, since it only checks whether categoryItems
        // ended up empty.
        updateEmptyState();
        categoryAdapter.setData(categoryItems);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * 更新空界面显示状态
     */
    private void updateEmptyState() {
        // Any category, even one holding a single photo, hides the empty view.
        if (categoryItems.size() > 0) {
            setEmptyViewVisible(false);
        } else {
            setEmptyViewVisible(true);
        }
    }

    /**
     * 设置空界面的显示状态
     */
    private void setEmptyViewVisible(boolean visible) {
        // A ViewStub can be inflated only once, so the stub is inflated on the first call that
        // shows the empty view and later calls reuse noPhotoView.
        if (visible) {
            if (noPhotoView == null) {
                noPhotoView = noPhotoStub.inflate();
                TextView noPhoto = ((TextView) noPhotoView.findViewById(R.id.none_photo_tv));
                ImageView noPhotoIv = ((ImageView) noPhotoView.findViewById(R.id.none_photo_iv));
                noPhoto.setText(getString(R.string.photo_thumb_none_photo));
                noPhotoIv.setImageResource(R.mipmap.no_photo_classifty);
            }
            if (noPhotoView.getVisibility() != View.VISIBLE) {
                noPhotoView.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding does nothing when the empty view was never inflated.
            if (noPhotoView != null && noPhotoView.getVisibility() == View.VISIBLE) {
                noPhotoView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 指定分类添加到列表
     */
    private void addCategory(int type) {
        // The type's photo list is loaded here only to derive the count and the cover; onItemClick
        // loads it again when the category is tapped.
        ArrayList<AbsImageInfo> list = ImageManager.getInstance()
                .loadByType(type, new SelectPhotoLoader(ScreenUtils.getWidth(this), ScreenUtils.getHeight(this)));
        if (list != null && list.size() > 0) {
            WallpaperCategoryItem wallpaperCategoryItem = new WallpaperCategoryItem();
            wallpaperCategoryItem.type = type;
            wallpaperCategoryItem.count = list.size();
            // hasMore is read right after this type's load and before the next addCategory call
            // starts another load.
            wallpaperCategoryItem.hasMore = ImageManager.getInstance().hasMore();
            // The first photo becomes the cover; a null or empty list adds no category at all.
            wallpaperCategoryItem.cover = list.get(0);
            categoryItems.add(wallpaperCategoryItem);
        }
    }

    /**
     * 添加时间轴分类
     */
    private void addTimelineCategory() {
        // The timeline list comes from MediaTypeManager instead of ImageManager, and goes through
        // the same screen-sized SelectPhotoLoader as the typed categories.
        timelinePhotos = MediaTypeManager.getInstance()
                .getMediaList("xx_media_type_timeline_photo");
        new SelectPhotoLoader(ScreenUtils.getWidth(this), ScreenUtils.getHeight(this)).loadPhotos(timelinePhotos);
        if (timelinePhotos != null && timelinePhotos.size() > 0) {
            WallpaperCategoryItem wallpaperCategoryItem = new WallpaperCategoryItem();
            // Type -1 marks the timeline item so onItemClick serves timelinePhotos directly;
            // hasMore is always false for it.
            wallpaperCategoryItem.type = -1;
            wallpaperCategoryItem.count = timelinePhotos.size();
            wallpaperCategoryItem.hasMore = false;
            wallpaperCategoryItem.cover = timelinePhotos.get(0);
            categoryItems.add(wallpaperCategoryItem);
        }
    }

    /**
     * 上边距布局
     *
     * @param topMargin 上边距
     */
    @Override
    protected void applyTopMargin(View v, int topMargin) {
        if (v != null) {
            // The top view must sit in a RelativeLayout, or this cast throws ClassCastException;
            // the left, right and bottom margins are reset to zero.
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            llp.setMargins(0, topMargin, 0, 0);
            v.setLayoutParams(llp);
        }
    }

    /**
     * 下边距布局
     *
     * @param bottomMargin 下边距
     */
    @Override
    protected void applyBottomMargin(View v, int bottomMargin) {
        if (v != null) {
            // The bottom view's params must be FrameLayout.LayoutParams; only the bottom margin is
            // kept and the other margins become zero.
            FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) v.getLayoutParams();
            llp.setMargins(0, 0, 0, bottomMargin);
            v.setLayoutParams(llp);
        }
    }

    @Override
    protected View getTopView() {
        return topView;
    }

    @Override
    protected View getRootView() {
        return rootLayout;
    }

    /**
     * 打开壁纸分类界面
     */
    public static void start2(Context context) {
        // Launch failures, such as starting from a non-activity context without
        // FLAG_ACTIVITY_NEW_TASK, are caught and printed instead of propagated.
        try {
            Intent it = new Intent(context, WallpaperCategoryActivity.class);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 项目点击事件
     */
    @Override
    public void onItemClick(View itemView, int position) {
        // 加载分类数据
        if (ListUtil.isValidIndex(position, categoryItems)) {
            // A raw ArrayList holds either source, because loadByType yields AbsImageInfo lists
            // while timelinePhotos holds ImageInfo.
            ArrayList datas = null;
            // Typed categories are reloaded at tap time, so the picker sees the current photos,
            // while the timeline category reuses the list from the last refresh. Any other type
            // leaves datas null and nothing opens.
            switch (categoryItems.get(position).type) {
                case 1:
                case 1000:
                case 65:
                case 1002:
                    StatisticsReporter.report(81504);
                    datas = ImageManager.getInstance()
                            .loadByType(categoryItems.get(position).type, new SelectPhotoLoader(ScreenUtils.getWidth(this), ScreenUtils.getHeight(this)));
                    break;
                case -1:
                    datas = timelinePhotos;
                    break;
            }
            if (datas != null) {
                PhotoSelectBuilder.getInstance()
                        .setShowCheckbox(true)                          // 是否显示选择框
                        .setShowBottomBar(true)                         // 底部栏
                        .setPreviewText(getString(R.string.view_preview)) // 预览
                        .setShowOriginalOption(false)                   // 原图
                        .setShowEditButton(false)                       // 编辑按钮
                        .setShowTitle(false)                            // 是否显示标题
                        .setShowCount(false)
                        .setTitle(getString(R.string.choose_wallpaer))  // 标题
                        .setPhotos(datas)                               // 数据
                        .setAllowCrop(false)
                        .setMaxCount(18)                                // 最大数量
                        .start(WallpaperCategoryActivity.this, new SelectCallback() {
                            @Override
                            public void onSelected(Context context, List<AbsImageInfo> result) {
                                // A single pick and a multi-pick are reported to
                                // StatisticsReporter under different ids; both open
                                // WallPaperCutActivity at start index 0.
                                if (result != null && result.size() > 0) {
                                    if (result.size() == 1) {
                                        StatisticsReporter.report(81506);
                                    } else {
                                        StatisticsReporter.report(81505);
                                    }
                                    // The picked AbsImageInfo list is converted to WallpaperDBItem
                                    // objects, and the raw cast lets the result pass where an
                                    // ArrayList is expected.
                                    WallPaperCutActivity.start(WallpaperCategoryActivity.this, (ArrayList) WallpaperDBItem.fromImageInfos(result), 0, 41, false);
                                } else {
                                    // A null or empty result shows the list error toast instead of
                                    // opening the cut screen.
                                    ToastUtil.show(getString(R.string.get_wallpaper_list_error), ToastUtil.TipType.TYPE_ORANGE);
                                }
                            }

                            @Override
                            public void onExceedMax(Context context) {
                                ToastUtil.show(R.string.only_can_select_max_wallpaper, ToastUtil.TipType.TYPE_ORANGE);
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exciting_back:
                // BackEvent(1) is posted only when MonitorManager holds no selection, and the
                // activity finishes either way, the same rule as onBackPressed.
                if (MonitorManager.getInstance().getSelected() == null ||
                        MonitorManager.getInstance().getSelected().size() == 0) {
                    // 发射退出事件
                    EventBus.getDefault().post(new BackEvent(1));
                }
                finish();
                break;
            case R.id.tv_upload_wallpaper:
                // The flag is set only when the agreement dialog is accepted, so until then every
                // tap on the upload button shows the dialog.
                if (PrefStore.getInstance().getBoolean("IS_U_W_L_D", false)) {
                    uploadWallpaper();
                } else {
                    // 显示上传协议
                    showUploadAgreement();
                }
                break;
        }
    }

    /**
     * 上传壁纸
     */
    private void uploadWallpaper() {
        // 打开图片选择器
        PhotoSelectBuilder.getInstance()
                .setShowCheckbox(true)                          // 是否显示选择框
                .setShowBottomBar(true)                         // 底部栏
                .setShowOriginalOption(false)                   // 原图
                .setShowEditButton(false)                       // 编辑按钮
                .setShowTitle(false)                            // 是否显示标题
                .setShowCount(false)
                .setAllowCrop(false)
                .setPreviewText(getString(R.string.str_upload_start))   // 上传壁纸
                .setTitle(getString(R.string.choose_wallpaer))  // 标题
                .setMaxCount(1)                                 // 最大数量
                .start(WallpaperCategoryActivity.this, new SelectCallback() {
                    @Override
                    public void onSelected(Context context, List<AbsImageInfo> result) {
                        // Only the first picked photo is used, which matches the picker's limit of
                        // one.
                        if (result != null && result.size() > 0) {
                            final AbsImageInfo imageInfo = result.get(0);
                            ToastUtil.show(getString(R.string.str_start_upload_wallpaper), ToastUtil.TipType.TYPE_ORANGE);
                            // Decoding, compressing, hashing and the blocking request run on a
                            // plain thread, off the UI thread; each outcome returns to the UI
                            // thread through runOnUiThread to show its toast.
                            Thread uploadThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The decode is given the screen width and height; the width
                                    // and height sent below come from the decoded bitmap, not from
                                    // the file.
                                    Bitmap bitmap = BitmapUtil.decodeBitmap(imageInfo.getPath()
                                            , ScreenUtils.getWidth(WallpaperCategoryActivity.this)
                                            , ScreenUtils.getHeight(WallpaperCategoryActivity.this)
                                            , false);
                                    // A failed decode ends the upload before any request is built.
                                    if (bitmap == null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.show(getString(R.string.str_fail_upload_wallpaper), ToastUtil.TipType.TYPE_ORANGE);
                                            }
                                        });
                                        return;
                                    }
                                    // These compressed bytes are both the request payload and the
                                    // input to dataHash, while fileHash is computed from the
                                    // original file at its path, so the two hashes cover different
                                    // data.
                                    final byte[] bmpByte = BitmapUtil.compress(bitmap, 60);
                                    WallPaper wallPaper = new WallPaper();
                                    wallPaper.userId = AccountManager.getInstance().getUserId();
                                    wallPaper.fileSize = (int) MediaUtil.getFileSize(imageInfo);
                                    // Milliseconds divided by 1000 give whole seconds since the
                                    // epoch, narrowed to int like fileSize above.
                                    wallPaper.uploadTime = (int) (System.currentTimeMillis() / 1000);
                                    wallPaper.fileHash = FileHashUtil.computeHash(imageInfo.getPath());
                                    wallPaper.name = imageInfo.name;
                                    wallPaper.width = bitmap.getWidth();
                                    wallPaper.height = bitmap.getHeight();
                                    wallPaper.dataHash = com.tencent.wscl.a.a.c_2.c(bmpByte);

                                    UploadPicToCDNReq uploadPicToCDNReq = new UploadPicToCDNReq();
                                    uploadPicToCDNReq.data = bmpByte;
                                    uploadPicToCDNReq.wallPaper = wallPaper;
                                    uploadPicToCDNReq.account = AccountUtil.buildAccount(NetworkManager.getInstance().getSession());
                                    // The bitmap is recycled only after its width and height are
                                    // read and its bytes are compressed; the request that follows
                                    // needs only bmpByte.
                                    bitmap.recycle();

                                    // Blocks this thread until the reply arrives; only a non-null
                                    // response with retCode 0 counts as success, and anything else
                                    // shows the failure toast.
                                    UploadPicToCDNResp response = (UploadPicToCDNResp) RequestHelper.sendRequest(7564, uploadPicToCDNReq, new UploadPicToCDNResp());
                                    if (response != null && response.retCode == 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.show(getString(R.string.str_finish_upload_wallpaper), ToastUtil.TipType.TYPE_ORANGE);
                                            }
                                        });
                                    } else {
                                        WallpaperCategoryActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.show(getString(R.string.str_fail_upload_wallpaper), ToastUtil.TipType.TYPE_ORANGE);
                                            }
                                        });
                                    }
                                }
                            });
                            uploadThread.start();
                        } else {
                            ToastUtil.show(getString(R.string.get_wallpaper_list_error), ToastUtil.TipType.TYPE_ORANGE);
                        }
                    }

                    @Override
                    public void onExceedMax(Context context) {
                        ToastUtil.show(R.string.only_can_upload_max_wallpaper, ToastUtil.TipType.TYPE_ORANGE);
                    }
                });
    }

    /**
     * 展示上传协议
     */
    private void showUploadAgreement() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this, getClass());
        builder.setPositiveButton(R.string.str_upload_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is saved before the upload starts, so later taps on the upload button
                // skip this dialog.
                PrefStore.getInstance().setBoolean("IS_U_W_L_D", true);
                uploadWallpaper();
            }
        });
        builder.setNegativeButton(R.string.str_upload_disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setDialogStyle(33)
                .show();

    }

    @Override
    public void onBackPressed() {
        // Uses the same rule as the back button: an empty selection posts BackEvent(1) before the
        // default back handling finishes the screen.
        if (MonitorManager.getInstance().getSelected() == null ||
                MonitorManager.getInstance().getSelected().size() == 0) {
            // 发射退出事件
            EventBus.getDefault().post(new BackEvent(1));
        }
        super.onBackPressed();

    }

    /**
     * EventBus calls this on the main thread for BackEvent posts while the activity is registered,
     * from onCreate to onDestroy. Type 0 opens MyWallpaperActivity only if MonitorManager holds a
     * selection, then finishes; other types are ignored.
     */
    public void onEventMainThread(BackEvent event) {
        switch (event.getType()) {
            case 0:
                if (MonitorManager.getInstance().getSelected() != null &&
                        MonitorManager.getInstance().getSelected().size() > 0) {
                    MyWallpaperActivity.start(WallpaperCategoryActivity.this);
                }
                finish();
                break;
        }
    }

}
