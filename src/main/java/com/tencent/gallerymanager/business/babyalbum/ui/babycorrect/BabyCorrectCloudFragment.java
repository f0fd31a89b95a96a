/*
 * Shows the photos linked to one baby account in a selectable grid and lets the user remove the
 * selected ones through BabyAlbumManager. onCreate reads the account from the arguments and
 * registers for EventBus. onViewCreated builds the grid and starts loadPhotoData, which queries by
 * album key for a cloud account or by baby id otherwise and hands the list to
 * SelectPhotoGridAdapter as a task. Item clicks and the select-all label change the adapter's
 * selection, and each change goes through updateSelectState, which pushes the count to the host
 * activity and updates the OK button and label. A finished removal or a StatusEvent with id 13 or
 * 14 reloads the grid. The static SelectPhotoManager.selectedImages list is cleared on create, on
 * destroy and after each removal.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babycorrect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.SelectPhotoGridAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.holder.PhotoThumbHolder;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.n.e.message.StatusEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with the adapter as item click listener, task listener and fast-scroller converter.
 * The task callbacks are empty and convertOffset returns null, so the last two roles add no
 * behavior here.
 */
public class BabyCorrectCloudFragment extends BaseFragment2
        implements ViewClickCallback, DataLoadAdapter.TaskListener, OffsetConverter<TextItem> {

    private RecyclerView recyclerView;
    private NCGridLayoutManager layoutManager;
    private SelectPhotoGridAdapter photoAdapter;
    /**
     * Built with this fragment, shared with the adapter, and attached in initViews to preload
     * thumbnails while scrolling.
     */
    private GlideImageLoader<TextItem> glidePreloader;
    /**
     * Set only in loadArguments. A BabyCloudAccount switches both the query and the removal to the
     * album-key calls. It stays null when neither argument key holds an account.
     */
    private BabyAccount babyAccount;

    /**
     * The hosting activity when it implements ResultCallback, otherwise null; updateSelectState
     * does nothing while this is null.
     */
    private ResultCallback editorHost;
    private View noPageView;
    /**
     * Looked up lazily in the activity's views, not in this fragment's layout, and cached after
     * the first lookup that finds it.
     */
    private View selectOkButton;
    /**
     * Either cached from the view passed to onViewBound or looked up in the activity by
     * updateSelectState. Its text also serves as the select-all mode flag.
     */
    private TextView editorRightText;

    /**
     * "baby_id" is tried first and "baby_cloud_id" only when that yields null, so if both are
     * present the first one wins.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            babyAccount = arguments.getParcelable("baby_id");
            if (babyAccount == null) {
                babyAccount = arguments.getParcelable("baby_cloud_id");
            }
        }
    }

    /**
     * The query runs on the thread pool and the result is applied through runOnUiThread, because
     * the adapter and views may only be touched on the main thread. A StatusEvent can start it
     * before initViews, so photoAdapter can still be null when the result lands.
     */
    private void loadPhotoData() {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                ArrayList<AbsImageInfo> items;
                if (isCloudAccount()) {
                    BabyCloudAccount babyCloudAccount = (BabyCloudAccount) babyAccount;
                    items = BabyAlbumManager.getInstance().getPhotosByAlbum(babyCloudAccount.getAlbumKey());
                } else {
                    items = BabyAlbumManager.getInstance().getPhotosByBabyId(babyAccount.babyId);
                }
                // getActivity is read on the worker thread after the query. If the fragment has
                // been detached by then, the result is dropped.
                final android.app.Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result clears any items already shown and shows the
                        // placeholder. This way a reload after removing the last photo leaves no
                        // stale thumbnails.
                        if (items == null || items.isEmpty()) {
                            if (photoAdapter != null) {
                                photoAdapter.clearItems();
                            }
                            setNoPageVisible(true);
                        } else {
                            setNoPageVisible(false);
                            // The list travels with the "option_common_init" tag into the
                            // adapter's task queue. The adapter's DataCallback set in initViews
                            // then drops all selection.
                            TaggedValue<ArrayList<AbsImageInfo>> taggedValue = new TaggedValue<>(items, "option_common_init");
                            if (photoAdapter != null) {
                                photoAdapter.addTask(taggedValue);
                            }
                        }
                    }
                });
            }
        }, "sss");
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.baby_correct_recycler_view);
        noPageView = view.findViewById(R.id.baby_correct_no_page);
        ((TextView) view.findViewById(R.id.none_photo_tv)).setText(R.string.correct_photo_nodata);

        glidePreloader = new GlideImageLoader<>(this);
        // Column count comes from ThumbLayoutConfig. It is the same value the span lookup returns
        // for full-width rows, so those rows fill exactly one line.
        layoutManager = new NCGridLayoutManager(getActivity(), ThumbLayoutConfig.getInstance(getActivity()).getColumnCount());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setModuleName("select_time_line");
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Positions outside the adapter's range, or lookups made while photoAdapter is
                // null, get a span of one column.
                if (photoAdapter != null && i >= 0 && i < photoAdapter.getItemCount()) {
                    int itemType = photoAdapter.getItemAt(i).itemType;
                    // item types 0 and 2 span the whole row
                    return itemType != 0 && itemType != 2
                            ? 1
                            : ThumbLayoutConfig.getInstance(getActivity()).getColumnCount();
                }
                return 1;
            }
        });

        photoAdapter = new SelectPhotoGridAdapter(getActivity(), glidePreloader, true, true);
        photoAdapter.setDataListener(new DataLoadAdapter.DataCallback() {
            @Override
            public void onResult(List list) {
                // Each result the adapter reports clears all selection, so after a reload the
                // count starts again from zero.
                photoAdapter.setAllSelected(false);
            }
        });
        // Matcher registered for OptionType.NONE. An item with no imageInfo never matches. A
        // status of -1, 0, 1, 2, 3 or 4 matches, and any other status does not. Its bindViewHolder
        // adds nothing to the holder.
        photoAdapter.putItemState(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType selectMode) {
                AbsImageInfo info = item.imageInfo;
                if (info == null) {
                    return false;
                }
                int status = info.status;
                if (status == -1) {
                    return true;
                }
                if (status == 2) {
                    return true;
                }
                if (status == 1
                        || status == 0
                        || status == 4
                        || status == 3) {
                    return true;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType selectMode, RecyclerView.ViewHolder holder) {
            }
        });
        photoAdapter.setItemClickListener(this);
        photoAdapter.setTaskListener(this);
        // Change animations are off, so rebinding a thumbnail after a selection toggle does not
        // cross-fade it.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(photoAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        GridSpacingDecoration3 decoration = new GridSpacingDecoration3(true,
                ThumbLayoutConfig.getInstance(getActivity()).getSpacing(),
                false);
        recyclerView.addItemDecoration(decoration);
        // Every holder entering the recycled pool passes through preloadHolder, which drops its
        // Glide request.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
                preloadHolder(viewHolder);
            }
        });
        // Rows that fit on screen = screen height / album item width. The pool for view type 1 keeps
        // columns × rows × 3 holders. For example, 1920 px / 120 = 16 rows; with 4 columns that is
        // 4 × 16 × 3 = 192.
        int rowCount = getResources().getDisplayMetrics().heightPixels
                / ThumbLayoutConfig.getInstance(getActivity()).getAlbumItemWidth();
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        pool.setMaxRecycledViews(1, ThumbLayoutConfig.getInstance(getActivity()).getColumnCount() * rowCount * 3);
        // With no off-screen view cache, detached holders go straight to the pool and through the
        // recycler listener above.
        recyclerView.setItemViewCacheSize(0);
        glidePreloader.attachPreloader(recyclerView, photoAdapter, photoAdapter);
        // The fast scroller gets this fragment as its offset converter, and convertOffset returns
        // null for every offset.
        photoAdapter.setFastScroller(this);
    }

    /**
     * True only for a non-null BabyCloudAccount. The query and removal branches both use it to
     * choose between the album-key and baby-id calls.
     */
    private boolean isCloudAccount() {
        return babyAccount instanceof BabyCloudAccount && babyAccount != null;
    }

    /**
     * Clears rather than loads: for view type 1 it cancels Glide's request on the thumbnail, and
     * only while isViewAlive holds. Type 1 holders are assumed to be PhotoThumbHolder.
     */
    private void preloadHolder(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getItemViewType() == 1 && isViewAlive()) {
            PhotoThumbHolder holder = (PhotoThumbHolder) viewHolder;
            Glide.with(getContext()).clear(holder.thumbIv);
        }
    }

    /**
     * Arguments are read first because loadPhotoData and the removal both depend on babyAccount.
     * The isRegistered check avoids registering the same instance with EventBus twice.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getActivity() instanceof ResultCallback) {
            editorHost = (ResultCallback) getActivity();
            // Pushes the zero-selection state to the host. updateSelectState returns early unless
            // isViewAlive holds, and markContentLoaded repeats the push later with the adapter's
            // real count.
            updateSelectState(0);
        }
        // The list is static and shared outside this fragment, so the screen starts with no
        // carried-over selection.
        if (SelectPhotoManager.selectedImages != null) {
            SelectPhotoManager.selectedImages.clear();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.baby_correct_page, container, false);
    }

    /**
     * Clears the shared static selection and unregisters from EventBus, mirroring onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        if (SelectPhotoManager.selectedImages != null) {
            SelectPhotoManager.selectedImages.clear();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread. Only ids 13 and 14 trigger a reload, and any other id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StatusEvent event) {
        int type = event.id;
        if (type == 13 || type == 14) {
            loadPhotoData();
        }
    }

    /**
     * initViews must run before the first load so that its result finds an adapter to fill.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadPhotoData();
    }

    /**
     * Re-syncs the host text, the OK button and the select-all label with the adapter's current
     * selection count.
     */
    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
        if (photoAdapter != null) {
            updateSelectState(photoAdapter.getSelectedCount());
        }
    }

    /**
     * Handles clicks on two views by id, the OK button and the select-all label; any other id
     * falls through to the default.
     */
    @Override
    public void onViewBound(View view) {
        super.onViewBound(view);
        switch (view.getId()) {
            case R.id.baby_correct_select_ok: {
                if (photoAdapter != null) {
                    // The selection is read before it is reset, and this list is what the removal
                    // call receives.
                    ArrayList<AbsImageInfo> selectList = photoAdapter.getSelectedList();
                    if (isCloudAccount()) {
                        BabyAlbumManager.getInstance().removeImagesFromCloud(selectList,
                                (BabyCloudAccount) babyAccount);
                    } else {
                        String message = "size=";
                        message += selectList == null ? 0 : selectList.size();
                        BabyAlbumManager.getInstance().removeImagesFromBaby(selectList,
                                babyAccount.babyId);
                    }
                    if (SelectPhotoManager.selectedImages != null) {
                        SelectPhotoManager.selectedImages.clear();
                    }
                    // Selection is cleared and the bar updated before the reload, so the OK button
                    // is disabled while the new query runs.
                    photoAdapter.setAllSelected(false);
                    updateSelectState(photoAdapter.getSelectedCount());
                    loadPhotoData();
                    ReportFacade.addItem(84355);
                }
                break;
            }
            case R.id.tv_editor_right: {
                if (editorRightText == null) {
                    editorRightText = (TextView) view;
                }
                // The label's current text decides the action. "Choose all" selects every item and
                // "choose no all" clears them. Any other text, such as the empty label shown for
                // an empty grid, changes nothing before the bar is re-synced.
                if (editorRightText.getText().equals(getString(R.string.choose_all))) {
                    photoAdapter.setAllSelected(true);
                } else if (editorRightText.getText().equals(getString(R.string.choose_no_all))) {
                    photoAdapter.setAllSelected(false);
                }
                if (photoAdapter != null) {
                    updateSelectState(photoAdapter.getSelectedCount());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Mirrors a selection count into the host and the activity's controls. For example, with 3
     * selected the host gets the select_count text formatted with 3 and onCountChanged(10), and OK
     * is enabled. With 0 it gets onCountChanged(11) and the zero-select tip, and OK is disabled.
     */
    private void updateSelectState(int selectCount) {
        if (editorHost != null && isViewAlive()) {
            if (selectCount > 0) {
                editorHost.onTextResult(String.format(getString(R.string.select_count), selectCount), 2);
                editorHost.onCountChanged(10);
            } else {
                editorHost.onCountChanged(11);
                editorHost.onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips), 2);
            }
            if (selectOkButton == null) {
                selectOkButton = getActivity().findViewById(R.id.baby_correct_select_ok);
            }
            if (selectOkButton != null) {
                if (selectCount > 0) {
                    selectOkButton.setEnabled(true);
                } else {
                    selectOkButton.setEnabled(false);
                }
            }
            if (editorRightText == null) {
                editorRightText = (TextView) getActivity().findViewById(R.id.tv_editor_right);
            }
            if (editorRightText != null && photoAdapter != null) {
                // A select-all state of 1 shows "choose no all", or an empty label when the grid
                // has no items. Any other state shows "choose all".
                if (photoAdapter.getSelectAllState() == 1) {
                    if (photoAdapter.getItemCount() > 0) {
                        editorRightText.setText(R.string.choose_no_all);
                    } else {
                        editorRightText.setText("");
                    }
                } else {
                    editorRightText.setText(R.string.choose_all);
                }
            }
        }
    }

    /**
     * The null check covers load results that land before initViews has found the placeholder.
     */
    private void setNoPageVisible(boolean isShow) {
        if (noPageView != null) {
            int visibility = isShow ? View.VISIBLE : View.GONE;
            noPageView.setVisibility(visibility);
        }
    }

    /**
     * Only view types 1 and 0 toggle selection. A click on any other type just re-syncs the bar
     * with the unchanged count.
     */
    @Override
    public void onItemClick(View view, int position) {
        String message = "onItemClick pos=" + position;
        if (1 == photoAdapter.getItemViewType(position)) {
            photoAdapter.toggleSelect(position);
        } else if (photoAdapter.getItemViewType(position) == 0) {
            photoAdapter.toggleSelect(position);
        }
        updateSelectState(photoAdapter.getSelectedCount());
    }

    /**
     * No position-to-label mapping is given, so the fast scroller gets null for every offset.
     */
    @Override
    public TextItem convertOffset(float offset) {
        return null;
    }

    /**
     * The adapter's task progress is ignored. Results are handled through the DataCallback
     * instead.
     */
    @Override
    public void onTaskPrepare(String key) {

    }

    @Override
    public void onTaskRunning(String key) {

    }

    @Override
    public void onTaskFinished(String key) {

    }
}
