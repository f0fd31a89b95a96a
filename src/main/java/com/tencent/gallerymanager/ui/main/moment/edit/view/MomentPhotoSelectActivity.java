/*
 * Lets the user edit the photo list of one moment. The current images appear in a three-column
 * grid that can be reordered and trimmed. A bottom sheet offers more photos from all photos, a
 * person set, the current city, a story album, or a tapped face avatar. Each add path opens a
 * photo picker capped at 50, and its confirm callback appends to selectedPhotoList, rebuilds the
 * face clusters and refreshes the grid. Saving writes the list back into MomentData for momentTag,
 * and a static dirty flag decides whether going back asks to save first.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterImageUtil;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.business.gallery.CityPhotoManager;
import com.tencent.gallerymanager.cloud.FaceClusterHelper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.service.classification.ClassificationManager;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.DialogConfig;
import com.tencent.gallerymanager.ui.main.moment.adapter.HeadPhotoAdapter;
import com.tencent.gallerymanager.ui.main.moment.edit.adapter.MomentPhotoAdapter;
import com.tencent.gallerymanager.ui.main.moment.edit.event.MomentCountEvent;
import com.tencent.gallerymanager.ui.main.moment.edit.event.MomentRemoveEvent;
import com.tencent.gallerymanager.ui.main.moment.edit.helper.DragSortCallback;
import com.tencent.gallerymanager.ui.main.moment.decoration.GridDividerDecoration;
import com.tencent.gallerymanager.ui.main.moment.model.MomentData;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.database.StoryDbHelper;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.IntentDataStore;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.wscl.base.log.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives clicks from its own views and from both adapters, and receives MomentRemoveEvent
 * through EventBus between onCreate and onDestroy.
 */
