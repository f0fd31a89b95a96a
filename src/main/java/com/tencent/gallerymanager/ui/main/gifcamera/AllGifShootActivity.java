/*
 * Shows every GIF the user has shot in a grid, with an empty-state view when there are none. The
 * activity builds an adapter that loads its data through named tasks ("init", "delete") and
 * reports back in onTaskFinished, which either refreshes the grid or shows the empty layout.
 * EventBus events queue further tasks on the same adapter or reload the header images. A single
 * Glide request builder is shared by the adapter and the header images, and recycled GIF cells
 * have their loads cleared. onCreate must build the views before queueing the first load, because
 * the adapter only exists after initViews.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.emojicommunity.config.IdolMemeConfig;
import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.meme.model.MemeIdHolder;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.model.SortableImageItem;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.ui.GifGuideActivity;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.AllGifShootAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.holder.GifShootViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.tencent.gallerymanager.ui.components.recyclerview.EndlessScrollListener;

public class AllGifShootActivity extends BaseFragmentTintBarActivity implements View.OnClickListener,
        DataLoadAdapter.TaskListener, ViewClickCallback {
    /**
     * Read from the "key_from" extra and handed on unchanged to BigPhotoActivity when a GIF is
     * opened; it stays 0 if the extra is absent or cannot be read.
     */
    private int fromType;
    private IdolMemeConfig shootInfo;
    private View topBar;
    private ImageView backButton;
    private TextView titleText;

    private View nonePhotoLayout;
    private View nonePhotoButton;

    private RecyclerView recyclerView;
    private NCGridLayoutManager layoutManager;
    private AllGifShootAdapter adapter;

    private RequestManager imageLoader;
    /**
     * Despite its name this is a RequestBuilder: center-crop with the DATA disk cache strategy, so
     * source data is cached rather than transformed results.
     */
    private RequestBuilder<Drawable> requestManager;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of this screen, so
     * returning here does not stack copies.
     */
    public static void start(Context context, int fromType) {
        Intent intent = new Intent(context, AllGifShootActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_from", fromType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            try {
                fromType = getIntent().getIntExtra("key_from", 0);
            } catch (Throwable e) {
            }
        }

        setContentView(R.layout.activity_all_gif_shoot);
        // initViews must come first: it creates the adapter that loadGifList and the event
        // handlers use.
        initViews();
        loadGifList();

        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadHeadImages();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching an activity whose views are being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MemeIdHolder holder) {
        // Only a memeId of 0 triggers a reload of the header images; other ids are ignored.
        if (holder.memeId == 0) {
            loadHeadImages();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ImageListEvent event) {
        if (event == null) {
            return;
        }
        // Events arriving while the activity is finishing are dropped so no task is queued on a
        // dying adapter.
        if (!isActivityAlive()) {
            return;
        }
        int id = event.getEventId();
        switch (id) {
            // Event id 4 queues a "delete" task carrying the event's image list; id 2 queues a
            // full "init" reload; any other id does nothing.
            case 4:
                adapter.addTask(new TaggedValue<>(event.imageList, "delete"));
                break;
            case 2:
                adapter.addTask(new TaggedValue<>(null, "init"));
                break;
        }
    }


    private void loadGifList() {
        adapter.addTask(new TaggedValue<>(null, "init"));
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_recycler_view);
        topBar = findViewById(R.id.main_top_bar);
        titleText = findViewById(R.id.main_title_tv);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.all_gif_shoot);
        backButton = (ImageView) findViewById(R.id.main_title_back_btn);
        backButton.setImageResource(R.drawable.btn_title_close_b);
        backButton.setOnClickListener(this);

        layoutManager = new NCGridLayoutManager(AllGifShootActivity.this, ThumbLayoutConfig.getInstance(AllGifShootActivity.this).getColumnsSmall());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setModuleName("all_gif_shoot");
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions outside the adapter, or a null adapter during setup, fall back to one
                // column. With 4 small columns, an item whose type is 0 or 2 returns 4 and takes
                // the whole row.
                if (null != adapter && position >= 0 && position < adapter.getItemCount()) {
                    int itemType = adapter.getItem(position).position;
                    // item types 0 and 2 fill the whole row
                    if (itemType == 0 || itemType == 2) {
                        return ThumbLayoutConfig.getInstance(AllGifShootActivity.this).getColumnsSmall();
                    }
                    return 1;
                } else {
                    return 1;
                }
            }
        });

        imageLoader = Glide.with(this);
        requestManager = imageLoader.asDrawable()
                .apply(RequestOptions.centerCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
        );

        adapter = new AllGifShootAdapter(this, requestManager);
        adapter.setTaskListener(this);
        adapter.setItemClickListener(this);

        // Turning off change animations makes item updates redraw in place instead of
        // cross-fading.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getSpacing(), false));

        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Only type 1 holders are GifShootViewHolder; casting any other type would throw.
                // Loads are cleared only while the activity is still alive.
                if (holder.getItemViewType() == 1) {
                    if (AllGifShootActivity.this.isActivityAlive()) {
                        GifShootViewHolder holder1 = (GifShootViewHolder) holder;
                        imageLoader.clear(holder1.gifImage);
                    }
                }
            }
        });
        // Sizes the type-1 view pool to roughly one screen of cells, e.g. 1920 px height / 240
        // album item width = 8 rows, times 4 columns = 32 pooled views.
        int rowNum = getResources().getDisplayMetrics().heightPixels / ThumbLayoutConfig.getInstance(this).getAlbumItemWidth();
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1,
                ThumbLayoutConfig.getInstance(this).getColumnsSmall() * rowNum);

        // With no view cache, scrolled-off holders go straight to the recycled pool, so the
        // RecyclerListener fires at once and their Glide loads are cleared promptly.
        recyclerView.setItemViewCacheSize(0);

        // The adapter is passed twice, in the two roles the listener's constructor takes, and 10
        // is its final argument.
        EndlessScrollListener scrollListener = new EndlessScrollListener<>(imageLoader, adapter, adapter, 10);
        recyclerView.addOnScrollListener(scrollListener);


        nonePhotoLayout = findViewById(R.id.none_photo_layout);
        nonePhotoButton = findViewById(R.id.none_photo_btn);
        nonePhotoButton.setOnClickListener(this);
    }

    /**
     * Does nothing when the meme config is missing or disabled. Each non-empty URL gets a 40 dp
     * circular view with a 1 dp border, and the image is loaded through the shared request
     * builder.
     */
    private void loadHeadImages() {
        shootInfo = IdolMemeManager.getMemeConfig();
        if (null == shootInfo || !shootInfo.enabled) {
            return;
        }

        // One LayoutParams object is reused for every circle view created in the loop.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(GalleryActionUtils.dpToPxNoActivity(40.0F), GalleryActionUtils.dpToPxNoActivity(40.0F));
        if (!CollectionUtils.isArrayEmpty(shootInfo.imageUrls)) {
            for (String imageUrl : shootInfo.imageUrls) {
                if (TextUtils.isEmpty(imageUrl)) {
                    continue;
                }
                CircleImageView c = new CircleImageView(this);
                c.setLayoutParams(params);
                c.setBorderColor(GalleryActionUtils.getColorCompat(R.color.standard_line_bg));
                c.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(1.0F));
                requestManager.load(imageUrl).into(c);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter != null) {
            // The item's position field acts as its kind, not its index in the list.
            SortableImageItem sortableImageItem = adapter.getItem(position);
            if (sortableImageItem == null) {
                return;
            }
            // Kind 1 opens the big-photo viewer on this GIF's path with the adapter's full image
            // list, so the user can page through the others; kind 5 opens the GIF camera with 38
            // as its argument.
            if (sortableImageItem.position == 1) {
                BigPhotoActivity.startWithList(this, sortableImageItem.imageInfo.path, adapter.getImageInfos(), fromType);
            } else if (sortableImageItem.position == 5) {
                GifCameraActivity.start(this, 38);
            }
        }
    }

    /**
     * No work at the prepare and running stages; only the finish callback updates the UI.
     */
    @Override
    public void onTaskPrepare(String task) {

    }

    @Override
    public void onTaskRunning(String task) {

    }

    @Override
    public void onTaskFinished(String task) {
        // Tasks can finish after the activity has gone, so UI updates are skipped then.
        if (!isActivityAlive()) {
            return;
        }
        // The grid is refreshed only when it has items; with zero items the empty layout is shown
        // instead and the grid is left untouched.
        if (adapter.getItemCount() > 0) {
            adapter.notifyDataSetChanged();
            nonePhotoLayout.setVisibility(View.GONE);
        } else {
            nonePhotoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The title button has the close icon set in initViews and simply finishes the screen.
            case R.id.main_title_back_btn:
                finish();
                break;
            case R.id.none_photo_btn:
                Intent intent = new Intent();
                // The empty-state button opens the GIF guide; CLEAR_TOP reuses an existing guide
                // instance in the back stack instead of adding another.
                intent.setClass(this, GifGuideActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
