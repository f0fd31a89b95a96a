/*
 * Shows GIF items in a grid backed by GifShootAdapter, or hands off straight to GifCameraActivity
 * when CloudConfig reports a count of 0 and ImageDataManager has no items of type
 * "xx_media_type_all_gif". When the grid is shown, onCreate builds the views, asks the adapter to
 * load with an "init" payload and registers on EventBus. The adapter reports back through
 * afterDataChange, which toggles the empty-state layout, and through onItemClick. GifUpdateEvent
 * posts trigger either a full "init" reload or a "delete" refresh that carries the event's data.
 */
package com.tencent.gallerymanager.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.EventPayload;
import com.tencent.gallerymanager.bean.GifShootItem;
import com.tencent.gallerymanager.cloud.CloudConfig;
import com.tencent.gallerymanager.data.ImageDataManager;
import com.tencent.gallerymanager.event.GifUpdateEvent;
import com.tencent.gallerymanager.listener.ImageSelectionListener;
import com.tencent.gallerymanager.ui.adapter.DataChangeListener;
import com.tencent.gallerymanager.ui.adapter.GifShootAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.components.layout.LayoutConfig;
import com.tencent.gallerymanager.ui.components.scroll.ScrollLoadListener;
import com.tencent.gallerymanager.ui.view.GridSpaceDecoration;

import de.greenrobot.event.EventBus;