public class MomentPhotoSelectActivity extends BaseActivity
        implements View.OnClickListener, HeadPhotoAdapter.OnHeadPhotoClickListener
        , MomentPhotoAdapter.MomentPhotoClickListener {

    private static final String TAG = "MomentPhotoSelectActivity";

    /**
     * Static, so it outlives any one instance of this screen. It is set true by every add or
     * remove, and in this class handleBackPress clears it right after the save dialog is
     * shown, and saveAndFinish clears it on save.
     */
    public static boolean sIsShowSaveDialog = false;
    /**
     * -1 when the intent carries none; only other values show the story album entry.
     */
    private int storyId;
    private RecyclerView photoRecyclerView;
    private RecyclerView headRecyclerView;
    private HeadPhotoAdapter headAdapter;
    private MomentPhotoAdapter photoAdapter;
    /**
     * The live list behind photoAdapter. It is created empty in setupContent and handed to the
     * adapter, and every add, remove and save works on this same object, so reassigning it would
     * leave the adapter on the old list.
     */
    private List<? extends AbsImageInfo> selectedPhotoList;
    private RelativeLayout photoAlbumLayout;
    /**
     * Person images from ClassificationManager, set only when that list is not empty; the person
     * entry is hidden otherwise.
     */
    ArrayList<? extends AbsImageInfo> personPhotos;
    private RelativeLayout personSaveLayout;
    private View storyAlbumView, allPhotoView, locationAlbumView;
    private GlideImageLoader glideManager;
    private RelativeLayout storyAlbumLayout;
    private LinearLayout photoShowLayout;
    private TextView photoSizeText;
    /**
     * The moment's images as stored in MomentData for momentTag when the screen opens.
     */
    private ArrayList<ImageInfo> momentImages;
    /**
     * Also refreshed by openAddPhotoPicker; both pickers allow at most 50 - photoCount new picks.
     */
    private int photoCount;
    private MomentSession momentData;
    private int momentTag;
    /**
     * After a picker call this is the same list object that was passed to addPhotosFromPicker;
     * removePhoto appends removed items to it when it is set.
     */
    private ArrayList<AbsImageInfo> removedImages;

    View bottomSheetView;
    private BottomSheetBehavior bottomSheetBehavior;
    private View maskView;
    /**
     * Cluster id to every face info seen for it, filled by addFaceCluster; headAdapter receives
     * this same map when it is constructed.
     */
    private ConcurrentHashMap<Integer, HashSet<OneFaceClusterInfo>> faceClusterSets = null;
    /**
     * The first face info seen for each cluster id; selectTopLabels turns it into the avatar
     * bitmap.
     */
    private ConcurrentHashMap<Integer, OneFaceClusterInfo> faceClusterInfos = null;
    /**
     * City of the first moment image; null hides the city entry and makes loadCityPhotos do
     * nothing.
     */
    private String location;
    private TextView cityText;
    /**
     * Avatar file paths shown by headAdapter, at most four. The list is kept across calls, so
     * later rebuilds only fill free slots.
     */
    private ArrayList<String> clipPathList;
    /**
     * Labels chosen by the last selectTopLabels call that had a non-empty count map.
     */
    ArrayList<Integer> topLabels = null;
    /**
     * Maps each avatar path back to its cluster label so an avatar tap can find its cluster.
     */
    private Map<String, Integer> clipPathToLabel = new HashMap<String, Integer>();
    private ImageButton backButton;
    private TextView saveShareButton;
    /**
     * Set false by showMaxPhotoTip, after which toggleSheetState does nothing.
     */
    private boolean sheetToggleEnabled = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_photo);
        // Registered here and unregistered in onDestroy, so onEvent only runs while this screen
        // exists.
        EventBus.getDefault().register(this);
        // initViews must run first: it reads storyId and momentTag and finds the views that
        // setupContent fills.
        initViews();
        setupContent();
    }

    /**
     * Reads the extras and binds the bottom-sheet entries, mask and toolbar buttons to onClick.
     * The sheet opens expanded with the mask shown.
     */
    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // A failure here is swallowed, leaving any value not yet read at the int default 0;
            // for storyId that is not the -1 "none" value.
            try {
                storyId = intent.getIntExtra("storyId", -1);
                momentTag = intent.getIntExtra("momentTag", 0);
            } catch (Throwable th) {
            }
        }
        bottomSheetView = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        personSaveLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.rl_person_save);
        // The person entry is hidden when there are no classified person images.
        if (!loadClassifiedPhotos()) {
            personSaveLayout.setVisibility(View.GONE);
        } else {
            ReportFacade.report(82299);
        }
        photoShowLayout = (LinearLayout) findViewById(R.id.ll_photo_show);
        personSaveLayout.setOnClickListener(this);
        // 点击sheet的内容后的回调
        bottomSheetView.findViewById(R.id.rl_all_photo).setOnClickListener(this);

        storyAlbumLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.rl_story_album);
        storyAlbumView = bottomSheetView.findViewById(R.id.view_story_album);
        allPhotoView = bottomSheetView.findViewById(R.id.view_all_photo);
        locationAlbumView = bottomSheetView.findViewById(R.id.view_location_album);
        storyAlbumLayout.setOnClickListener(this);

        photoAlbumLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.rl_photo_album);
        photoAlbumLayout.setOnClickListener(this);
        cityText = (TextView) bottomSheetView.findViewById(R.id.tv_city);

        photoRecyclerView = (RecyclerView) findViewById(R.id.rv_photo_show);
        headRecyclerView = (RecyclerView) bottomSheetView.findViewById(R.id.rl_head_photo);
        maskView = findViewById(R.id.view_mask);
        maskView.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.iv_back);
        saveShareButton = (TextView) findViewById(R.id.iv_save_share);
        backButton.setOnClickListener(this);
        saveShareButton.setOnClickListener(this);
        glideManager = new GlideImageLoader<>(this);
        // The sheet starts expanded, and the mask shown below matches that state; the touch
        // listener and the toggle methods keep the two in step.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        maskView.setVisibility(View.VISIBLE);

        // Each ACTION_DOWN on the sheet flips it between expanded and collapsed, and shows the
        // mask only when it becomes expanded. Returning false does not consume the event.
        bottomSheetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    ReportFacade.report(82292);
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        maskView.setVisibility(View.INVISIBLE);
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        maskView.setVisibility(View.VISIBLE);
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
                return false;
            }
        });

        // Drag events are only reported; returning false declines further events for that drag.
        bottomSheetView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                ReportFacade.report(82292);
                return false;
            }
        });

        photoSizeText = (TextView) findViewById(R.id.tv_photo_size);

    }

    /**
     * Returns false when the person list counts as empty under CollectionUtils, leaving
     * personPhotos unset.
     */
    private boolean loadClassifiedPhotos() {
        ArrayList<ImageInfo> list = ClassificationManager.getInstance().getPersonImages();
        if (CollectionUtils.isCollectionEmpty(list)) {
            return false;
        }
        personPhotos = list;
        return true;
    }

    /**
     * Builds both adapters around the fresh selection and face maps, loads the moment's images,
     * and wires the grid and the avatar row. The face maps must exist before headAdapter, which is
     * given faceClusterSets, and before collectFaceClusters fills them.
     */
    private void setupContent() {

        momentData = (MomentSession) IntentDataStore.get(IntentDataStore.KEY_DATA);
        faceClusterSets = new ConcurrentHashMap<>();
        faceClusterInfos = new ConcurrentHashMap<>();
        selectedPhotoList = new ArrayList<>();
        photoAdapter = new MomentPhotoAdapter(this, selectedPhotoList, glideManager, momentData);
        clipPathList = new ArrayList<>();
        headAdapter = new HeadPhotoAdapter(this, glideManager, faceClusterSets);

        // photoCount records the size at open time. addPhotosFromPicker refreshes it from the
        // current selection.
        momentImages = MomentData.getInstance(momentTag).getImages();
        photoCount = momentImages.size();
        // Only a real story id shows the story album entry.
        if (storyId != -1) {
            storyAlbumLayout.setVisibility(View.VISIBLE);
            storyAlbumView.setVisibility(View.VISIBLE);
            ReportFacade.report(82297);
        }
        // With images present, the avatars are built and the city entry is set up; with none, the
        // city views keep their layout state.
        if (!CollectionUtils.isCollectionEmpty(momentImages)) {
            collectFaceClusters(momentImages);
            // 显示所有照片
            photoAdapter.setImages(momentImages);
            // Opening with more than 50 images disables toggleSheetState and forces the sheet back
            // to collapsed whenever a drag starts. Such a list also leaves the pickers no room,
            // since 50 - photoCount is zero or less.
            if (photoCount > 50){
                showMaxPhotoTip();
            }
            // The city comes from the first image only.
            location = momentImages.get(0).city;
            Logger.i(TAG, "location:"+location);
            if (location != null){
                cityText.setText(location);
            } else {
                cityText.setVisibility(View.GONE);
                photoAlbumLayout.setVisibility(View.GONE);
                locationAlbumView.setVisibility(View.GONE);
            }
        }

        NCGridLayoutManager gridLayoutManager = new NCGridLayoutManager(this, 3);
        gridLayoutManager.setModuleName("moment_photo_select_grid");
        photoRecyclerView.setLayoutManager(gridLayoutManager);
        photoRecyclerView.setAdapter(photoAdapter);
        photoRecyclerView.addItemDecoration(
                new GridDividerDecoration(this, R.drawable.img_divider_1dp, true));
        photoRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // 绑定拖拽控制器
        DragSortCallback callback = new DragSortCallback(photoAdapter);
        // The ItemTouchHelper hands touch gestures on the grid to DragSortCallback, which works on
        // photoAdapter.
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(photoRecyclerView);

        photoAdapter.setOnItemClickListener(this);

        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(this);
        layoutManager.setModuleName("moment_photo_select_linear");
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        headRecyclerView.setLayoutManager(layoutManager);
        headRecyclerView.setAdapter(headAdapter);
        headAdapter.setOnHeadPhotoClickListener(this);
        // Called with momentImages, which decides whether the text is set; the number shown comes
        // from selectedPhotoList.
        updatePhotoCountText(momentImages);
    }

    /**
     * Sets the count text only when the argument is not empty, so an empty list leaves the
     * previous text. The number shown is the size of the field selectedPhotoList, not of the
     * argument, formatted with the fixed second value 10 into the moment_photo_size_and_time
     * string.
     */
    private void updatePhotoCountText(List<? extends AbsImageInfo> selectedPhotoList) {

        if (!CollectionUtils.isCollectionEmpty(selectedPhotoList)){
            int selectedSize = this.selectedPhotoList.size();
            String text = MessageFormat.format(getString(R.string.moment_photo_size_and_time),
                    Integer.valueOf(selectedSize), Integer.valueOf(10));
            photoSizeText.setText(text);
        }
    }

    /**
     * Removes the event's image from the selection by equality. With one photo left it only shows
     * a toast, so the selection never drops to zero. Unlike removePhoto, it does not touch
     * removedImages or refresh the avatar row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MomentRemoveEvent event) {
        if (event == null) {
            return;
        }
        if (selectedPhotoList.size() == 1){
            ToastUtils.show(getString(R.string.moment_min_photos_sizes), ToastUtils.TipType.TYPE_ORANGE);
        } else {
            AbsImageInfo eventItem = event.getImageInfo();
            if (eventItem != null) {
                Logger.i(TAG, "remove"+eventItem);
                sIsShowSaveDialog = true;
                selectedPhotoList.remove(eventItem);
                photoAdapter.notifyDataSetChanged();
                updatePhotoCountText(this.selectedPhotoList);
            }
        }
    }

    /**
     * Called when the moment opens with more than 50 images. Turns off toggleSheetState and
     * replaces the sheet callback so that any drag start is set back to collapsed.
     */
    private void showMaxPhotoTip() {
        sheetToggleEnabled = false;
        ToastUtils.show(GalleryActionUtils.getString(R.string.moment_max_photo_size), ToastUtils.TipType.TYPE_ORANGE);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING){
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
    }

    /**
     * Both adapters report here, told apart by the clicked view id. An avatar offers its cluster's
     * photos, the delete icon removes a photo, and a tile opens the large preview.
     */
    @Override
    public void onItemClick(View view, int position) {

        switch (view.getId()){
            case R.id.head_photo_iv_first:
                loadFaceClusterPhotos(position);
                ReportFacade.report(82296);
                break;
            case R.id.iv_photo_delete:
                removePhoto(position);
                break;
            case R.id.iv_photo_item:
                previewPhoto(position);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the photo at the grid position while keeping at least one. With one photo left, or
     * none, it only shows the minimum-count toast; otherwise it marks the screen dirty and
     * refreshes the grid, count and avatar row.
     */
    private void removePhoto(int position) {
        if (!CollectionUtils.isCollectionEmpty(this.selectedPhotoList)) {
            if (selectedPhotoList.size() == 1) {
                ToastUtils.show(getString(R.string.moment_min_photos_sizes), ToastUtils.TipType.TYPE_ORANGE);
            } else {
                // The position is used directly as an index into selectedPhotoList.
                AbsImageInfo imageInfo = this.selectedPhotoList.get(position);
                if (removedImages != null) {
                    removedImages.add(imageInfo);
                }
                this.selectedPhotoList.remove(imageInfo);
                sIsShowSaveDialog = true;
                updatePhotoCountText(selectedPhotoList);
                photoAdapter.notifyDataSetChanged();
                headAdapter.notifyDataSetChanged();
                ReportFacade.report(82291);
            }
        } else {
            ToastUtils.show(getString(R.string.moment_min_photos_sizes), ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    /**
     * Opens MomentPhotoBigActivity for the adapter item at the position, passing its path, the
     * item and the index; a null item does nothing.
     */
    private void previewPhoto(int position) {
        AbsImageInfo imageInfo = photoAdapter.getItem(position);
        if (imageInfo == null) {
            return;
        }
        String path = imageInfo.path;
        MomentPhotoBigActivity.start(this, path, imageInfo, position);
    }

    /**
     * Maps the tapped avatar's path back to its cluster label. It then gathers the image of every
     * face in that cluster from FaceClusterFacade and offers them in the picker as presets.
     * Example: a path stored with label 7 yields the images of all faces in cluster 7.
     */
    private void loadFaceClusterPhotos(int position) {
        String currentClip = headAdapter.getPath(position);
        Logger.i(TAG, "currentClip: " + currentClip);

        int label = clipPathToLabel.get(currentClip);
        // 通过label取所有的照片，是每个人物聚类对应的照片
        ConcurrentHashMap<Integer, java.util.concurrent.CopyOnWriteArraySet<OneFaceClusterInfo>> faceCluster =
                FaceClusterFacade.getInstance().getFaceInfoMap();
        if (CollectionUtils.isMapEmpty(faceCluster)){
            return;
        }
        // 取这张小头像对应的全部图片
        java.util.Set<OneFaceClusterInfo> list = faceCluster.get(label);
        ArrayList<ImageInfo> imageList = new ArrayList<>();
        for (OneFaceClusterInfo info : list){
            ImageInfo imageInfo = info.imageInfo;
            imageList.add(imageInfo);
        }
        // The picker does not open when no images were gathered.
        if (!CollectionUtils.isCollectionEmpty(imageList)) {
            addPhotosFromPicker(imageList);
        }
    }

    /**
     * Routes the toolbar buttons, the mask and each bottom-sheet source. Every source except all
     * photos ends in addPhotosFromPicker with its own candidate list.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_save_share:
                saveAndFinish();
                break;
            case R.id.rl_all_photo:
                openAddPhotoPicker();
                ReportFacade.report(82301);
                break;
            case R.id.rl_person_save:
                // personPhotos stays null when loadClassifiedPhotos failed, and this entry is
                // hidden in that case.
                if (!CollectionUtils.isCollectionEmpty(personPhotos)) {
                    addPhotosFromPicker(personPhotos);
                    ReportFacade.report(82300);
                }
                break;
            case R.id.rl_photo_album:
                loadCityPhotos();
                break;
            case R.id.rl_story_album:
                loadStoryPhotos();
                ReportFacade.report(82298);
                break;
            case R.id.view_mask:
                toggleMaskAndSheet();
                break;
            case R.id.iv_back:
                handleBackPress();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only while the mask is shown: it hides the mask and flips the sheet between expanded
     * and collapsed. The mask is set GONE here, while toggleSheetState uses INVISIBLE.
     */
    private void toggleMaskAndSheet() {
        if (maskView.isShown()) {

            maskView.setVisibility(View.GONE);
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                // 隐藏有折叠动画的
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Loads the story by storyId and offers its images in the picker; a missing story, or one with
     * no images, does nothing.
     */
    private void loadStoryPhotos() {
        StoryDbItem storyDbItem = StoryDbHelper.getInstance(this).getById(storyId);
        if (storyDbItem == null || CollectionUtils.isCollectionEmpty(storyDbItem.images)) {
            return;
        }

        // Copying into a new list means the duplicate filtering in addPhotosFromPicker changes
        // this copy, not storyDbItem.images.
        ArrayList<AbsImageInfo> storyList = new ArrayList<>();
        storyList.addAll(storyDbItem.images);
        addPhotosFromPicker(storyList);

    }

    /**
     * Offers the photos that CityPhotoManager keeps under the exact city string of the first
     * moment image. A null city, an empty map or no matching entry does nothing. The manager's own
     * list is passed on as it is.
     */
    private void loadCityPhotos() {
        Logger.i(TAG, " loadCurrentCityPhoto");
        if (location != null) {
            HashMap<String, ArrayList<AbsImageInfo>> photos =
                    CityPhotoManager.getInstance().getCityPhotoMap();
            if (CollectionUtils.isMapEmpty(photos)) {
                return;
            }
            // 根据城市名搜索
            ArrayList<AbsImageInfo> imageInfos = photos.get(location);
            if (!CollectionUtils.isCollectionEmpty(imageInfos)) {
                addPhotosFromPicker(imageInfos);
            }
        }
    }

    /**
     * System back follows the same path as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Saves, clears the dirty flag and sets RESULT_OK before finishing; saveMomentData posts
     * MomentCountEvent before finish runs.
     */
    private void saveAndFinish() {
        saveMomentData();
        sIsShowSaveDialog = false;
        setResult(Activity.RESULT_OK);
        photoAdapter.notifyDataSetChanged();
        headAdapter.notifyDataSetChanged();
        finish();
    }

    /**
     * With unsaved edits, shows a non-cancelable dialog: Save goes through saveAndFinish, and
     * Don't Save finishes with no result set. Without edits it just finishes.
     */
    private void handleBackPress() {

        Logger.i(TAG, "sIsShowSaveDialog:"+sIsShowSaveDialog);
        if (sIsShowSaveDialog) {
            DialogConfig dialogConfig = new DialogConfig(this);
            dialogConfig.cancelable = false;
            dialogConfig.title = GalleryActionUtils.getString(R.string.moment_exit_edit);
            dialogConfig.message = GalleryActionUtils.getString(R.string.moment_save_or_not);
            dialogConfig.negativeText = GalleryActionUtils.getString(R.string.do_not_save);
            dialogConfig.positiveText = GalleryActionUtils.getString(R.string.save);
            dialogConfig.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ReportFacade.report(82303);
                    saveAndFinish();
                }
            };
            dialogConfig.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            };

            new ButtonDialog(this, dialogConfig).show();
            // The flag is cleared as soon as the dialog is shown, before the user picks either
            // button.
            sIsShowSaveDialog = false;
        } else {
            finish();
        }
    }

    /**
     * Writes the selection into the MomentData for momentTag, marks it changed and posts
     * MomentCountEvent with the new size. An empty selection writes and posts nothing. The raw
     * cast holds because selectedPhotoList is the ArrayList created in setupContent.
     */
    private void saveMomentData() {

        if (!CollectionUtils.isCollectionEmpty(selectedPhotoList)){
            MomentData.getInstance(momentTag).setImages((ArrayList) selectedPhotoList);
            MomentData.getInstance(momentTag).setImagesChanged(true);
            int size = selectedPhotoList.size();
            EventBus.getDefault().post(new MomentCountEvent(size));
        }
    }

    /**
     * For each image, asks FaceClusterHelper for the faces found in it by key. Each face goes into
     * faceClusterSets under its cluster id, and its info is kept in faceClusterInfos if it is the
     * first for that id. Its id is also appended to a local per-image list. The label counts from
     * that local map then pick the avatars. Calling it again over the grown selection adds to the
     * same maps.
     */
    private void collectFaceClusters(List<? extends AbsImageInfo> absImageInfos) {

        HashMap<AbsImageInfo, ArrayList<Integer>> faceClusterMap = new HashMap<>();
        for (AbsImageInfo item : absImageInfos) {
            // 找到这张图片的人像列表（里边是每个人像信息对象）
            ArrayList<OneFaceClusterInfo> faceClusterInfoList =
                    FaceClusterHelper.getClusterInfosByPath(item.getKey());
            // 人脸聚类
            if (faceClusterInfoList != null) {
                for (OneFaceClusterInfo infoGet : faceClusterInfoList) {
                    addFaceCluster(infoGet.clusterId, infoGet);
                    // 聚类中把这个人加上
                    if (this.faceClusterInfos.get(infoGet.clusterId) == null) {
                        this.faceClusterInfos.put(infoGet.clusterId, infoGet);
                    }

                    // The local map is keyed by the face's own imageInfo, not by item. Both
                    // branches end with the id appended to that image's list, one to an existing
                    // list and one to a new list.
                    ImageInfo imageInfo = infoGet.imageInfo;
                    // 根据每张照片，找出聚类结果（所有人是从隶属哪个聚类）
                    if (faceClusterMap.containsKey(imageInfo)) {
                        // 照片和人像聚类
                        faceClusterMap.get(imageInfo).add(infoGet.clusterId);

                    } else {
                        ArrayList<Integer> faceClusterLabels = faceClusterMap.get(imageInfo);
                        if (faceClusterLabels == null) {
                            faceClusterLabels = new ArrayList<>();
                        }
                        faceClusterLabels.add(infoGet.clusterId);
                        faceClusterMap.put(imageInfo, faceClusterLabels);
                    }
                }
            }
        }
        Map<Integer, Integer> faceLabelCountMap = countLabelOccurrences(faceClusterMap);
        selectTopLabels(faceLabelCountMap);
    }

    /**
     * 累计所有照片的label次数，并重新存入结果中
     */
    private Map<Integer, Integer> countLabelOccurrences(
            HashMap<AbsImageInfo, ArrayList<Integer>> faceClusterMap) {
        // Counts each non-negative label once per appearance across all image lists. Example:
        // image A with [3, 5, -1] and image B with [3] give {3=2, 5=1}. The TreeMap keeps labels
        // ascending, which sets the avatar order when there are fewer than four labels. It also
        // settles ties between equal counts, since Collections.sort is stable.
        Map<Integer, Integer> faceLabelCountMap = new TreeMap<>();
        for (Map.Entry<AbsImageInfo, ArrayList<Integer>> entry :
                faceClusterMap.entrySet()) {
            ArrayList<Integer> labels = entry.getValue();
            for (int label : labels) {
                if (label < 0) {
                    continue;
                }
                Integer count = faceLabelCountMap.get(label);
                int newCount = count == null ? 1 : count + 1;
                faceLabelCountMap.put(label, newCount);
            }
        }
        Logger.i(TAG, faceLabelCountMap + " ");
        return faceLabelCountMap;
    }

    /**
     * Picks up to four labels. With one to three distinct labels, all are kept in ascending order.
     * With four or more, entries are sorted by count, highest first, and the first four are taken.
     * Example: {1=2, 2=5, 3=5, 4=1, 6=3} gives [2, 3, 6, 1]. An empty map leaves topLabels from
     * the previous call.
     */
    private void selectTopLabels(Map<Integer, Integer> faceLabelCountMap) {

        int MAX_AVATARS = 4;
        // 只有四个头像的位置，所以...
        if (faceLabelCountMap.size() < MAX_AVATARS && faceLabelCountMap.size() > 0) {
            topLabels = new ArrayList<>();
            // 就用原来的头像
            for (Map.Entry<Integer, Integer> entry : faceLabelCountMap.entrySet()) {
                Integer label = entry.getKey();
                topLabels.add(label);
            }
        } else if (faceLabelCountMap.size() >= MAX_AVATARS && faceLabelCountMap.size() > 0) {
            topLabels = new ArrayList<>();
            List<Map.Entry<Integer, Integer>> sortedList = new ArrayList<>(faceLabelCountMap.entrySet());
            // 按值排序
            Collections.sort(sortedList, new Comparator<Map.Entry<Integer, Integer>>() {
                @Override
                public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                    return o2.getValue().compareTo(o1.getValue());
                }
            });
            // 去前四个头像
            for (Map.Entry<Integer, Integer> entry : sortedList) {
                if (CollectionUtils.isCollectionEmpty(topLabels) || topLabels.size() < MAX_AVATARS) {
                    topLabels.add(entry.getKey());
                } else {
                    break;
                }
            }
        }
        // Stops before touching the avatars when there are no labels or no first-face infos.
        if (CollectionUtils.isCollectionEmpty(topLabels) || CollectionUtils.isMapEmpty(faceClusterInfos)) {
            return;
        }
        Logger.i(TAG, "allLabel" + topLabels);

        // 此处实际是从头像里挑了四个，将label和聚类中选出的“有面部的身份”对应起来
        for (int label : topLabels) {

            // Each label becomes a saved cluster bitmap path. Duplicate paths are skipped, and
            // each new path is stored with its label for avatar taps. The loop ends once four
            // paths are held, and because clipPathList survives between calls, a list already
            // holding four ends it at once. headAdapter then receives the same list object.
            if (clipPathList != null && clipPathList.size() >= MAX_AVATARS) {
                break;
            }
            String path = ClusterImageUtil.saveClusterBitmap(faceClusterInfos.get(label));
            if (clipPathList == null) {
                clipPathList = new ArrayList<>();
            }
            Logger.i(TAG, "mClipPathList:" + clipPathList);
            if (!clipPathList.contains(path)) {
                clipPathList.add(path);
                clipPathToLabel.put(path, label);
            }
        }
        // 显示挑选出来的头像
        headAdapter.setPaths(clipPathList);
    }

    /**
     * 人像聚类中添加映射关系
     */
    private void addFaceCluster(int faceClusterLabel,
                                OneFaceClusterInfo infoGet) {

        // Negative ids are ignored, and the set for an id is created on first use. Being a
        // HashSet, it stores an info only once per id, as judged by its equals.
        if (faceClusterLabel < 0) {
            return;
        }
        HashSet<OneFaceClusterInfo> faceClusterList = this.faceClusterSets.get(faceClusterLabel);

        if (faceClusterList == null) {
            faceClusterList = new HashSet<>();
            this.faceClusterSets.put(faceClusterLabel, faceClusterList);
        }

        faceClusterList.add(infoGet);
    }

    /**
     * Opens the picker with the given list as preset images, limited to the room left under 50,
     * then merges the confirmed picks into the selection.
     */
    private void addPhotosFromPicker(ArrayList<? extends AbsImageInfo> existImages) {
        // Refreshed from the live selection before the limit below is computed.
        photoCount = selectedPhotoList.size();
        // removedImages refers to the very list passed in, so the duplicate filtering below edits
        // the caller's list itself.
        removedImages = (ArrayList<AbsImageInfo>) existImages;
        if (!CollectionUtils.isCollectionEmpty(existImages)) {
            // 排除重复的照片
            if (!CollectionUtils.isCollectionEmpty(selectedPhotoList)) {
                for (AbsImageInfo item : selectedPhotoList) {
                    removedImages.remove(item);
                }
            }

            // Allows only the room left under 50, based on the current selection. Example: 30
            // selected gives 20.
            SelectPhotoManager picker = SelectPhotoManager.create()
                    .setConfirmText(getString(R.string.share_finish))
                    .setMaxCount(50 - photoCount)
                    .setMultiSelect(true)
                    .setShowVideo(false)
                    .setShowSelectAll(true)
                    .setShowCloud(false)
                    .setPresetImages(existImages)
                    .setShowPreview(true)
                    .setShowBottomBar(false);
            picker.start(this, new SelectListener() {
                        @Override
                        public void onLimitReached(Activity context) {
                            super.onLimitReached(context);
                            ToastUtils.show(GalleryActionUtils.getString(R.string.moment_max_photo_size), ToastUtils.TipType.TYPE_ORANGE);
                        }

                        // The sheet is toggled first; then non-empty picks mark the screen dirty
                        // and are appended. When the total would pass 50, only the leading picks
                        // that fit are taken. Example: 45 selected and 10 picked give sub 5 and
                        // toAdd 5. With 60 already selected, toAdd is negative and only a toast
                        // appears, though the dirty flag is already set.
                        @Override
                        public void onConfirm(androidx.fragment.app.FragmentActivity fragment, List<AbsImageInfo> newImages) {
                            toggleSheetState();
                            int newSize = newImages.size();
                            int selectedSize = selectedPhotoList.size();

                            if (!CollectionUtils.isCollectionEmpty(newImages)) {
                                sIsShowSaveDialog = true;
                                if (newSize + selectedSize <= 50) {
                                    selectedPhotoList.addAll((ArrayList) newImages);
                                    ReportFacade.report(82302);
                                } else {
                                    int sub = newSize + selectedSize - 50;
                                    int toAdd = 0;
                                    if (sub > 0) {
                                        toAdd = newSize - sub;
                                    } else if (sub < 0) {
                                        toAdd = newSize + sub;
                                    }
                                    if (toAdd < 0) {
                                        ToastUtils.show(GalleryActionUtils.getString(R.string.moment_max_photo_size)
                                                , ToastUtils.TipType.TYPE_ORANGE);
                                        return;
                                    } else {
                                        try {
                                            ArrayList subList = new ArrayList<>(newImages
                                                    .subList(0, toAdd));
                                            selectedPhotoList.addAll(subList);
                                            ReportFacade.report(82302);

                                        } catch (Exception e) {
                                            Logger.i(TAG, e.getMessage());
                                        }
                                    }
                                }
                                // Face clusters and avatars are rebuilt over the whole selection,
                                // so the maps keep growing and new avatars only fill free slots.
                                collectFaceClusters(selectedPhotoList);
                                photoAdapter.notifyDataSetChanged();
                                updatePhotoCountText(selectedPhotoList);
                            }
                        }
                    });
        }
    }

    /**
     * Opens the general picker with the current selection passed as selected items and the same
     * 50-photo cap. Its confirm handling matches addPhotosFromPicker: the sheet toggles, picks are
     * appended up to the cap, and the faces, grid and count are refreshed.
     */
    private void openAddPhotoPicker() {

        photoCount = selectedPhotoList.size();
        SelectPhotoManager picker = SelectPhotoManager.create()
                .setConfirmText(getString(R.string.share_finish))
                .setMultiSelect(true)
                .setShowVideo(false)
                .setSelectedItems((ArrayList<AbsImageInfo>) selectedPhotoList)
                .setMaxCount(50 - photoCount)
                .setShowPreview(true)
                .setShowBottomBar(false)
                .setShowCloud(false);
        picker.start(this, new SelectListener() {
                    @Override
                    public void onLimitReached(Activity context) {
                        super.onLimitReached(context);
                        ToastUtils.show(GalleryActionUtils.getString(R.string.moment_max_photo_size), ToastUtils.TipType.TYPE_ORANGE);
                    }

                    @Override
                    public void onConfirm(androidx.fragment.app.FragmentActivity fragment, List<AbsImageInfo> newImages) {
                        toggleSheetState();
                        int newSize = newImages.size();
                        int selectedSize = selectedPhotoList.size();

                        if (!CollectionUtils.isCollectionEmpty(newImages)) {
                            sIsShowSaveDialog = true;
                            if (newSize + selectedSize <= 50) {
                                selectedPhotoList.addAll((ArrayList) newImages);
                                ReportFacade.report(82302);
                            } else {
                                // The same trimming as in addPhotosFromPicker; for example, 48
                                // selected plus 5 picked give sub 3 and toAdd 2.
                                int sub = newSize + selectedSize - 50;
                                int toAdd = 0;
                                if (sub > 0) {
                                    toAdd = newSize - sub;
                                } else if (sub < 0) {
                                    toAdd = newSize + sub;
                                }
                                if (toAdd < 0) {
                                    ToastUtils.show(GalleryActionUtils.getString(R.string.moment_max_photo_size)
                                            , ToastUtils.TipType.TYPE_ORANGE);
                                    return;
                                } else {
                                    try {
                                        ArrayList subList = new ArrayList<>(newImages
                                                .subList(0, toAdd));
                                        selectedPhotoList.addAll(subList);
                                        ReportFacade.report(82302);

                                    } catch (Exception e) {
                                        Logger.i(TAG, e.getMessage());
                                    }
                                }
                            }
                            collectFaceClusters(selectedPhotoList);
                            photoAdapter.notifyDataSetChanged();
                            updatePhotoCountText(selectedPhotoList);
                        }
                    }
                });
    }

    /**
     * Flips the sheet and mask together unless showMaxPhotoTip has disabled it; it is called at
     * the start of each picker confirm.
     */
    private void toggleSheetState() {
        if (sheetToggleEnabled) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                maskView.setVisibility(View.INVISIBLE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                maskView.setVisibility(View.VISIBLE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber registered in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The moment data travels through IntentDataStore, not the intent. The result comes back under
     * request code 40001, with RESULT_OK only from saveAndFinish. Any failure to start is
     * swallowed silently.
     */
    public static void start(Activity activity, int storyId,
                             MomentSession momentData, int momentTag) {
        try {
            Intent intent = new Intent(activity, MomentPhotoSelectActivity.class);
            intent.putExtra("storyId", storyId);
            intent.putExtra("momentTag", momentTag);
            // The receiver reads storyId with default -1 and momentTag with default 0;
            // setupContent fetches the session back from IntentDataStore.
            IntentDataStore.put(intent, IntentDataStore.KEY_DATA, momentData);
            activity.startActivityForResult(intent, 40001);
        } catch (Throwable th) {

        }
    }
}
