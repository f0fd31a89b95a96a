/*
 * Builds a baby-album feed entry in a photo grid: it creates a new one, edits an existing one, or
 * collects a photo selection and hands it back to the calling screen. A static start method puts
 * the feed in pendingFeed and passes mode, source and data-source extras. readIntentData copies
 * that feed's photos, cloud images, description and time into a CreateBabyFeedViewModel, whose
 * observed list fills a grid of text, image, add-button and date rows. Picking photos, changing
 * the time or text, and dragging to reorder or delete all go back through that model, which then
 * reloads the list. Save publishes, submits an edit or returns a result, depending on the mode.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.feed.list.FeedListItem;
import common.feed.list.FeedAdapter;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.babyalbum.bean.CloudShareParam;
import com.tencent.gallerymanager.business.babyalbum.bean.DateLabel;
import com.tencent.gallerymanager.business.babyalbum.bean.FeedInfo;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.ItemClickListener;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.ShareImageAdapter;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.ShareTimeAdapter;
import com.tencent.gallerymanager.business.babyalbum.ui.babyshare.CreateBabyFeedViewModel;
import com.tencent.gallerymanager.business.babyalbum.ui.view.TimeSelectDialog;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.loader.CloudImageLoader;
import com.tencent.gallerymanager.loader.ResultCallback;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.drag.DragDeleteHelper;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.AddItem;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.AddPhotoAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.FeedImageAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.FeedImageBean;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.FeedTextAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.FeedTextBean;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途：创建宝贝相册动态.
 */
public class BabyAlbumEditFeedActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    /**
     * These source values are kept in source and only decide which report items saveOrPublish and
     * handlePublishResult add.
     */
    public static final int SOURCE_UNKNOWN = 0;
    public static final int SOURCE_ALBUM = 1;
    public static final int SOURCE_FEED = 2;
    private static final String EXTRA_SOURCE = "source";
    private static final String EXTRA_DATA_TYPE = "data_type";
    private static final String EXTRA_DATA_SOURCE = "data_source";
    /**
     * Modes come from the data_type extra: MODE_NEW publishes a new feed, MODE_SELECT returns the
     * selection to the caller through setResult, and MODE_EDIT submits changes and also offers
     * deletion.
     */
    private static final int MODE_NEW = 0;
    private static final int MODE_SELECT = 1;
    private static final int MODE_EDIT = 2;
    /**
     * A static hand-off between the start methods and readIntentData, because the feed is not put
     * into the intent; each launch with a feed replaces it. The description listener, the time
     * dialog and the photo pickers change it in place, and onDestroy clears it.
     */
    public static FeedInfo pendingFeed;
    private int mode = MODE_NEW;
    private int source = SOURCE_UNKNOWN;
    // 1 时从云端选图，否则从宝贝相册选图
    private int dataSource = 0;
    private RecyclerView recyclerView;
    private FeedAdapter adapter;
    private GlideImageLoader<FeedInfo> imageLoader;
    /**
     * Null only when no pending feed existed, and in that case onCreate returns before any view
     * code that uses it runs.
     */
    private CreateBabyFeedViewModel feedEditor;

    /**
     * Sets no data_type, so the screen opens in MODE_NEW, and only this starter passes a source.
     * With a null feed no extras are added, and the activity then works on whatever pendingFeed
     * already holds, or finishes if that is null.
     */
    public static void startEdit(Context cxt, FeedInfo feed, int source, int dataSource) {
        Intent intent = new Intent(cxt, BabyAlbumEditFeedActivity.class);
        if (feed != null) {
            pendingFeed = feed;
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_DATA_SOURCE, dataSource);
        }
        cxt.startActivity(intent);
    }

    /**
     * Source and data source keep their defaults (SOURCE_UNKNOWN and 0, so photos are added from
     * the baby album); edit picks MODE_EDIT, otherwise MODE_NEW.
     */
    public static void startNewFeed(Context cxt, FeedInfo feed, boolean edit) {
        Intent intent = new Intent(cxt, BabyAlbumEditFeedActivity.class);
        if (feed != null) {
            pendingFeed = feed;
            intent.putExtra(EXTRA_DATA_TYPE, edit ? MODE_EDIT : MODE_NEW);
        }
        cxt.startActivity(intent);
    }

    /**
     * Opens in MODE_SELECT. The caller gets RESULT_OK with data_type 0 after confirm or back, or 1
     * after the delete button. The edited feed is not in the intent; it is read from
     * BabyAlbumMultiFeedActivity.currentFeed.
     */
    public static void startEditForResult(Activity cxt, FeedInfo feed, int requestCode, int dataSource) {
        Intent intent = new Intent(cxt, BabyAlbumEditFeedActivity.class);
        if (feed != null) {
            pendingFeed = feed;
            intent.putExtra(EXTRA_DATA_TYPE, MODE_SELECT);
            intent.putExtra(EXTRA_DATA_SOURCE, dataSource);
        }
        cxt.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportFacade.addItem(84502);
        setContentView(R.layout.activity_share_create);
        readIntentData();
        if (isFinishing()) {
            return;
        }
        initViews();
        observeEditorData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pendingFeed = null;
    }

    @Override
    protected void onResume() {
        // Clears any loading dialog still showing on return, such as the "数据准备中…" one shown before
        // a photo picker opens.
        dismissLoadingDialog();
        super.onResume();
    }

    private void observeEditorData() {
        if (feedEditor != null) {
            // Each emission replaces the adapter's whole list and redraws every row instead of
            // diffing, so changes from picking, reordering or the time dialog show up once the
            // model emits.
            feedEditor.loadBabySelectList().observe(this, new Observer<List<FeedListItem>>() {
                @Override
                public void onChanged(List<FeedListItem> items) {
                    if (adapter != null) {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Extras are read whenever an intent is present. Without a feed the activity finishes,
     * feedEditor stays null, and onCreate stops before the views and observers are set up.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (null != intent) {
            mode = intent.getIntExtra(EXTRA_DATA_TYPE, MODE_NEW);
            source = intent.getIntExtra(EXTRA_SOURCE, SOURCE_UNKNOWN);
            dataSource = intent.getIntExtra(EXTRA_DATA_SOURCE, 0);
            if (pendingFeed != null) {
                // The model is keyed by the feed's uin, albumId and feedId and seeded with its
                // current content. Local photos are copied whenever the list is non-null, cloud
                // images only when the list is non-empty.
                feedEditor = new CreateBabyFeedViewModel(AppManager.getInstance().application, pendingFeed.uin, pendingFeed.albumId, pendingFeed.feedId);
                if (pendingFeed.photoList != null) {
                    feedEditor.setLocalSelection(pendingFeed.photoList);
                }
                if (pendingFeed.cloudList != null && !pendingFeed.cloudList.isEmpty()) {
                    feedEditor.setCloudSelection(pendingFeed.getCloudImages());
                }
                if (!TextUtils.isEmpty(pendingFeed.desc)) {
                    feedEditor.setDescription(pendingFeed.desc);
                }
                // The create time is always copied, for new feeds as well, so the date row has a
                // value from the start.
                feedEditor.setCreateTime(pendingFeed.getCreateTime());
            } else {
                finish();
            }
        }
    }

    private void hideKeyboard() {
        // 隐藏软键盘
        if (recyclerView != null) {
            // findFocus returns null when nothing in the grid holds focus, and then the keyboard
            // is left as it is.
            View view = recyclerView.findFocus();
            if (view != null) {
                InputMethodManager imManager = (InputMethodManager)
                        getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void initViews() {
        imageLoader = new GlideImageLoader<>(this);
        imageLoader.setPreloadEnabled(true);
        recyclerView = findViewById(R.id.rvContent);
        // The grid has 3 columns, and the span for each row is the model's getItemViewType value,
        // so that value also sets the width: a row reporting 3 fills the whole line, and a row
        // reporting 1 takes one cell.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return feedEditor.getItemViewType(position);
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new FeedAdapter();
        recyclerView.setAdapter(adapter);
        // The helper reads rows from the adapter but sends every deletion and move, by index, to
        // the model. The model owns the list and pushes the new order back through the observer.
        DragDeleteHelper.attachDragDelete(this, recyclerView, new DragDeleteHelper.DragDeleteHost() {
            @NonNull
            @Override
            public List<FeedListItem> getItems() {
                return adapter.getItems();
            }

            @Override
            public void onItemDeleted(int index) {
                feedEditor.removeItem(index);
            }

            @NonNull
            @Override
            public List<Integer> getFixedPositions() {
                // The first and last positions can't be dragged, and neither can the add button
                // when it sits just before the last row. For example, with 5 items and an AddItem
                // at index 3, the fixed positions are 0, 4 and 3.
                List<Integer> list = new ArrayList<>();
                list.add(0);
                list.add(adapter.getItems().size() - 1);
                // 判断是否包含添加照片的按钮
                if (adapter.getItems().get(adapter.getItems().size() - 2) instanceof AddItem) {
                    list.add(adapter.getItems().size() - 2);
                }
                return list;
            }

            @Override
            public void onItemMoved(int fromPosition, int endPosition) {
                feedEditor.moveItem(fromPosition, endPosition);
            }

            @Override
            public void setDragging(boolean dragging) {
                // The drag state goes into the model's add-enabled flag; both preview listeners
                // below ignore taps while that flag is true.
                feedEditor.setAddEnabled(dragging);
            }
        });
        View ivBack = findViewById(R.id.ivBack);
        TextView tvSave = findViewById(R.id.tvSave);
        tvSave.setText(mode == MODE_SELECT ? "确定" : "保存");
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // Each row is drawn by the sub-adapter registered for the class of its item, so text,
        // cloud images, local images, the add button and the date label each have their own view
        // type.
        FeedTextAdapter textAdapter = new FeedTextAdapter();
        adapter.register(FeedTextBean.class, textAdapter, 0);
        ShareImageAdapter imageAdapter = new ShareImageAdapter(this);
        adapter.register(CloudShareParam.class, imageAdapter, 1);
        FeedImageAdapter localAdapter = new FeedImageAdapter();
        adapter.register(FeedImageBean.class, localAdapter, 2);
        AddPhotoAdapter addPhotoAdapter = new AddPhotoAdapter();
        adapter.register(AddItem.class, addPhotoAdapter, 3);
        ShareTimeAdapter timeAdapter = new ShareTimeAdapter();
        adapter.register(DateLabel.class, timeAdapter, 4);
        // The text is written both to pendingFeed, so it survives being returned to a caller, and
        // to the model, which saves it.
        textAdapter.setTextChangedListener(this::onDescriptionChanged);
        addPhotoAdapter.setClickAction(this::onAddPhotoClicked);
        timeAdapter.setTimeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog edits pendingFeed directly. On any dismiss the feed's current time is
                // copied into the model and the list reloaded, whether or not the time changed.
                AlertDialog dialog = new TimeSelectDialog(BabyAlbumEditFeedActivity.this, pendingFeed);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        feedEditor.setCreateTime(pendingFeed.getCreateTime());
                        feedEditor.loadBabySelectList();
                    }
                });
                dialog.show();
            }
        });
        // In select mode, delete returns result type 1 to the caller and closes; in edit mode it
        // asks for confirmation first. New mode does nothing, and the button is hidden there by
        // setShowDelete below.
        timeAdapter.setDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_SELECT) {
                    setEditResult(1);
                    finish();
                } else if (mode == MODE_EDIT) {
                    showDeleteDialog();
                }
            }
        });
        //点击预览
        localAdapter.setClickListener(new ItemClickListener<FeedImageBean>() {
            @Override
            public void onItemClick(View view, int position, FeedImageBean bean) {
                // Ignores taps while a drag is in progress (the add-enabled flag set by
                // setDragging), so ending a drag does not also open a preview.
                if (feedEditor.getAddEnabled()) {
                    return;
                }
                feedEditor.previewLocalItem(BabyAlbumEditFeedActivity.this, bean);
            }
        });
        //点击预览
        imageAdapter.setItemClickListener(new ItemClickListener<CloudShareParam>() {
            @Override
            public void onItemClick(View view, int position, CloudShareParam bean) {
                if (feedEditor.getAddEnabled()) {
                    return;
                }
                feedEditor.previewCloudItem(BabyAlbumEditFeedActivity.this, bean);
            }
        });
        timeAdapter.setShowDelete(mode != MODE_NEW);
    }

    /**
     * Returns Unit as null so it fits the Kotlin function type the text adapter expects; the other
     * Unit handlers here do the same.
     */
    private Unit onDescriptionChanged(CharSequence text) {
        if (pendingFeed != null) {
            pendingFeed.desc = text.toString();
        }
        feedEditor.setDescription(text);
        return null;
    }

    private Unit onAddPhotoClicked() {
        if (dataSource == 1) {
            choosePhotosFromCloud();
        } else {
            choosePhotosFromLocal();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back in select mode still returns type 0 with the current local photos. The toolbar back
        // button only finishes, without setting a result.
        if (mode == MODE_SELECT) {
            setEditResult(0);
        }
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSave:
                if (mode == MODE_NEW) {
                    saveOrPublish();
                } else if (mode == MODE_SELECT) {
                    if (feedEditor.isSelectionEmpty()) {
                        ToastUtils.showCustomToast(getString(R.string.baby_module_not_empty_photo), 0).show();
                    } else {
                        setEditResult(0);
                        closeEditor();
                    }
                } else if (mode == MODE_EDIT) {
                    submitEdit();
                }
            default:
                break;
        }
    }

    /**
     * In new mode the first group of report items is added on every save tap, and the second only
     * once the selection is known to be non-empty.
     */
    private void saveOrPublish() {
        if (mode == MODE_NEW) {
            ReportFacade.addItem(84608);
            if (source == SOURCE_FEED) {
                ReportFacade.addItem(84602);
            } else {
                ReportFacade.addItem(84500);
                ReportFacade.addItem(84496);
            }
        }
        if (feedEditor.isSelectionEmpty()) {
            ToastUtils.showCustomToast(getString(R.string.baby_module_not_empty_photo), 0).show();
            return;
        }
        if (mode == MODE_NEW) {
            ReportFacade.addItem(84609);
            if (source == SOURCE_FEED) {
                ReportFacade.addItem(84603);
            } else {
                ReportFacade.addItem(84613);
                ReportFacade.addItem(84614);
                ReportFacade.addItem(84503);
                ReportFacade.addItem(84615);
            }
        }
        // The loading dialog stays up until handlePublishResult runs; dataSource tells the model
        // whether the photos came from the cloud or from the baby album.
        showLoading(GalleryActionUtils.getStringRes(R.string.waiting_please));
        // 发布动态
        feedEditor.saveFeed(this, dataSource, this::handlePublishResult);

    }

    /**
     * On success the editor closes; on failure a tip is shown and the screen stays open with the
     * selection intact, so saving can be tried again.
     */
    private Unit handlePublishResult(Boolean result) {
        dismissLoadingDialog();
        String debugString = "public feed " + result;
        if (result) {
            if (source != SOURCE_FEED) {
                ReportFacade.addItem(84504);
            }
            if (source == SOURCE_ALBUM) {
                ReportFacade.addItem(84516);
            }
            closeEditor();
        } else {
            ToastUtils.showTopTip("发布失败，请稍后再试", ToastUtils.TipType.TYPE_ORANGE);
        }
        return null;
    }

    private void closeEditor() {
        hideKeyboard();
        finish();
    }

    private void submitEdit() {
        if (feedEditor.isSelectionEmpty()) {
            ToastUtils.showCustomToast(getString(R.string.baby_module_not_empty_photo), 0).show();
        } else {
            ReportFacade.addItem(84506);
            showLoading(GalleryActionUtils.getStringRes(R.string.waiting_please));
            feedEditor.submitFeed(this, this::handleSubmitResult);
        }
    }

    /**
     * On failure only the loading dialog is closed; the editor stays open and shows no message.
     */
    private Unit handleSubmitResult(Boolean aBoolean) {
        dismissLoadingDialog();
        if (aBoolean) {
            ReportFacade.addItem(84507);
            closeEditor();
        }
        return null;
    }

    /**
     * Starts the picker from the baby album's current photos. The limit leaves room for cloud
     * images already chosen: with 5 cloud images, up to 15 more can be picked.
     */
    private void choosePhotosFromLocal() {
        showLoading("数据准备中…");
        ArrayList<AbsImageInfo> babyPhotos = BabyAlbumManager.getInstance().getCurrentPhotos();
        ShareAlbum mShareAlbum = ShareManager.obtainInstance().getAlbum(new ShareAlbumKey(pendingFeed.uin, pendingFeed.albumId));
        int maxSelectCount = 20 - feedEditor.getCloudCount();
        // 本地图片
        SelectPhotoManager selectPhotoManager = SelectPhotoManager.getInstance().setPresetImages(babyPhotos)
                .setAlbum(mShareAlbum)
                .setSinglePick(false)
                .setShowHeader(false)
                .setAllowPreview(true)
                .setShowSelectAll(true)
                .setMultiSelect(true)
                .setFullScreen(true)
                .setShowCounter(true)
                .setShowEdit(true)
                .setShowCheckAll(false)
                .setAlbumName("发布到时光")
                .setMaxSelect(maxSelectCount);
        // Adds the photos already chosen, in their current order, to the picker's shared selection
        // so they open as checked.
        if (SelectPhotoManager.selectedImages != null) {
            SelectPhotoManager.selectedImages.addAll(feedEditor.getSortedLocalImages());
        }
        // When editing, cloud images already in the feed are tagged with the had_timeline label in
        // the picker.
        if (mode == MODE_EDIT) {
            selectPhotoManager.setTagList(feedEditor.getCloudUniqueIds(), false, R.string.had_timeline);
        }
        selectPhotoManager.startCloudSelect(this, new SelectListener() {
            @Override
            public void onStart(Context context) {
                super.onStart(context);
                ToastUtils.showTopTip("最多只能选择" + maxSelectCount + "项哦", ToastUtils.TipType.TYPE_ORANGE);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                dismissLoadingDialog();
            }

            @Override
            public void onConfirm(FragmentActivity activity, List<AbsImageInfo> selectList) {
                dismissLoadingDialog();
                if (selectList != null) {
                    String debugString = "selectList size=" + selectList.size();
                    // The confirmed list replaces the local selection entirely rather than
                    // merging, and is copied into a new list before the model reloads.
                    pendingFeed.photoList = new ArrayList<>(selectList);
                    feedEditor.setLocalSelection(pendingFeed.photoList);
                    feedEditor.loadBabySelectList();
                }
            }
        });
    }

    private void choosePhotosFromCloud() {
        showLoading("数据准备中…");
        // Works in two async steps: fetch all cloud items, then load them into CloudImageInfo
        // objects. An empty result at either step goes to onCloudImagesMissing; the first step
        // shows a failure text for a non-zero error code and the no-photo string for zero.
        CloudImageManager.getInstance().fetchAllImages(new ShellListCallback<CloudImageItem>() {
            @Override
            public void onResult(int errorCode, ArrayList<CloudImageItem> cloudImageItems) {
                if (cloudImageItems == null || cloudImageItems.isEmpty()) {
                    onCloudImagesMissing(errorCode != 0 ? "获取云端照片失败，请稍后再试" : getString(R.string.cloud_no_photo));
                    return;
                }
                new CloudImageLoader(PhotoStatus.NORMAL).loadItems(cloudImageItems, false, new ResultCallback<CloudImageInfo>() {
                    @Override
                    public void onResult(ArrayList<CloudImageInfo> files) {
                        if (null != files && files.size() > 0) {
                            ArrayList<CloudImageInfo> cloudImageInfos = new ArrayList<>(files.size());
                            cloudImageInfos.addAll(files);
                            // The same limit as the local picker, 20 minus the cloud images
                            // already in the model.
                            int mSelectMaxSize = 20 - feedEditor.getCloudCount();
                            // 云端图片
                            SelectPhotoManager selectPhotoManager = SelectPhotoManager.getInstance().setPresetImages(cloudImageInfos)
                                    .setShowHeader(false)
                                    .setAllowPreview(true)
                                    .setShowSelectAll(true)
                                    .setMultiSelect(true)
                                    .setFullScreen(true)
                                    .setShowCounter(true)
                                    .setShowEdit(true)
                                    .setShowCheckAll(false)
                                    .setShowBottomBar(true)
                                    .setMaxSelect(mSelectMaxSize)
                                    .setMaxSpan(88)
                                    .setAlbumName("发布到时光");
                            if (SelectPhotoManager.selectedImages != null) {
                                SelectPhotoManager.selectedImages.addAll(feedEditor.getSortedLocalImages());
                            }
                            if (mode == MODE_EDIT) {
                                selectPhotoManager.setTagList(feedEditor.getCloudUniqueIds(), false, R.string.had_timeline);
                            }
                            // Started from inside the loader callback, so the activity is passed
                            // explicitly instead of this.
                            selectPhotoManager.startCloudSelect(BabyAlbumEditFeedActivity.this, new SelectListener() {
                                @Override
                                public void onStart(Context context) {
                                    super.onStart(context);
                                    ToastUtils.showTopTip("最多只能选择20项哦", ToastUtils.TipType.TYPE_ORANGE);
                                }

                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                    dismissLoadingDialog();
                                }

                                @Override
                                public void onConfirm(FragmentActivity activity, List<AbsImageInfo> selectList) {
                                    dismissLoadingDialog();
                                    if (selectList != null) {
                                        String debugString = "selectList size=" + selectList.size();
                                        // Cloud picks go into photoList and the local selection,
                                        // the same path as the local picker, so the model treats
                                        // both kinds of pick alike.
                                        pendingFeed.photoList = new ArrayList<>(selectList);
                                        feedEditor.setLocalSelection(pendingFeed.photoList);
                                        feedEditor.loadBabySelectList();
                                    }
                                }
                            });
                        } else {
                            onCloudImagesMissing("获取云端照片失败，请稍后再试");
                        }
                    }
                });
            }
        });

    }

    /**
     * The cloud callbacks arrive on pool threads, so the dialog and the tip are handled on the UI
     * thread.
     */
    private void onCloudImagesMissing(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                ToastUtils.showTopTip(tip, ToastUtils.TipType.TYPE_ORANGE);
            }
        });
    }

    /**
     * Writes the model's ordered local photos back into pendingFeed and publishes the feed through
     * the static BabyAlbumMultiFeedActivity.currentFeed. type becomes the data_type extra: 0 from
     * confirm or back, 1 from the delete button.
     */
    private void setEditResult(int type) {
        if (pendingFeed != null && feedEditor != null) {
            pendingFeed.photoList = feedEditor.getSortedLocalImages();
        }
        Intent data = new Intent();
        BabyAlbumMultiFeedActivity.currentFeed = pendingFeed;
        data.putExtra(EXTRA_DATA_TYPE, type);
        setResult(RESULT_OK, data);
    }

    private void showDeleteDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, BabyAlbumEditFeedActivity.class);
        builder.setTitle("删除动态");
        builder.setMessage("确定删除该条动态吗?");
        // The positive button cancels and the negative button deletes, so the delete action sits
        // on the negative side of the dialog.
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.enter_delete, new DialogInterface.OnClickListener() {
            // Closes the editor whatever the outcome, because the result flag is not checked.
            private Unit onDeleteResult(Boolean ignored) {
                dismissLoadingDialog();
                finish();
                return null;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading(GalleryActionUtils.getStringRes(R.string.processing_delete_data));
                // Deletion goes through the model's updatePermission call, with the loading dialog
                // shown until it reports back.
                feedEditor.updatePermission(feedEditSuc -> onDeleteResult(feedEditSuc));
            }
        });
        AlertDialog dialog = (AlertDialog) builder.createDialog(2);
        dialog.show();
    }
}
