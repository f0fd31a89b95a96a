/*
 * Implements the magic-box filter panel: a row of four tabs, a horizontal strip of circle items
 * for the chosen tab, and a horizontal bottom strip of selected images. init() must run after
 * inflation and before the other methods, since it finds the child views, creates both adapters
 * and sets VIEW_STATE_ALL. A filter-tab click switches viewState, rebuilds the circles from face
 * clusters, place summaries or classify summaries, selects the first one and pushes its images to
 * the MagicBoxViewListener. peopleClusters, locationSummaries and classifySummaries are kept in
 * the same order as their circles, so a picked index maps straight to its data. Bar heights are
 * reported whenever the state or the bottom strip's visibility changes.
 */
package com.tencent.gallerymanager.ui.main.timeline.magicbox;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.CoordinatorManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.service.category.ClassifySummaryBuilder;
import com.tencent.gallerymanager.service.category.TagThresholds;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 魔法盒筛选视图
 */

public class MagicBoxView extends RelativeLayout implements View.OnClickListener {

    /**
     * Pixel heights are computed once, at class load, through dpToPxNoActivity.
     */
    public final static int TOP_BAR_SHORT_HEIGHT = GalleryActionUtils.dpToPxNoActivity(45);
    public final static int CIRCLE_BAR_HEIGHT = GalleryActionUtils.dpToPxNoActivity(90);
    /**
     * The top height with the circle strip, which applies in every state except VIEW_STATE_ALL.
     */
    public final static int TOP_BAR_TOTAL_HEIGHT = TOP_BAR_SHORT_HEIGHT + CIRCLE_BAR_HEIGHT;
    public final static int BOTTOM_BAR_HEIGHT = GalleryActionUtils.dpToPxNoActivity(63);

    /**
     * 上方title
     */
    private TextView allTab;
    private TextView peopleTab;
    private TextView locationTab;
    private TextView classifyTab;

    public View topBarView;
    public View topBoxView;
    private RecyclerView circleRecyclerView;
    private MagicBoxAdapter circleAdapter;
    /**
     * Summaries in the same order as the classify circles. getClassifyData() refills this list on
     * every switch to the classify tab.
     */
    private ArrayList<ClassifySummary> classifySummaries;


    /**
     * 底部滚动显示
     */
    public View bottomBoxView;

    /**
     * Images shown in the bottom strip. It stays null until refreshImages() and is set back to
     * null by reset().
     */
    private List<AbsImageInfo> selectedImages;
    private RecyclerView imageRecyclerView;
    private MagicBoxShowAdapter imageAdapter;

    /**
     * 上方圆形框数据
     */
    private ArrayList<ClusterItem> peopleClusters;
    /**
     * Place summaries in circle order. getLocationData() creates this list on first use and
     * refills it on each call.
     */
    private ArrayList<ClassifySummary> locationSummaries;

    public enum ViewState {
        VIEW_STATE_ALL,
        VIEW_STATE_PEOPLE,
        VIEW_STATE_LOCATION,
        VIEW_STATE_CLASSIFY
    }

    /**
     * Null until init() sets VIEW_STATE_ALL. Callers can also read it through getViewState().
     */
    public ViewState viewState;

