/*
 * Hosts a grid screen where the user picks photos from a list handed over through a static field,
 * then acts on the selection according to the integer source passed in the intent. launch or
 * launchWithOption appends images to the shared static list and starts the activity. onCreate
 * reads the source, builds the adapter and bars, then feeds that list to the adapter with an
 * option key chosen per source. Item and button taps toggle selection and refresh the title and
 * buttons. The wide bottom button routes to the source's action: adding to a classify group,
 * configuring a backup login dialog, or handing the selection to ImageSelectionManager.
 */
package com.tencent.gallerymanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.AbsImageInfo;
import com.tencent.gallerymanager.bean.AlbumItem;
import com.tencent.gallerymanager.bean.CloudImageInfo;
import com.tencent.gallerymanager.bean.EventPayload;
import com.tencent.gallerymanager.bean.ImageGroupItem;
import com.tencent.gallerymanager.bean.ImageInfo;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.event.GifUpdateEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.listener.ImageActionListener;
import com.tencent.gallerymanager.listener.ImageSelectionListener;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.privacy.ActivityStateUtil;
import com.tencent.gallerymanager.privacy.ImageSelectionManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.adapter.DataChangeListener;
import com.tencent.gallerymanager.ui.adapter.SelectPhotoAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.classify.stats.ClassifyStatReporter;
import com.tencent.gallerymanager.ui.components.immersive.ImmersiveHelper;
import com.tencent.gallerymanager.ui.components.layout.LayoutConfig;
import com.tencent.gallerymanager.ui.login.LoginDialogBuilder;
import com.tencent.gallerymanager.ui.view.GridSpaceDecoration;
import com.tencent.gallerymanager.util.DelayUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.sdk.cloud.upload.UploadStatus;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectActivity extends BaseActivity2 implements View.OnClickListener, ImageSelectionListener, ImageActionListener, DataChangeListener {

    /**
     * Default for optionInt when the intent carries no extra_option_int.
     */
    private final static int INT_INVALID = -1;

    SelectPhotoAdapter photoAdapter;
    /**
     * Read from the extra_from_source extra, 0 when absent; every branch in the class keys off it,
     * using exact values 21 to 26 and values from 256 up, where the amount above 256 serves as a
     * classify id.
     */
    int fromSource;
    AlbumItem album;

    private View topBarView;
    private View bottomBarView;
    private View closeView;
    private View centerView;
    private TextView titleView;
    private TextView rightView;
    private TextView bottomWideView;

    private ImmersiveHelper immersiveHelper;
    private RecyclerView recyclerView;
    private GlideImageLoader<ImageGroupItem> imagePreloader;
    private GridLayoutManager layoutManager;
    /**
     * Static, so it outlives any one instance: the launch methods append to it before the activity
     * exists and loadInitialData reads it afterwards. It is created lazily on the first launch.
     */
    private static ArrayList<AbsImageInfo> selectedImages;

    private String tag = SelectActivity.class.getSimpleName();
    /**
     * Opaque value passed to ActivityStateUtil.saveState in onStop and back through restoreState
     * in onResume, only when the source is 26.
     */
    private int pendingState = 0;
    private int optionInt = INT_INVALID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        // Must run before initViews, because the adapter is constructed with fromSource and
        // updateBottomBar reads it.
        readIntentExtras();
        initViews();
        // Paired with the unregister in onDestroy; posted events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        // Needs photoAdapter, which initViews creates, so the order of these two calls matters.
        loadInitialData();
        setImmersiveMode(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (fromSource == 26) {
            pendingState = ActivityStateUtil.saveState(pendingState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromSource == 26) {
            pendingState = ActivityStateUtil.restoreState(pendingState, this);
        }
    }

    /**
     * EventBus delivers methods with this name on the main thread, so the adapter can be edited
     * directly. Only type 6 events are handled, and only for source 26: each image in the event is
     * looked up by its upper key and removed if present. The index is looked up fresh for each
     * image, so earlier removals that shift positions do not misdirect later ones.
     */
    public void onEventMainThread(GifUpdateEvent event) {
        if (fromSource != 26) {
            return;
        }
        switch (event.getType()) {
            case 6:
                if (event.images != null && event.images.size() > 0) {
                    for (int i = 0; i < event.images.size(); i++) {
                        ImageInfo image = event.images.get(i);
                        int index = photoAdapter.indexOfKey(image.getUpperKey());
                        if (index >= 0) {
                            photoAdapter.removeItem(index);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Wraps the static list in an EventPayload whose option key depends on the source: 21 and 26
     * use option_common_init; 22, 23 and values above 256 use option_classify_add; 24 and 25 use
     * option_classify_add_with_screen_shot. A null list or any other source leaves the adapter
     * without data.
     */
    private void loadInitialData() {
        if (selectedImages != null) {
            if (fromSource == 21) {
                EventPayload payload = new EventPayload<>(selectedImages, "option_common_init");
                photoAdapter.setData(payload);
            } else if (fromSource == 22) {
                EventPayload payload = new EventPayload<>(selectedImages, "option_classify_add");
                photoAdapter.setData(payload);
            } else if (fromSource == 23) {
                EventPayload payload = new EventPayload<>(selectedImages, "option_classify_add");
                photoAdapter.setData(payload);
            } else if (fromSource == 24) {
                EventPayload payload = new EventPayload<>(selectedImages, "option_classify_add_with_screen_shot");
                photoAdapter.setData(payload);
            } else if (fromSource == 25) {
                EventPayload payload = new EventPayload<>(selectedImages, "option_classify_add_with_screen_shot");
                photoAdapter.setData(payload);
            } else if (fromSource > 256) {
                EventPayload payload = new EventPayload<>(selectedImages, "option_classify_add");
                photoAdapter.setData(payload);
            } else if (fromSource == 26) {
                EventPayload payload = new EventPayload<>(selectedImages, "option_common_init");
                photoAdapter.setData(payload);
            }
        }
    }

    /**
     * Above 256 the source is split into a classify id, e.g. 259 gives id 3. The selection is
     * added to that classify group, a success toast shows, the activity finishes and the move-in
     * stat is reported with the selected count. Sources 23 to 25 go to uploadSelectedPhotos and 26
     * to addToPrivacy. With nothing selected, 22 and the classify branch show the no-photo
     * warning.
     */
    private void handleBottomAction() {
        if (fromSource == 21) {

        } else if (fromSource == 22) {
            if (photoAdapter != null && photoAdapter.getSelectedCount() > 0) {

            } else {
                ToastUtils.showWarningToast(R.string.str_move_in_no_photo, ToastUtils.TipType.TYPE_ORANGE);
            }
        } else if (fromSource > 256) {
            if (photoAdapter != null && photoAdapter.getSelectedCount() > 0) {
                int classifyId = fromSource - 256;
                ClassifyManager.getInstance().addImages(photoAdapter.getSelectedImages(), classifyId);
                ToastUtils.showSuccessToast(R.string.str_move_in_success, ToastUtils.TipType.TYPE_GREEN);
                finish();
                // The adapter is still readable here because finish only schedules teardown;
                // release happens later in onDestroy.
                ClassifyStatReporter.reportMoveIn(classifyId, photoAdapter.getSelectedCount());
            } else {
                ToastUtils.showWarningToast(R.string.str_move_in_no_photo, ToastUtils.TipType.TYPE_ORANGE);
            }
        } else if (fromSource == 23 || fromSource == 24 || fromSource == 25) {
            uploadSelectedPhotos();
        } else if (fromSource == 26) {
            addToPrivacy();
        }
    }

    /**
     * Hands the current selection to the ImageSelectionManager singleton and closes the screen. An
     * empty selection shows a warning and keeps the screen open, and a null one returns silently.
     * When DelayUtils.isDelayAllowed(this, 2) refuses, nothing is stored or reported.
     */
    private void addToPrivacy() {
        if (null == photoAdapter)
            return;

        // Local list, distinct from the static field of the same name.
        ArrayList<AbsImageInfo> selectedImages = photoAdapter.getSelectedImages();
        if (null == selectedImages)
            return;

        if (selectedImages.size() <= 0) {
            ToastUtils.showWarningToast(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (!DelayUtils.isDelayAllowed(this, 2)) {
            return;
        }

        ImageSelectionManager.getInstance().setImages(selectedImages);
        ReportFacade.report(7, 26);
        finish();
    }

    @Override
    protected View getTopInsetView() {
        // The top bar is the view that receives the status bar inset.
        return topBarView;
    }

    @Override
    protected View getBottomInsetView() {
        // The grid itself is reported as the bottom inset view.
        return recyclerView;
    }

    /**
     * Wires the toolbar buttons to onClick and builds the adapter with this activity as its data,
     * selection and action listener. Then sets up the grid, whose span count and spacing come from
     * LayoutConfig. Ends by syncing the title and buttons with the current selection and choosing
     * which buttons show for the source.
     */
    private void initViews() {
        topBarView = findViewById(R.id.include_editor_top_bar);
        bottomBarView = findViewById(R.id.editor_bottom_bar);
        closeView = findViewById(R.id.iv_close_editor);
        centerView = findViewById(R.id.iv_editor_center);
        titleView = (TextView) findViewById(R.id.tv_editor_title);
        rightView = (TextView) findViewById(R.id.tv_editor_right);
        bottomWideView = (TextView) findViewById(R.id.tv_bottom_wide);

        closeView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        centerView.setOnClickListener(this);
        bottomWideView.setOnClickListener(this);

        imagePreloader = new GlideImageLoader<>(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        photoAdapter = new SelectPhotoAdapter(this, imagePreloader, fromSource);
        photoAdapter.setDataChangeListener(this);
        photoAdapter.setSelectionListener(this);
        photoAdapter.setActionListener(this);
        layoutManager = new GridLayoutManager(this, LayoutConfig.getInstance(this).getSpanCount());
        layoutManager.setSpanSizeLookup(new SelectSpanSizeLookup(this));
        // With change animations off, RecyclerView does not cross-fade a cell each time its
        // selection state is notified as changed.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(photoAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpaceDecoration(true, LayoutConfig.getInstance(this).getItemSpacing(), false));
        // With no view cache, cells scrolled off screen go straight to the recycled pool and are
        // rebound when they return.
        recyclerView.setItemViewCacheSize(0);
        imagePreloader.bind(recyclerView, photoAdapter, photoAdapter);

        immersiveHelper = new ImmersiveHelper(this);
        // Only in immersive mode is the top bar pushed down by the status bar height.
        if (immersiveHelper.isImmersive()) {
            setTopInset(topBarView, immersiveHelper.getStatusBarInsets().getTopInset());
        }

        updateSelectionUi();

        setBarColor(R.color.primary_dark_blue);

        updateBottomBar();
    }

    /**
     * Picks toolbar and bottom buttons per source. From 256 up, 22, and 23 to 25 all show only the
     * wide move-in button. 21 shows select-all on the right plus the center button, with no wide
     * button. 26 removes the right button from layout and labels the wide button for privacy
     * adding. Sources 23 to 26 also pass the source to the adapter again.
     */
    private void updateBottomBar() {
        if (fromSource >= 256) {
            rightView.setVisibility(View.INVISIBLE);
            centerView.setVisibility(View.GONE);
            bottomWideView.setVisibility(View.VISIBLE);
            bottomWideView.setText(R.string.str_move_in);
        } else if (fromSource == 21) {
            rightView.setVisibility(View.VISIBLE);
            rightView.setText(R.string.choose_all);
            centerView.setVisibility(View.VISIBLE);
            bottomWideView.setVisibility(View.GONE);
        } else if (fromSource == 22) {
            rightView.setVisibility(View.INVISIBLE);
            centerView.setVisibility(View.GONE);
            bottomWideView.setVisibility(View.VISIBLE);
            bottomWideView.setText(R.string.str_move_in);
        } else if (fromSource == 23 || fromSource == 24 || fromSource == 25) {
            rightView.setVisibility(View.INVISIBLE);
            centerView.setVisibility(View.GONE);
            bottomWideView.setVisibility(View.VISIBLE);
            bottomWideView.setText(R.string.str_move_in);
            photoAdapter.setFromSource(fromSource);
        } else if (fromSource == 26) {
            rightView.setVisibility(View.GONE);
            rightView.setText(R.string.choose_all);
            centerView.setVisibility(View.GONE);
            bottomWideView.setVisibility(View.VISIBLE);
            bottomWideView.setText(R.string.privacy_add_photo);
            photoAdapter.setFromSource(fromSource);
        }
    }

    /**
     * With no intent, or without the extras, the source stays 0, the option stays INT_INVALID and
     * album stays null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getIntExtra("extra_from_source", 0);
            optionInt = intent.getIntExtra("extra_option_int", INT_INVALID);
            album = (AlbumItem) intent.getParcelableExtra("extra_option_album");
        }
    }

    /**
     * Appends to the static list, creating it on first use; loadInitialData reads it and onDestroy
     * clears it. appendImages must be non-null, as ArrayList.addAll throws NullPointerException
     * for null.
     */
    static public void launch(Context context, ArrayList<AbsImageInfo> appendImages, int fromSource) {
        Intent intent = new Intent(context, SelectActivity.class);
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        selectedImages.addAll(appendImages);
        intent.putExtra("extra_from_source", fromSource);
        context.startActivity(intent);
    }

    /**
     * Same as launch but also passes option, which readIntentExtras stores in optionInt.
     */
    static public void launchWithOption(Context context, ArrayList<AbsImageInfo> appendImages, int fromSource, int option) {
        Intent intent = new Intent(context, SelectActivity.class);
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        selectedImages.addAll(appendImages);
        intent.putExtra("extra_from_source", fromSource);
        intent.putExtra("extra_option_int", option);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_editor:
                finish();
                break;
            case R.id.tv_editor_right:
                if (fromSource == 21) {
                    // toggle select
                    if (!photoAdapter.isAllSelected()) {
                        photoAdapter.setAllSelected(true);
                    } else {
                        photoAdapter.clearSelection();
                    }
                    updateSelectionUi();
                } else if (fromSource == 26) {
                    if (!photoAdapter.isAllSelected()) {
                        photoAdapter.setAllSelected(true);
                    } else {
                        photoAdapter.clearSelection();
                    }

                    updateSelectionUi();
                }
                break;
            case R.id.iv_editor_center:
                break;
            case R.id.tv_bottom_wide:
                if (fromSource >= 256) {
                    handleBottomAction();
                } else if (fromSource == 22) {
                    handleBottomAction();
                } else if (fromSource == 23 || fromSource == 24 || fromSource == 25 || fromSource == 26) {
                    handleBottomAction();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View holder, int position) {
        if (photoAdapter.isEditMode() && fromSource == 26) {
            ImageGroupItem groupItem = photoAdapter.getItem(position);
            if (groupItem != null && groupItem.imageInfo != null
                    && groupItem.imageInfo.uploadState != UploadStatus.NOT_UPLOAD.getValue()
                    && groupItem.imageInfo.uploadState != UploadStatus.UPLOADED.getValue()) {
                return;
            }
        }

        photoAdapter.toggleSelection(position);
        updateSelectionUi();
    }

    @Override
    public void onItemChildClick(View v, int position) {

    }

    @Override
    public void onPathAdded(String path) {

    }

    @Override
    public void onPathRemoved(String path) {

    }

    @Override
    public void onPathUpdated(String path) {

    }

    /**
     * Counts the selection via getSelectedImages().size(). For source 21, the right button reads
     * choose_no_all when all are selected, and the center button is enabled only when something is
     * selected. For every source, a count above zero is formatted into the title through
     * select_count (3 selected substitutes 3) and enables the wide button. Zero disables the
     * button and shows the zero-select tip.
     */
    private void updateSelectionUi() {
        if (photoAdapter != null) {
            int count = photoAdapter.getSelectedImages().size();
            if (fromSource == 21) {
                if (photoAdapter.isAllSelected()) {
                    rightView.setText(R.string.choose_no_all);
                } else {
                    rightView.setText(R.string.choose_all);
                }
            }
            if (fromSource == 21) {
                if(count > 0) {
                    if (centerView != null) {
                        centerView.setEnabled(true);
                    }
                } else {
                    if (centerView != null) {
                        centerView.setEnabled(false);
                    }
                }
            }
            if (count > 0) {
                titleView.setText(String.format(getString(R.string.select_count), count));
                bottomWideView.setEnabled(true);
            } else {
                bottomWideView.setEnabled(false);
                titleView.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
            }
        }
    }

    @Override
    protected void setTopInset(View include_top_bar, int topInset) {
        // Margins go onto topBarView regardless of the view passed in, and its other margins are
        // reset to 0.
        if (topBarView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBarView.getLayoutParams();
            lp.setMargins(0, topInset, 0, 0);
            topBarView.setLayoutParams(lp);
        }
    }

    @Override
    protected void setBottomInset(View scroll_tab_layout, int bottomInset) {
        // Both the passed view and the bottom bar get the inset as their bottom margin, replacing
        // any existing margins.
        if (scroll_tab_layout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scroll_tab_layout.getLayoutParams();
            lp.setMargins(0, 0, 0, bottomInset);
            scroll_tab_layout.setLayoutParams(lp);
        }
        if (bottomBarView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBarView.getLayoutParams();
            lp.setMargins(0, 0, 0, bottomInset);
            bottomBarView.setLayoutParams(lp);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter, halts any fling, and empties and drops the static list so a later
        // launch builds a new one; a list that is already empty is left in place. The EventBus
        // unregister matches the register in onCreate.
        super.onDestroy();

        if (photoAdapter != null) {
            photoAdapter.release();
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        if (null != selectedImages && selectedImages.size() > 0) {
            selectedImages.clear();
            selectedImages = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * 上传选中图片到云端
     */
    private void uploadSelectedPhotos() {
        // Checks run in order: adapter, null selection (silent), empty selection (warning),
        // network (no_network warning). Only then are items converted and the login dialog builder
        // given a BackupLoginCallback holding the selection. Sources 25 and 24 each report their
        // own event id.
        if (photoAdapter == null) {
            return;
        }
        List<AbsImageInfo> selectedImages = photoAdapter.getSelectedImages();
        if (selectedImages == null) {
            return;
        }
        if (selectedImages.size() <= 0) {
            ToastUtils.showWarningToast(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showWarningToast(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        ArrayList<CloudImageInfo> uploadImageList = new ArrayList<>();
        for (AbsImageInfo image : selectedImages) {
            // The cast requires every selected item to be an ImageInfo; any other AbsImageInfo
            // subtype throws ClassCastException.
            CloudImageInfo changeInfo = CloudImageInfo.fromImageInfo((ImageInfo) image);
            uploadImageList.add(changeInfo);
        }

        LoginDialogBuilder.getInstance(this)
                .setMessage(getString(R.string.dialog_login_msg_backup))
                .setCallback(new BackupLoginCallback(this, selectedImages));
        if (fromSource == 25) {
            ReportFacade.reportEvent(80579);
        } else if (fromSource == 24) {
            ReportFacade.reportEvent(80091);
        }
    }
}
