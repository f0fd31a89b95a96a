/*
 * Hosts a three-column grid for composing a feed post for a cloud album, with text, image and add
 * cells all drawn by one FeedAdapter from the list that observeFeed publishes. launch puts the
 * album in the Intent, the source in a static field and the selected images in the view model's
 * static cache, then starts the screen. onCreate restores the source, builds the view model, and
 * then wires the grid, drag-to-delete, per-type binders and buttons. Binders and the drag helper
 * call into the view model, and the observer pushes each resulting list back into the adapter.
 * SaveClickListener handles the save tap.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.feed.list.FeedAdapter;
import common.feed.list.FeedListItem;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ViewIds;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.ItemClickListener;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.drag.DragDeleteHelper;
import com.tencent.gallerymanager.drag.DragDeleteHelper.DragDeleteHost;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CreateFeedActivity extends BaseFragmentTintBarActivity {

    /**
     * Created by initViewModel inside onCreate; every listener below reads it, so none may run
     * before that.
     */
    private CreateFeedViewModel viewModel;
    private final FeedAdapter adapter = new FeedAdapter();
    public static final Companion companion = new Companion(null);
    /**
     * The source travels in this static field, not in the Intent. launch sets it, and
     * initViewModel reads it once and resets it to ALBUM_DETAIL, so a start that skips launch gets
     * ALBUM_DETAIL. A recreated screen takes the source back from its saved state.
     */
    private static FeedSource feedSource = FeedSource.ALBUM_DETAIL;
    /**
     * The source this instance actually received, kept after the static field is reset so that
     * onSaveInstanceState can store it.
     */
    private FeedSource currentFeedSource;
    /**
     * Map from view id to found view, created on first use by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Static accessor that lets SaveClickListener, a separate class, reach the private view model.
     */
    public static final CreateFeedViewModel getViewModel(CreateFeedActivity activity) {
        return activity.viewModel;
    }

    public static final void setFeedSource(FeedSource source) {
        feedSource = source;
    }

    @Override
    public void onBackPressed() {
        // Records a report event, then leaves as usual; the back arrow also routes here, so both
        // ways out are reported.
        ReportFacade.addItem(84575);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring must come before initViewModel, which consumes the static field. On a
        // recreate, the value saved from currentFeedSource wins over whatever launch last left
        // there.
        if (savedInstanceState != null && savedInstanceState.containsKey("feed_source_key")) {
            feedSource = (FeedSource) savedInstanceState.getSerializable("feed_source_key");
        }
        setTintColor(R.color.standard_white);
        setContentView(R.layout.activity_share_create);

        initViewModel();

        // Three spans per row, and each cell's span is whatever getViewType returns for its
        // position, so a return of 3 fills a row and 1 takes one column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(final int position) {
                return viewModel.getViewType(position);
            }
        });
        RecyclerView rvContent = (RecyclerView) findCachedView(ViewIds.rvContent);
        rvContent.setLayoutManager(layoutManager);
        rvContent.setAdapter(adapter);

        DragDeleteHelper.attachDragDelete(this, rvContent, new DragDeleteHost() {

            @Override
            public List<FeedListItem> getItems() {
                List<FeedListItem> data = adapter.getData();
                Intrinsics.checkNotNullExpressionValue(data, "adapter.data");
                return data;
            }

            @Override
            public void onItemDeleted(final int position) {
                viewModel.removeAt(position);
            }

            @Override
            public List<Integer> getFixedPositions() {
                // Position 0 is always reported as fixed. The last index is added only when the
                // last item is the add cell; for example, five items ending in AddItem give [0,
                // 4].
                return adapter.getData().get(CollectionsKt.getLastIndex(adapter.getData())) instanceof AddItem ?
                        CollectionsKt.listOf(0, CollectionsKt.getLastIndex(adapter.getData())) : CollectionsKt.listOf(0);
            }

            @Override
            public void onItemMoved(final int fromPosition, final int toPosition) {
                viewModel.moveItem(fromPosition, toPosition);
            }

            @Override
            public void setDragging(final boolean dragging) {
                // The drag state is kept in the view model's loadingMore flag, which the image
                // click handler checks so that taps during a drag are ignored.
                viewModel.setLoadingMore(dragging);
            }
        });

        final FeedTextAdapter textAdapter = new FeedTextAdapter();
        final FeedImageAdapter imageAdapter = new FeedImageAdapter();
        final AddPhotoAdapter addPhotoAdapter = new AddPhotoAdapter();
        // Maps each item class to its binder so FeedAdapter can pick one for each list element.
        adapter.register(FeedTextBean.class, textAdapter, 0);
        adapter.register(FeedImageBean.class, imageAdapter, 1);
        adapter.register(AddItem.class, addPhotoAdapter, 2);

        imageAdapter.setClickListener(new ItemClickListener<FeedImageBean>() {
            @Override
            public final void onItemClick(final View view, int position, final FeedImageBean feedImageBean) {
                // A drag is in progress (see setDragging above), so the tap is dropped.
                if (viewModel.getLoadingMore()) {
                    return;
                }
                viewModel.previewImage(CreateFeedActivity.this, position);

            }
        });

        addPhotoAdapter.setClickAction(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                viewModel.saveSelection(CreateFeedActivity.this);
                return Unit.INSTANCE;
            }
        });

        // Each text change is pushed to the view model as the title as soon as it is typed.
        textAdapter.setTextChangedListener(new Function1<CharSequence, Unit>() {
            @Override
            public Unit invoke(CharSequence text) {
                Intrinsics.checkNotNullParameter(text, "it");
                viewModel.setTitle(text);
                return Unit.INSTANCE;
            }
        });

        ((ImageView) findCachedView(ViewIds.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                CreateFeedActivity.this.onBackPressed();
            }
        });
        ((TextView) findCachedView(ViewIds.tvSave)).setOnClickListener(new SaveClickListener(this));
        observeItems();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("feed_source_key", currentFeedSource);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // When the running screen receives a new Intent, the view model's selection is synced
        // first, then observeItems attaches an observer so the list is redrawn.
        viewModel.syncSelection();
        observeItems();
    }

    private final void observeItems() {
        viewModel.observeFeed().observe(this, new Observer<List<? extends FeedListItem>>() {
            @Override
            public final void onChanged(final List<? extends FeedListItem> it) {
                // The whole list is replaced and redrawn with no diffing, so each emission rebinds
                // every cell.
                adapter.setData(it);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private final void initViewModel() {
        // The album must be in the Intent under album_id_key; checkNotNull below throws if it is
        // absent.
        CloudAlbum it = getIntent().getParcelableExtra("album_id_key");
        FeedSource localFeedSource = feedSource;
        feedSource = FeedSource.ALBUM_DETAIL;
        currentFeedSource = localFeedSource;
        CreateFeedViewModel.Companion companion2 = CreateFeedViewModel.Companion;
        Application application = AppManager.getInstance().application;
        Intrinsics.checkNotNullExpressionValue(application, "GalleryApp.instance().mApplication");
        Intrinsics.checkNotNull(it);
        viewModel = new CreateFeedViewModel(application, it, localFeedSource);
    }

    /**
     * Static entry point that passes the same arguments on to Companion.launch.
     */
    public static final void start(Activity activity, CloudAlbum cloudAlbum, FeedSource feedSource,
            ArrayList<AbsImageInfo> arrayList) {
        companion.launch(activity, cloudAlbum, feedSource, arrayList);
    }

    public static final class Companion {

        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void launch(final Activity activity, final CloudAlbum albumInfo, final FeedSource feedSource,
                final ArrayList<AbsImageInfo> selectList) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(albumInfo, "albumInfo");
            Intrinsics.checkNotNullParameter(feedSource, "feedSource");
            Intrinsics.checkNotNullParameter(selectList, "selectList");
            // Order matters: the extra, the static source and the photo cache are all set before
            // startActivity, so onCreate finds them. The cache is cleared first, so an earlier
            // selection is replaced, not appended to.
            ReportFacade.addItem(84422);
            Intent intent = new Intent(activity, CreateFeedActivity.class);
            intent.putExtra("album_id_key", albumInfo);
            setFeedSource(feedSource);
            final CreateFeedViewModel.Companion companion = CreateFeedViewModel.Companion;
            companion.getCachedPhotos().clear();
            companion.getCachedPhotos().addAll(selectList);
            activity.startActivity(intent);
        }
    }

    /**
     * Finds a view once and then serves it from viewCache. A null result is stored, but it is
     * looked up again on the next call because get returns null.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        View view = (View) hashMap.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            hashMap.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