    public MagicBoxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only inflates the layout; child views are looked up later, in init().
        LayoutInflater.from(context).inflate(R.layout.layout_magicbox_view, this, true);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, since the view's context may wrap
     * it. Returns null if the chain ends without one.
     */
    private Activity getActivity() {
        Context ctx = getContext();
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    public ViewState getViewState() {
        return viewState;
    }

    /**
     * Example: VIEW_STATE_ALL counts only the 45dp tab bar. Any other state adds the 90dp circle
     * strip, giving 135dp.
     */
    private int getTopBarHeight() {
        if (viewState == ViewState.VIEW_STATE_ALL) {
            return TOP_BAR_SHORT_HEIGHT;
        } else {
            return TOP_BAR_TOTAL_HEIGHT;
        }
    }

    /**
     * Returns the 63dp height only while the bottom strip exists and is VISIBLE; otherwise it
     * returns 0.
     */
    private int getBottomBarHeight() {
        if(bottomBoxView != null
                && bottomBoxView.getVisibility() == View.VISIBLE) {
            return BOTTOM_BAR_HEIGHT;
        }
        return 0;
    }

    /**
     * Callbacks to the host. onImagesSelected gets the current filter result, and null is sent on
     * the All tab and on reset(). showEmptyState toggles the empty view. onBarHeightsChanged gets
     * pixel heights for the top and bottom bars. onImageRemoved reports an image taken out of the
     * bottom strip.
     */
    public interface MagicBoxViewListener {
        void onImagesSelected(ArrayList<ImageInfo> images);

        void showEmptyState(boolean isEmpty);

        void onBarHeightsChanged(int topBarHeight, int bottomBarHeight);

        void onImageRemoved(AbsImageInfo imageInfo);
    }

    private MagicBoxViewListener listener;

    public void setMagicBoxViewListener(MagicBoxViewListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化底部图片栏和顶部筛选栏
     */
    public void init(Context context, GlideImageLoader<TimeLineItem> imageLoader) {
        // 底部 box view
        bottomBoxView = findViewById(R.id.rel_bottom_box);
        imageRecyclerView = (RecyclerView) findViewById(R.id.bottom_box_recycler_view);
        // The adapter gets selectedImages as it is at this point. Later lists reach it through
        // clearImages() and addImages() in refreshImages().
        imageAdapter = new MagicBoxShowAdapter(context, selectedImages, imageLoader);
        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(context);
        layoutManager.setModuleName("box_images_show_adapter");
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(layoutManager);
        imageRecyclerView.setAdapter(imageAdapter);
        imageRecyclerView.addItemDecoration(new EdgeSpacingDecoration(GalleryActionUtils.dpToPxNoActivity(1f), 0, GalleryActionUtils.dpToPxNoActivity(1f), 0));
        imageRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Must follow the adapter's creation, because the listener is registered on imageAdapter.
        initImageListener();

        //顶部TabLayout
        allTab = (TextView) findViewById(R.id.tv_box_all);
        peopleTab = (TextView) findViewById(R.id.tv_box_people);
        locationTab = (TextView) findViewById(R.id.tv_box_location);
        classifyTab = (TextView) findViewById(R.id.tv_box_classify);

        allTab.setOnClickListener(this);
        peopleTab.setOnClickListener(this);
        locationTab.setOnClickListener(this);
        classifyTab.setOnClickListener(this);

        /** 上半部分 box view */
        topBarView = findViewById(R.id.include_top_box_bar);
        topBoxView = findViewById(R.id.rel_top_box);
        circleRecyclerView = (RecyclerView) findViewById(R.id.top_box_circle_recycler_view);
        circleAdapter = new MagicBoxAdapter(context, imageLoader);
        NCLinearLayoutManager layoutManager2 = new NCLinearLayoutManager(context);
        layoutManager2.setModuleName("box_circle_images_show_adapter");
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        circleRecyclerView.setLayoutManager(layoutManager2);
        circleRecyclerView.setAdapter(circleAdapter);
        circleRecyclerView.addItemDecoration(new EdgeSpacingDecoration(
                GalleryActionUtils.dpToPxNoActivity(7.5f),
                GalleryActionUtils.dpToPxNoActivity(7.5f),
                GalleryActionUtils.dpToPxNoActivity(10f),
                GalleryActionUtils.dpToPxNoActivity(10f)));
        circleRecyclerView.setItemAnimator(new DefaultItemAnimator());
        circleAdapter.setHeadMode(true);

        // Only the state is set here. The tab styling and height report for All come from show().
        viewState = ViewState.VIEW_STATE_ALL;

        // peopleClusters is created here. The location and classify lists are created on first
        // use.
        peopleClusters = new ArrayList<>();

        initCircleListener();
    }

    /**
     * 刷新图片
     */
    public void setImages(List<AbsImageInfo> selectedImages) {
        refreshImages(selectedImages);
    }

    /**
     * Hides the whole panel, clears and drops the image list, and tells the listener null images
     * and zero bar heights. viewState is left as it is until show() resets it to All. clear()
     * empties the same list object that was passed to refreshImages().
     */
    public void reset() {
        setVisibility(GONE);
        if(selectedImages != null) {
            selectedImages.clear();
        }
        selectedImages = null;
        imageAdapter.clearImages();
        if (listener != null) {
            listener.onImagesSelected(null);
        }
        if(listener != null) {
            listener.onBarHeightsChanged(0, 0);
        }
    }

    /**
     * Handles the pick made in BoxCircleItemChooseActivity. Only the "pos" extra decides the
     * outcome: a value other than -1 selects that circle here and loads its images for the current
     * tab.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // -1 is the fallback when the extra is absent.
            int position = data.getIntExtra("pos", -1);
            if (position != -1) {
                circleAdapter.setSelected(position, true);
                // VIEW_STATE_ALL has no circle list, so nothing is loaded in that state.
                switch (viewState) {
                    case VIEW_STATE_PEOPLE:
                        showPeoplePhotos(position);
                        break;
                    case VIEW_STATE_LOCATION:
                        showLocationPhotos(position);
                        break;
                    case VIEW_STATE_CLASSIFY:
                        showClassifyPhotos(position);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * 顶部筛选框切换视图
     */
    @Override
    public void onClick(View v) {
        // Every tab click adds report item 82617. The three filter tabs also add one item of their
        // own before switching.
        switch (v.getId()) {
            case R.id.tv_box_all:
                ReportFacade.addItem(82617);
                switchToAll();
                break;
            case R.id.tv_box_people:
                ReportFacade.addItem(82617);
                ReportFacade.addItem(82618);
                switchToPeople();
                break;
            case R.id.tv_box_location:
                ReportFacade.addItem(82617);
                ReportFacade.addItem(82619);
                switchToLocation();
                break;
            case R.id.tv_box_classify:
                ReportFacade.addItem(82617);
                ReportFacade.addItem(82620);
                switchToClassify();
                break;
            default:
        }
    }

    /**
     * Shrinks the circle strip as the host's list scrolls. Its height becomes CIRCLE_BAR_HEIGHT
     * minus the scrolled distance, floored at 0. Example: if 90dp is 270px, RVScrollY 100 gives
     * 170px and RVScrollY 300 gives 0. On the All tab there is no strip, so the method returns at
     * once.
     */
    public void onScrollOutside(int dx, int dy, int RVScrollY) {
        if (viewState == ViewState.VIEW_STATE_ALL) {
            return;
        }
        // The cast expects topBoxView's parent to be a RelativeLayout. The height is edited in
        // place and then re-applied with setLayoutParams.
        RelativeLayout.LayoutParams lp = (LayoutParams) topBoxView.getLayoutParams();
        String x = "onRVScrollOutside x = " + dx + ", y = " + dy + ", distance = " + RVScrollY + ", lp.height = " + lp.height;
        // Scrolling further down once the strip has already collapsed returns without touching the
        // layout.
        if (dy > 0 && lp.height <= 0) {
            return;
        }
        if (CIRCLE_BAR_HEIGHT > RVScrollY) {
            lp.height = CIRCLE_BAR_HEIGHT - RVScrollY >= 0 ? CIRCLE_BAR_HEIGHT - RVScrollY : 0;
            topBoxView.setLayoutParams(lp);
        } else {
            // Re-applies the layout only when the height is not already 0, so repeated calls past
            // the threshold request no layout.
            if (lp.height > 0) {
                lp.height = 0;
                topBoxView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Builds the classify circles and refills classifySummaries in the same order. A video entry
     * and a GIF entry come first when those local lists are non-empty, then every summary of
     * groups 2 and 3. Example: with videos, no GIFs, and group 2 holding summaries A and B, the
     * circles are [video, A, B] and so are the summaries.
     */
    private ArrayList<CircleItem> getClassifyData() {
        if (classifySummaries != null) {
            classifySummaries.clear();
        } else {
            classifySummaries = new ArrayList<>();
        }
        ArrayList<CircleItem> circleItems = new ArrayList<>();
        ArrayList<ClassifyGroup> classifyGroups = ClassifyManager.getInstance().getClassifyGroups();
        // 加上 视频 和 动图
        ArrayList<ImageInfo> videoList = ImageManager.getInstance().getLocalImages("xx_media_type_all_video");
        if(!CollectionUtils.isCollectionEmpty(videoList)) {
            // The first video is used as the cover. 20001 is the id given to this summary.
            ClassifySummary videoSummary = new ClassifySummary(20001, GalleryActionUtils.getStringRes(R.string.video), videoList.get(0));
            videoSummary.images = videoList;
            classifySummaries.add(videoSummary);
            circleItems.add(new CircleItem(videoSummary.name, videoSummary.cover.path));
        }
        // 动态图片
        ArrayList<ImageInfo> gifList = ImageManager.getInstance().getLocalImages("xx_media_type_all_gif");
        if(!CollectionUtils.isCollectionEmpty(gifList)) {
            ClassifySummary gifSummary = new ClassifySummary(20002, GalleryActionUtils.getStringRes(R.string.gif), gifList.get(0));
            gifSummary.images = gifList;
            classifySummaries.add(gifSummary);
            circleItems.add(new CircleItem(gifSummary.name, gifSummary.cover.path));
        }

        // With no groups, or when the first group has no summaries, only the video and GIF entries
        // are returned, whatever the later groups contain.
        if(CollectionUtils.isCollectionEmpty(classifyGroups)
                || CollectionUtils.isCollectionEmpty(classifyGroups.get(0).summaries)) {
            return circleItems;
        }
        for(ClassifyGroup group : classifyGroups) {
            // Only groups 2 and 3 become circles.
            if(group.groupId != 2
                    && group.groupId != 3) {
                continue;
            }
            if(CollectionUtils.isCollectionEmpty(group.summaries)) {
                continue;
            }
            classifySummaries.addAll(group.summaries);
            for (ClassifySummary summary : group.summaries) {
                ArrayList<AbsImageInfo> list = ClassifyManager.getInstance().getClassifiedImages(summary.id);
                // Each summary's image list is replaced with a fresh one on every build, so images
                // never pile up across tab switches.
                summary.images = new ArrayList<>();
                if(!CollectionUtils.isCollectionEmpty(list)) {
                    for (AbsImageInfo absImageInfo : list) {
                        // The cast needs every classified image to be an ImageInfo; any other
                        // subtype throws ClassCastException.
                        summary.images.add((com.tencent.gallerymanager.model.ImageInfo) absImageInfo);
                    }
                }
                circleItems.add(new CircleItem(summary.name, summary.cover.path));
            }
        }

        return circleItems;
    }

    /**
     * Builds the place circles from CoordinatorManager's name-to-images map. The map is turned
     * into summaries by ClassifySummaryBuilder, inside a temporary group with id 1. Each summary
     * is then added to locationSummaries and filled with the images stored under its name. A
     * circle's label is its cover's district, not the summary name.
     */
    private ArrayList<CircleItem> getLocationData() {
        if (locationSummaries != null) {
            locationSummaries.clear();
        } else {
            locationSummaries = new ArrayList<>();
        }
        ArrayList<CircleItem> circleItems = new ArrayList<>();
        HashMap<String, ArrayList<AbsImageInfo>> map = CoordinatorManager.getInstance().getClassifiedImages();
        ClassifyGroup group = new ClassifyGroup();
        group.groupId = 1;
        group.groupName = TagThresholds.placeTitle;
        ClassifySummaryBuilder.getInstance().buildSummaries(group, map);
        if(CollectionUtils.isCollectionEmpty(group.summaries)) {
            return circleItems;
        }

        locationSummaries.addAll(group.summaries);
        for(ClassifySummary summary: group.summaries) {
            ArrayList<AbsImageInfo> list = null;
            // A null or empty map leaves list null, so the summary gets an empty image list.
            if(map != null
                    && map.size() > 0) {
                list = map.get(summary.name);
            }
            summary.images = new ArrayList<>();
            if(!CollectionUtils.isCollectionEmpty(list)) {
                for (AbsImageInfo absImageInfo : list) {
                    summary.images.add((com.tencent.gallerymanager.model.ImageInfo) absImageInfo);
                }
            }
            circleItems.add(new CircleItem(summary.cover.district, summary.cover.path));
        }
        return circleItems;
    }

    /**
     * Records the new state, reports bar heights for it, then restyles the four tabs. The active
     * tab becomes fake-bold and standard_black, the others normal and sub-colored. The circle
     * strip is hidden only for VIEW_STATE_ALL and shown for the other three.
     */
    private void setViewState(ViewState viewState) {
        this.viewState = viewState;

        // Runs before the styling, so the listener gets the new top height at once: 45dp for All,
        // 135dp otherwise.
        notifyBarHeights();
        // 选中的标签加粗并显示为黑色, 其余标签恢复为普通样式
        TextPaint TextPaint = allTab.getPaint();
        if (this.viewState == ViewState.VIEW_STATE_ALL) {
            TextPaint.setFakeBoldText(true);
            allTab.setTextColor(getResources().getColor(R.color.standard_black));
            topBoxView.setVisibility(View.GONE);
        } else {
            TextPaint.setFakeBoldText(false);
            allTab.setTextColor(getResources().getColor(R.color.standard_font_sub_color));
        }

        TextPaint = peopleTab.getPaint();
        if (this.viewState == ViewState.VIEW_STATE_PEOPLE) {
            TextPaint.setFakeBoldText(true);
            topBoxView.setVisibility(View.VISIBLE);
            peopleTab.setTextColor(getResources().getColor(R.color.standard_black));
        } else {
            TextPaint.setFakeBoldText(false);
            peopleTab.setTextColor(getResources().getColor(R.color.standard_font_sub_color));
        }

        TextPaint = locationTab.getPaint();
        if (this.viewState == ViewState.VIEW_STATE_LOCATION) {
            TextPaint.setFakeBoldText(true);
            topBoxView.setVisibility(View.VISIBLE);
            locationTab.setTextColor(getResources().getColor(R.color.standard_black));
        } else {
            TextPaint.setFakeBoldText(false);
            locationTab.setTextColor(getResources().getColor(R.color.standard_font_sub_color));
        }

        TextPaint = classifyTab.getPaint();
        if (this.viewState == ViewState.VIEW_STATE_CLASSIFY) {
            TextPaint.setFakeBoldText(true);
            topBoxView.setVisibility(View.VISIBLE);
            classifyTab.setTextColor(getResources().getColor(R.color.standard_black));
        } else {
            TextPaint.setFakeBoldText(false);
            classifyTab.setTextColor(getResources().getColor(R.color.standard_font_sub_color));
        }
    }

    /**
     * Builds the people circles from the sorted clusters. A cluster is kept only if at least one
     * of its face photos is in the local timeline list. Kept clusters go into peopleClusters in
     * the same order as their circles. A circle's label is clusterItem.path when it is non-empty,
     * otherwise the label for its flag.
     */
    private void switchToPeople() {
        //转换至人脸
        setViewState(ViewState.VIEW_STATE_PEOPLE);
        Collection<ClusterItem> tempData = RelationGroupManager.getInstance().getSortedClusters();
        // Loaded once for all clusters; when it is empty, every cluster is skipped.
        ArrayList<ImageInfo> localImages = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");
        // Cleared before refilling, so it matches only the circles built below.
        peopleClusters.clear();
        ArrayList<CircleItem> circleData = new ArrayList<>();
        if(!CollectionUtils.isCollectionEmpty(tempData)) {
            for(ClusterItem clusterItem : tempData) {
                int clusterId = clusterItem.itemId;
                int resultIndex = -1;
                CopyOnWriteArraySet<OneFaceClusterInfo> faceData = FaceClusterFacade.getInstance().getFaceInfos(clusterId);
                if(CollectionUtils.isCollectionEmpty(faceData)
                        || CollectionUtils.isCollectionEmpty(localImages)) {
                    // A cluster is skipped when it has no face data or there are no local
                    // images.
                    continue;
                }
                for(OneFaceClusterInfo faceClusterInfo : faceData) {
                    // indexOf relies on ImageInfo equality. The first face whose image is found
                    // locally is enough to keep the cluster.
                    resultIndex = localImages.indexOf(faceClusterInfo.imageInfo);
                    if(resultIndex != -1) {
                        break;
                    }
                }
                if(resultIndex != -1){
                    peopleClusters.add(clusterItem);
                    String name = null;
                    if(!TextUtils.isEmpty(clusterItem.path)) {
                        name = clusterItem.path;
                    } else {
                        name = RelationLabels.getLabelName(clusterItem.flag);
                    }
                    circleData.add(new CircleItem(name, clusterItem.coverPath));
                }
            }
        }
        setDataToBoxView(circleData);
    }

    /**
     * Loads the images of the cluster at position. Each face's ImageInfo is looked up in the local
     * timeline list and the element stored there is sent on, so faces whose photo is not local are
     * dropped. An empty result shows the empty state instead. Out-of-range positions do nothing.
     */
    private void showPeoplePhotos(int position) {
        if (peopleClusters != null
                && position >= 0
                && position < peopleClusters.size()) {
            int clusterId = peopleClusters.get(position).itemId;
            CopyOnWriteArraySet<OneFaceClusterInfo> faceData = FaceClusterFacade.getInstance().getFaceInfos(clusterId);
            ArrayList<ImageInfo> imageInfos = new ArrayList<>();
            if (!CollectionUtils.isCollectionEmpty(faceData)) {
                for (OneFaceClusterInfo faceClusterInfo : faceData) {
                    imageInfos.add(faceClusterInfo.imageInfo);
                }
            }
            ArrayList<ImageInfo> localImages = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");
            ArrayList<ImageInfo> resultImages = new ArrayList<>();
            for (ImageInfo imageInfo : imageInfos) {
                int index = localImages.indexOf(imageInfo);
                if (index != -1) {
                    resultImages.add(localImages.get(index));
                }
            }
            if (CollectionUtils.isCollectionNotEmpty(resultImages)) {
                listener.onImagesSelected(resultImages);
            } else {
                listener.showEmptyState(true);
            }
        }
    }

    private void switchToLocation() {
        //转换至地点
        setViewState(ViewState.VIEW_STATE_LOCATION);
        setDataToBoxView(getLocationData());
    }

    private void switchToClassify() {
        //转换至分类
        setViewState(ViewState.VIEW_STATE_CLASSIFY);
        setDataToBoxView(getClassifyData());
    }

    /**
     * Fills the circle strip and selects index 0, then loads that item's images for the current
     * tab. An empty list clears the strip and shows the empty state. The listener must be set
     * before any tab switch reaches this point.
     */
    private void setDataToBoxView(ArrayList<CircleItem> circleData) {
        if (CollectionUtils.isCollectionNotEmpty(circleData)) {
            listener.showEmptyState(false);
            // 重置显示数据
            circleAdapter.setItems(circleData);
            // Selecting and loading index 0 both rely on the tab's data list having the same order
            // as circleData.
            circleAdapter.setSelected(0, true);
            // 显示数据第一个item
            if (viewState == ViewState.VIEW_STATE_LOCATION) {
                showLocationPhotos(0);
            } else if (viewState == ViewState.VIEW_STATE_PEOPLE) {
                showPeoplePhotos(0);
            } else if (viewState == ViewState.VIEW_STATE_CLASSIFY) {
                showClassifyPhotos(0);
            }
        } else {
            circleAdapter.clearItems();
            listener.showEmptyState(true);
        }
    }

    /**
     * Sends a new list holding the summary's images, or shows the empty state when it has none. An
     * out-of-range position or a missing listener does nothing.
     */
    private void showLocationPhotos(int position) {
        if (locationSummaries != null
                && position >= 0
                && position < locationSummaries.size()
                && listener != null) {
            ArrayList<ImageInfo> resultImages = new ArrayList<>();
            if (!CollectionUtils.isCollectionEmpty(locationSummaries.get(position).images)) {
                resultImages.addAll(locationSummaries.get(position).images);
            }
            if (CollectionUtils.isCollectionNotEmpty(resultImages)) {
                listener.onImagesSelected(resultImages);
            } else {
                listener.showEmptyState(true);
            }
        }
    }

    /**
     * Same flow as showLocationPhotos, over classifySummaries.
     */
    private void showClassifyPhotos(int position) {
        if (classifySummaries != null &&
                position >= 0 &&
                position < classifySummaries.size()) {
            if(listener != null) {
                ArrayList<ImageInfo> resultImages = new ArrayList<>();
                if (!CollectionUtils.isCollectionEmpty(classifySummaries.get(position).images)) {
                    resultImages.addAll(classifySummaries.get(position).images);
                }
                if (CollectionUtils.isCollectionNotEmpty(resultImages)) {
                    listener.onImagesSelected(resultImages);
                } else {
                    listener.showEmptyState(true);
                }
            }
        }
    }

    /**
     * Tapping a bottom-strip image records report item 82634, removes the image from the strip and
     * passes it to onImageRemoved. The strip is then hidden if it is now empty, and the bar
     * heights are reported either way.
     */
    private void initImageListener() {
        imageAdapter.setOnItemClickListener(new MagicBoxShowAdapter.OnShowItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(view.getId() == R.id.iv_photo_item) {
                    ArrayList<AbsImageInfo> images = imageAdapter.getImages();
                    // The bounds check skips removal if the position no longer fits the adapter's
                    // current list.
                    if(CollectionUtils.isCollectionNotEmpty(images) && position >= 0 && position < images.size()) {
                        AbsImageInfo imageInfo = images.get(position);
                        ReportFacade.addItem(82634);
                        imageAdapter.removeImage(imageInfo);
                        if(listener!=null){
                            listener.onImageRemoved(imageInfo);
                        }
                    }
                    if(CollectionUtils.isCollectionEmpty(imageAdapter.getImages())) {
                        bottomBoxView.setVisibility(View.GONE);
                        notifyBarHeights();
                    } else {
                        bottomBoxView.setVisibility(View.VISIBLE);
                        notifyBarHeights();
                    }
                }

            }
        });
    }

    /**
     * Tapping a circle selects it and loads its images for the current tab. The "more" entry opens
     * BoxCircleItemChooseActivity with every circle item and the current tab. Its pick comes back
     * through onActivityResult.
     */
    private void initCircleListener() {
        circleAdapter.setOnPhotoClickListener(new MagicBoxAdapter.OnPhotoClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.iv_photo_circle) {
                    circleAdapter.setSelected(position, true);
                    if (viewState == ViewState.VIEW_STATE_PEOPLE) {
                        showPeoplePhotos(position);
                    } else if (viewState == ViewState.VIEW_STATE_LOCATION) {
                        showLocationPhotos(position);
                    } else if (viewState == ViewState.VIEW_STATE_CLASSIFY) {
                        showClassifyPhotos(position);
                    } else {
                        String str = "mViewState:" + viewState;
                    }
                }
            }

            @Override
            public void onMoreClick() {
                ArrayList<CircleItem> allItems = circleAdapter.getAllItems();
                // getActivity() supplies the Activity that startActivityForResult needs, even when
                // the view's context is a wrapper.
                BoxCircleItemChooseActivity.start(getActivity(), allItems, viewState);
            }
        });
    }

