/*
 * Shows the face entries stored for one baby account in a four-column grid, lets the user select
 * and remove them through BabyAlbumManager, and offers a button that opens
 * BabyPortraitSelectActivity. onCreate reads the account from the arguments and registers for
 * EventBus. onViewCreated builds the grid and starts loadPortraitData, which queries faces on the
 * thread pool, by album key for a cloud account or by baby id otherwise, and sets them into
 * PortraitCorrectAdapter on the UI thread. The adapter holds the selection, and updateSelectState
 * mirrors its count into the host activity's ResultCallback, the OK button and the select-all
 * label. A removal resets selection without reloading; a StatusEvent with id 13 or 14 reloads.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babycorrect;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyPortraitSelectActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.GridSpacingDecoration;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.PortraitCorrectAdapter;
import com.tencent.gallerymanager.business.babyalbum.ui.view.BabySelectPortraitDialog;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.selectphoto.holder.PhotoThumbHolder;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.n.e.message.StatusEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the task-listener and offset-converter interfaces, but those callbacks are empty and
 * convertOffset returns null.
 */
public class BabyCorrectPortraitFragment extends BaseFragment2
        implements ViewClickCallback, DataLoadAdapter.TaskListener, OffsetConverter<TextItem> {

    private RecyclerView recyclerView;
    private NCGridLayoutManager layoutManager;
    private PortraitCorrectAdapter portraitAdapter;
    /**
     * Set only in loadArguments. A BabyCloudAccount routes both the query and the removal to the
     * album-key calls.
     */
    private BabyAccount babyAccount;

    private ResultCallback editorHost;
    private View noPageView;
    private View selectOkButton;
    private TextView editorRightText;

    /**
     * Only read in onDestroy, which forwards onDestroy to it when it is set.
     */
    private BabySelectPortraitDialog portraitDialog;

    /**
     * "baby_id" wins when both keys are present, and "baby_cloud_id" is read only when the first
     * yields null.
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
     * The query runs on the thread pool and the adapter is updated inside runOnUiThread. A
     * detached fragment, seen as a null activity, drops the result.
     */
    private void loadPortraitData() {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                ArrayList<BabyFaceDbItem> items;
                if (isCloudAccount()) {
                    BabyCloudAccount babyCloudAccount = (BabyCloudAccount) babyAccount;
                    items = BabyAlbumManager.getInstance().getFacesByAlbum(babyCloudAccount.getAlbumKey());
                } else {
                    items = BabyAlbumManager.getInstance().getFacesByBabyId(babyAccount.babyId);
                }
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (items == null || items.isEmpty()) {
                            if (portraitAdapter != null) {
                                // An empty result replaces the adapter's items with a new empty
                                // list and shows the placeholder.
                                portraitAdapter.setItems(new ArrayList<BabyFaceDbItem>());
                            }
                            setNoPageVisible(true);
                        } else if (portraitAdapter != null) {
                            // Hiding the placeholder also resets the bar to zero selection through
                            // updateSelectState(0), before the new items are set.
                            setNoPageVisible(false);
                            portraitAdapter.setItems(items);
                        }
                    }
                });
            }
        }, "ss");
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.baby_correct_recycler_view);
        GalleryActionUtils.dpToPxNoActivity(10.0F);
        // The column count is fixed at four rather than taken from ThumbLayoutConfig. No span
        // lookup is set, so every item takes one cell.
        final int columnCount = 4;
        layoutManager = new NCGridLayoutManager(getActivity(), columnCount);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setModuleName("select_time_line");
        portraitAdapter = new PortraitCorrectAdapter(getContext(), this);
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(portraitAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        GridSpacingDecoration decoration = new GridSpacingDecoration();
        recyclerView.addItemDecoration(decoration);
        // Holders entering the pool go through preloadHolder, which drops the Glide request of
        // type 1 holders.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
                preloadHolder(viewHolder);
            }
        });
        // Rows are screen height divided by the album item width, and the pool for view type 1
        // holds columns × rows × 3 holders. The column count here comes from ThumbLayoutConfig,
        // not from columnCount. For example, 1920 / 120 = 16 rows, and with 5 configured columns
        // that is 240 holders.
        int rowCount = getResources().getDisplayMetrics().heightPixels
                / ThumbLayoutConfig.getInstance(getActivity()).getAlbumItemWidth();
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        pool.setMaxRecycledViews(1, ThumbLayoutConfig.getInstance(getActivity()).getColumnCount() * rowCount * 3);
        recyclerView.setItemViewCacheSize(0);
        noPageView = view.findViewById(R.id.baby_correct_no_page);
        // This button is always shown on this screen. A click opens BabyPortraitSelectActivity
        // with a listener and records a report item. The listener only builds a size string for a
        // non-empty result, and onCancel does nothing, so no field of this fragment changes.
        View otherPortrait = view.findViewById(R.id.baby_correct_other_portrait);
        otherPortrait.setVisibility(View.VISIBLE);
        otherPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BabyPortraitSelectActivity.start(getActivity(), null, new BabyPortraitSelectActivity.PortraitSelectListener() {
                    @Override
                    public void onPortraitsSelected(ArrayList<BabyFaceDbItem> pathList) {
                        if (pathList != null && !pathList.isEmpty()) {
                            String message = "pathList size=" + pathList.size();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                ReportFacade.addItem(84358);
            }
        });
    }

    /**
     * True only for a non-null BabyCloudAccount, and used wherever the code chooses between
     * album-key and baby-id calls.
     */
    private boolean isCloudAccount() {
        return babyAccount instanceof BabyCloudAccount && babyAccount != null;
    }

    /**
     * Cancels Glide's request on a type 1 holder's thumbnail, and only while isViewAlive holds.
     * Those holders are cast to PhotoThumbHolder.
     */
    private void preloadHolder(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getItemViewType() == 1 && isViewAlive()) {
            PhotoThumbHolder holder = (PhotoThumbHolder) viewHolder;
            Glide.with(getContext()).clear(holder.thumbIv);
        }
    }

    /**
     * Reads the arguments first, then registers with EventBus only if not already registered. A
     * ResultCallback host is sent the zero-selection state.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getActivity() instanceof ResultCallback) {
            editorHost = (ResultCallback) getActivity();
            updateSelectState(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.baby_correct_page, container, false);
    }

    /**
     * Releases the dialog if one is set and unregisters from EventBus, mirroring onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (portraitDialog != null) {
            portraitDialog.onDestroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread. Ids 13 and 14 reload the faces, and any other id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StatusEvent event) {
        int type = event.id;
        if (type == 14 || type == 13) {
            loadPortraitData();
        }
    }

    /**
     * The views and adapter are built before the first load so that its result has somewhere to
     * go.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadPortraitData();
    }

    /**
     * Re-syncs the editor bar with the adapter's current selected count.
     */
    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
        if (portraitAdapter != null) {
            updateSelectState(portraitAdapter.getSelectedCount());
        }
    }

    @Override
    public void onViewBound(View view) {
        super.onViewBound(view);
        switch (view.getId()) {
            // The selected items go to removeCloudItems for a cloud account and to removeItems
            // otherwise. Selection is then cleared and the bar updated, but the grid is not
            // reloaded here.
            case R.id.baby_correct_select_ok: {
                if (portraitAdapter != null) {
                    List<BabyFaceDbItem> selectList = portraitAdapter.getSelectedItems();
                    if (isCloudAccount()) {
                        BabyAlbumManager.getInstance().removeCloudItems(selectList, (BabyCloudAccount) babyAccount);
                    } else {
                        BabyAlbumManager.getInstance().removeItems(selectList,
                                babyAccount.babyId);
                    }
                    portraitAdapter.selectAll(false);
                    updateSelectState(portraitAdapter.getSelectedCount());
                    ReportFacade.addItem(84357);
                }
                break;
            }
            case R.id.tv_editor_right: {
                if (editorRightText == null) {
                    editorRightText = (TextView) view;
                }
                // The label's text decides the action. "Choose all" selects everything and "choose
                // no all" clears everything. Any other text, such as the empty label of an empty
                // grid, changes nothing.
                if (editorRightText.getText().equals(getString(R.string.choose_all))) {
                    portraitAdapter.selectAll(true);
                } else if (editorRightText.getText().equals(getString(R.string.choose_no_all))) {
                    portraitAdapter.selectAll(false);
                }
                if (portraitAdapter != null) {
                    updateSelectState(portraitAdapter.getSelectedCount());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Pushes the count to the host and sets the OK button and select-all label. For example, with
     * 2 selected the host gets the select_count text formatted with 2 and onCountChanged(10), and
     * OK is enabled. With 0 it gets onCountChanged(11) and the zero-select tip, and OK is
     * disabled.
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
            if (editorRightText != null && portraitAdapter != null) {
                // When everything is selected the label offers "choose no all", or is blank if the
                // adapter has no items. Otherwise it offers "choose all".
                if (portraitAdapter.isAllSelected()) {
                    if (portraitAdapter.getItemCount() > 0) {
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
     * Showing the placeholder leaves the bar as it is. Hiding it also resets the bar to zero
     * selection, so a fresh non-empty load starts with OK disabled.
     */
    private void setNoPageVisible(boolean isShow) {
        if (noPageView != null) {
            if (isShow) {
                noPageView.setVisibility(View.VISIBLE);
            } else {
                updateSelectState(0);
                noPageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does not change the selection itself. It only reads the adapter's count, so the selection
     * change has to come from the adapter.
     */
    @Override
    public void onItemClick(View view, int position) {
        updateSelectState(portraitAdapter.getSelectedCount());
    }

    /**
     * Gives the fast scroller no label for any offset, returning null.
     */
    @Override
    public TextItem convertOffset(float offset) {
        return null;
    }

    /**
     * The task callbacks are empty; data arrives through setItems in loadPortraitData instead.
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