public class AllGifShootActivity extends BaseActivity2 implements View.OnClickListener, ImageSelectionListener,
        DataChangeListener {

    private static final String TAG = AllGifShootActivity.class.getSimpleName();
    private View topBar;
    private TextView titleText;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private View noPhotoLayout;
    private View noPhotoButton;
    GifShootAdapter adapter;
    private androidx.recyclerview.widget.GridLayoutManager layoutManager;
    /**
     * This Glide manager is shared with ScrollLoadListener and is the source of requestBuilder.
     */
    RequestManager glideManager;
    /**
     * Drawable request with center-crop that uses Glide's DATA disk cache strategy, which caches
     * the original source data.
     */
    private RequestBuilder<Drawable> requestBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 如果没有gif数据，直接跳转到拍摄页面
        if(CloudConfig.getInstance(this).getCount() == 0 && ImageDataManager.getInstance().getItemsByType
                ("xx_media_type_all_gif").size() == 0) {
            GifCameraActivity.start(this);
            finish();
        } else {
            setContentView(R.layout.activity_all_gif_shoot);
            initViews();
            refreshList();
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check covers the camera branch of onCreate, which never registers.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void refreshList() {
        // Loads with a null payload tagged "init", the same call a type 2 GifUpdateEvent makes.
        adapter.refresh(new EventPayload(null, "init"));
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        topBar = findViewById(R.id.main_top_bar);
        titleText = (TextView) findViewById(R.id.main_title_tv);
        titleText.setText(R.string.all_gif_shoot);
        backButton = (ImageView) findViewById(R.id.main_title_back_btn);
        backButton.setImageResource(R.drawable.btn_title_close_b);
        backButton.setOnClickListener(this);
        // Column count comes from LayoutConfig, the same span count used to size the view pool
        // below.
        layoutManager = new androidx.recyclerview.widget.GridLayoutManager(this, LayoutConfig.getInstance(this).getSpanCount());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSpanSizeLookup(new GifItemClickListener(this));
        glideManager = Glide.with(this);
        requestBuilder = glideManager.asDrawable().apply(
                RequestOptions.centerCropTransform().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA));
        adapter = new GifShootAdapter(this, requestBuilder);
        adapter.setDataChangeListener((DataChangeListener) this);
        adapter.setImageSelectionListener((ImageSelectionListener) this);
        /** 禁止item change动画 **/
        if (recyclerView.getItemAnimator() instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Declares that adapter changes do not change the RecyclerView's own size, so it can skip
        // measuring itself again on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpaceDecoration(true, LayoutConfig.getInstance(this).getItemSpace(), false));
        recyclerView.setRecyclerListener(new GifRecycleListener(this));
        /** 设置ViewHolder 数量 **/
        int scrolledH = getResources().getDisplayMetrics().heightPixels / LayoutConfig.getInstance(this)
                .getItemSize();
        int holderCount = scrolledH * LayoutConfig.getInstance(this).getSpanCount() * 3;
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, holderCount);
        /** 关闭离屏缓存 **/
        recyclerView.setItemViewCacheSize(0);

        // The adapter is passed in two parameter roles, together with the shared Glide manager.
        ScrollLoadListener scrollListener = new ScrollLoadListener<>(glideManager, adapter,
                adapter, 20);
        recyclerView.addOnScrollListener(scrollListener);
        noPhotoLayout = findViewById(R.id.none_photo_layout);
        noPhotoButton = findViewById(R.id.none_photo_btn);
        // The empty-state button opens the GIF camera, the same target as a type 5 item.
        noPhotoButton.setOnClickListener(this);
        setSystemBarAdjustEnabled(true);
    }


    /**
     * 调整上边距
     */
    @Override
    protected void adjustTopMargin(View view, int topHeight) {
        // The status-bar offset is applied to topBar, the view getTopView returns, rather than to
        // the passed view; the other margins are reset to 0.
        if (topBar != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar
                    .getLayoutParams();
            params.setMargins(0, topHeight, 0, 0);
            topBar.setLayoutParams(params);
        }
    }

    @Override
    protected void adjustBottomMargin(View view, int bottomHeight) {
        if(view != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            //在原有底边距上叠加
            params.setMargins(0, 0, 0, params.bottomMargin + bottomHeight);
            view.setLayoutParams(params);
        }
    }

    @Override
    protected View getTopView() {
        return topBar;
    }

    @Override
    protected View getBottomView() {
        return recyclerView;
    }


    /** DataChangeListener 监听 **/
    @Override
    public void beforeDataChange(String type) {
    }

    @Override
    public void onDataChanging(String type) {
    }

    @Override
    public void afterDataChange(String type) {
        // Skipped once isAlive() is false, so no views are touched on a finished activity.
        // adapter.a() above 0 hides the empty layout after adapter.e(); otherwise the empty layout
        // is shown.
        if (isAlive()) {
            if (adapter.a() > 0) {
                adapter.e();
                noPhotoLayout.setVisibility(View.GONE);
            } else {
                noPhotoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /** onClick 监听 **/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                finish();
                break;
            case R.id.none_photo_btn:
                GifCameraActivity.start(this);
                break;
        }
    }

    /** onItemClick 监听 **/
    @Override
    public void onItemClick(View view, int position) {
        if (adapter != null) {
            GifShootItem galleryItem = adapter.getItem(position);
            // A null item is ignored. Type 1 opens PhotoViewActivity with the item's path and
            // adapter.getImageItems(); type 5 opens the camera; other types do nothing.
            if (galleryItem != null) {
                if (galleryItem.type == 1) {
                    /** Gif详情 **/
                    PhotoViewActivity.start(this, galleryItem.image.getPath(),
                            adapter.getImageItems(), 0);
                } else if (galleryItem.type == 5) {
                    /** 拍摄 **/
                    GifCameraActivity.start(this);//拍摄按钮--跳转到拍摄界面
                }
            }
        }
    }

    /** Gif数据变化监听 **/
    public void onEventMainThread(GifUpdateEvent event) {
        // Null events, or events that arrive after the activity is no longer alive, are dropped.
        // Type 2 reloads everything, type 4 passes event.data with "delete", and other types are
        // ignored.
        if (event != null && isAlive()) {
            switch (event.getType()) {
                case 2:
                    adapter.refresh(new EventPayload(null, "init"));
                    break;
                case 4:
                    adapter.refresh(new EventPayload
                            (event.data, "delete"));
                    break;
            }
        }
    }

    public static void start(Context context){
        Intent intent=new Intent(context,AllGifShootActivity.class);
        // With CLEAR_TOP, if an instance of this activity is already in the task, the activities
        // above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