    /**
     * Makes the panel visible and always restarts on the All tab, with its styling and bar-height
     * report.
     */
    public void show() {
        setVisibility(VISIBLE);
        setViewState(ViewState.VIEW_STATE_ALL);
    }

    /**
     * Replaces the bottom strip's contents. A non-empty list shows the strip and reports the top
     * height along with the full 63dp bottom height. A null or empty list hides the strip, so
     * notifyBarHeights reports 0 for the bottom. The list is kept by reference in selectedImages.
     */
    public void refreshImages(List<AbsImageInfo> images) {
        selectedImages = images;
        imageAdapter.clearImages();
        int bottomHeight = BOTTOM_BAR_HEIGHT;
        if(!CollectionUtils.isCollectionEmpty(images)) {
            imageAdapter.addImages(images);
            bottomBoxView.setVisibility(View.VISIBLE);
            // The bottom height is passed directly, because the strip was made visible just above.
            listener.onBarHeightsChanged(getTopBarHeight(), bottomHeight);
        } else {
            bottomBoxView.setVisibility(View.GONE);
            notifyBarHeights();
        }
    }

    /**
     * Returns to the All tab and sends null, so the host restores its data.
     */
    private void switchToAll() {
        // 恢复页面至原始状态
        setViewState(ViewState.VIEW_STATE_ALL);

        // 恢复数据
        if (listener != null) {
            listener.onImagesSelected(null);
        }
    }

    /**
     * Shows or hides only the tab-bar include; no height change is reported here.
     */
    public void setTopBoxBarVisible(boolean topBoxBarVisible) {
        if (topBarView != null) {
            topBarView.setVisibility(topBoxBarVisible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Reports the current top and bottom heights; nothing happens until a listener is set.
     */
    public void notifyBarHeights() {
        if(listener != null) {
            listener.onBarHeightsChanged(getTopBarHeight(), getBottomBarHeight());
        }
    }

}
