/*
 * Shows one category of photo templates in a two-column staggered grid and reports each template's
 * exposure once per visible session. Templates come from the TemplateManager singleton, both at
 * view creation and whenever its listener fires. Tapping a template first asks for storage
 * permission, then downloads its files through TemplateFileCache. TemplateDownloadCallback and
 * DownloadResultRunnable call back into selectPhotoAndEdit, which lets the user pick one photo.
 * Portrait-type templates then go through face detection before the editor opens, and other
 * templates open the editor directly.
 */
package com.tencent.gallerymanager.business.phototemplate.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.phototemplate.adapter.TemplateListAdapter;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateFileCache;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateCategories;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateManager;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity;
import com.tencent.gallerymanager.photobeauty.ui.PhotoBeautyActivity;
import com.tencent.gallerymanager.portrait.FaceChecker;
import com.tencent.gallerymanager.portrait.PortraitSegmenter;
import com.tencent.gallerymanager.drawman.stack.StateListener;
import com.tencent.gallerymanager.ui.base.BaseFragment;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoTemplateChildFragment extends BaseFragment {
    String tag = "PETemplateChildFragment";
    private RecyclerView recyclerView;
    private TemplateListAdapter adapter;
    /**
     * Replaced, not mutated, by loadTemplates. It is cleared when the view is destroyed.
     */
    private ArrayList<TemplateInfo> templates = new ArrayList<>();
    private int categoryId;
    private String categoryName;
    /**
     * A single Rect reused by every exposure check. It is emptied before each use.
     */
    private Rect visibleRect = new Rect();
    /**
     * Keyed by templateId. A true value means the exposure was already reported. The map is
     * cleared in onPause, so templates are reported again after the fragment resumes.
     */
    private ArrayMap<Long, Boolean> exposedItems = new ArrayMap<>();

    /**
     * Takes the start time once, so each outcome callback reports the elapsed milliseconds. When
     * initErr is true, each outcome also adds a second report labelled with that outcome. The
     * return value is whatever FaceChecker.checkFaceNum returns.
     */
    private boolean detectFaceThenEdit(String source, TemplateInfo template, boolean b, boolean initErr) {
        long start = System.currentTimeMillis();
        return FaceChecker.checkFaceNum((BaseFragmentActivity) getActivity(), source, b, new StateListener() {
            @Override
            public void onPause() {
                // Restarts photo selection for the same template with initErr set to true. Any
                // later detection from that selection therefore adds the extra outcome report.
                selectPhotoAndEdit(template, true);
            }

            @Override
            public void onStart() {
                dismissLoading();
                long cost = System.currentTimeMillis() - start;
                ReportFacade.addParamValues(85046, String.valueOf(cost));
                if (initErr) {
                    ReportFacade.addParamValues(85048, "noInit");
                }
                ToastUtils.showBottomTip("人像解析组件还未准备好，请稍后重试!", ToastUtils.TipType.TYPE_ORANGE);
            }

            @Override
            public void onCancel() {
                showLoading("人像检测中");
            }

            @Override
            public void onFailed() {
                dismissLoading();
                long cost = System.currentTimeMillis() - start;
                ReportFacade.addParamValues(85046, String.valueOf(cost));
                if (initErr) {
                    ReportFacade.addParamValues(85048, "failed");
                }
                // Passes this same listener to the dialog, so any callback the dialog triggers
                // comes back into these handlers.
                FaceChecker.showBeautyDialog((BaseFragmentActivity) getActivity(), this);
            }

            @Override
            public void onSuccess() {
                dismissLoading();
                long cost = System.currentTimeMillis() - start;
                PortraitSegmenter.setCheckCost(cost);
                ReportFacade.addParamValues(85046, String.valueOf(cost));
                if (initErr) {
                    ReportFacade.addParamValues(85048, "success");
                }
                // The picked photo's path and the template id go straight to the editor. No
                // further checks happen at this point.
                PhotoBeautyActivity.startEditWithImage(getActivity(), template.templateId, source, 112);
            }
        });
    }

    /**
     * Copies the manager's list for categoryId. An empty result leaves the current list and
     * adapter untouched, so a later empty load never blanks a grid that was already shown. The
     * adapter may still be null if this runs before initViews.
     */
    private void loadTemplates() {
        ArrayList<TemplateInfo> templateInfos = new ArrayList<>(TemplateManager.getInstance().getTemplatesByCategory(categoryId));
        if (!templateInfos.isEmpty()) {
            templates = new ArrayList<>(templateInfos);
            if (adapter != null) {
                adapter.setItems(templates);
            }
        }
    }

    /**
     * The framework needs a public no-arg constructor to recreate the fragment. categoryId stays 0
     * until setCategory is called or onViewStateRestored restores it.
     */
    public PhotoTemplateChildFragment() {

    }

    /**
     * A staggered grid returns one position per span, so the spans are merged into the widest
     * range. Example: firsts [4, 3] give a start of 3, and lasts [9, 10] give an end of 10, so
     * positions 3 through 10 are checked.
     */
    private void checkVisibleItems(RecyclerView recyclerView) {
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        int[] firstVisiblePosition = layoutManager.findFirstVisibleItemPositions(null);
        int startPos = -1;
        if (firstVisiblePosition != null && firstVisiblePosition.length > 0) {
            startPos = firstVisiblePosition[0];
            for (int i = 1; i < firstVisiblePosition.length; i++) {
                String positionInfo = "firstPos[" + i + "]=" + firstVisiblePosition[i];
                // A span with no visible item reports -1. It is skipped, and it is replaced if
                // span 0 itself was -1.
                if (firstVisiblePosition[i] != -1 && (startPos == -1 || firstVisiblePosition[i] < startPos)) {
                    startPos = firstVisiblePosition[i];
                }
            }
        }

        int[] lastVisiblePosition = layoutManager.findLastVisibleItemPositions(null);
        int endPos = -1;
        if (lastVisiblePosition != null && lastVisiblePosition.length > 0) {
            endPos = lastVisiblePosition[0];
            for (int i = 1; i < lastVisiblePosition.length; i++) {
                String positionInfo = "lastPos[" + i + "]=" + lastVisiblePosition[i];
                // -1 is smaller than any real position, so taking the maximum already ignores
                // empty spans.
                if (lastVisiblePosition[i] != -1 && lastVisiblePosition[i] > endPos) {
                    endPos = lastVisiblePosition[i];
                }
            }
        }
        // Nothing is visible, for example with an empty list or before layout, so there is nothing
        // to report.
        if (startPos == -1 || endPos == -1) {
            return;
        }
        String rangeInfo = "startPos = " + startPos + ",endPos = " + endPos;

        for (int i = startPos; i <= endPos; i++) {
            View view = layoutManager.findViewByPosition(i);
            checkItemExposure(recyclerView, view, i);
        }
    }

    /**
     * Counts an item as exposed only when it is attached, shown, has an on-screen rectangle, and
     * is not cut off at either edge. The bottom edge is judged without the info-bar height.
     */
    private void checkItemExposure(RecyclerView recyclerView, View view, int pos) {
        String positionInfo = "pos = " + pos;
        visibleRect.setEmpty();
        // getGlobalVisibleRect fills visibleRect, and it also returns false when the view is
        // entirely off screen.
        if (view == null || view.getVisibility() != View.VISIBLE || !view.isShown() || !view.getGlobalVisibleRect(visibleRect)) {
            if (view != null) {
                String visibleInfo = "visible = " + view.getVisibility();
                String shownInfo = "isShown = " + view.isShown();
                String globalVisibleInfo = "globalVisible = " + view.getGlobalVisibleRect(visibleRect);
            }
            return;
        }
        int top = view.getTop();
        int bottom = view.getBottom();
        int recycleViewHeight = recyclerView.getHeight();
        String boundsInfo = "top = " + top + ",bottom = " + bottom + ",recycleViewHeight = " + recycleViewHeight;
        int extraHeight = getResources().getDimensionPixelSize(R.dimen.photo_template_info_height);
        // Example with extraHeight 40 and list height 1000: a view from -10 to 300 gives 260,
        // which is less than 1000, so it is skipped. A view taller than the list with a negative
        // top passes both checks and is counted.
        if (top < 0 && (bottom - extraHeight) < recycleViewHeight) {
            //顶部被裁切，不计曝光
            return;
        }
        // Example: a view from 800 to 1100 gives 1060, which is at least 1000, and its top is
        // above 0, so it is skipped. A view starting exactly at top 0 is never rejected here.
        if ((bottom - extraHeight) >= recycleViewHeight && top > 0) {
            //除去信息栏高度后底部仍超出列表可见区域，不计曝光
            return;
        }
        TemplateInfo item = adapter.getItemAt(pos);
        if (item != null) {
            String exposureInfo = "exposure item desc info =" + item.description;
            long id = item.templateId;
            // Each templateId is reported at most once until the next onPause.
            Boolean isExe = exposedItems.getOrDefault(id, false);
            if (!isExe) {
                ReportFacade.addParamValues(84207, String.valueOf(id));
                exposedItems.put(id, true);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_template_child;
    }

    @Override
    protected void onInitArguments(Bundle bundle) {

    }

    @Override
    protected void initViews(View v) {
        String setUpInfo = "setUpView [categoryName=" + categoryName + "],[v=" + v + "]";
        recyclerView = v.findViewById(R.id.rv_template);
        // Two vertical columns. GAP_HANDLING_NONE keeps the layout manager from moving items to
        // close gaps on its own.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Span assignments are recomputed on every scroll-state change.
                layoutManager.invalidateSpanAssignments();
                String stateInfo = "new state = " + newState;
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Reaching idle covers the end of a fling, since the check below skips the
                    // settling state.
                    checkVisibleItems(recyclerView);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Checks during idle and finger drags only. Items that scroll by during a fling
                // are caught when the state returns to idle.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    checkVisibleItems(recyclerView);
                }
            }
        });
        adapter = new TemplateListAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        // Registered here and removed in onDestroyView, so the listener's lifetime matches the
        // view's.
        TemplateManager.getInstance().addListener(dataListener);
        loadTemplates();
    }

    @Override
    public void onItemClick(View view, int position) {
        final TemplateInfo template = adapter.getItemAt(position);
        if (template == null) {
            return;
        }
        // Only the preview image and the same-style button react. Other clicked ids do nothing.
        switch (view.getId()) {
            case R.id.template_preview_image:
            case R.id.template_make_same_btn:
                // 在选择之前，先请求读写sdcard权限
                CommonPermissionActivity.requestPermission(view.getContext(), 2, "请授予照片存储权限", "授予后方可使用此功能", new CommonPermissionActivity.PermissionCallback() {
                    @Override
                    public boolean shouldFinish() {
                        return false;
                    }

                    @Override
                    public void onPermissionResult(int grantResult, boolean isGranted) {
                        // A denied permission is dropped without any message.
                        if (isGranted) {
                            downloadTemplate(template);
                        }
                    }
                });
                break;
        }
    }

    private void downloadTemplate(TemplateInfo template) {
        long templateId = template.templateId;
        // A template with a non-positive width or height is rejected before any loading UI or
        // download starts.
        if (template.width <= 0 || template.height <= 0) {
            ToastUtils.showBottomTip("模板尺寸信息错误！", ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        showLoading(getResources().getString(R.string.resource_downloading));
        // Download results arrive through TemplateDownloadCallback, which reaches
        // selectPhotoAndEdit or a failure tip through DownloadResultRunnable.
        TemplateFileCache.getInstance().downloadGroup(getActivity(), template, new TemplateDownloadCallback(this, template));
        ReportFacade.addParamValues(84216, String.valueOf(templateId));
    }

    /**
     * Opens the cloud photo picker, limited to a single photo and with most picker controls
     * hidden. initErr is passed on unchanged to face detection for portrait templates.
     */
    public void selectPhotoAndEdit(TemplateInfo template, boolean initErr) {
        SelectPhotoManager.getInstance()
                .setMaxSpan(112)
                .setShowSelectAll(false)
                .setShowEdit(false)
                .setShowCheckAll(false)
                .setShowCounter(false)
                .setShowSort(false)
                .setMaxSelect(1)
                .setFullScreen(false)
                .setMultiSelect(true)
                .setShowThumb(false)
                .setAlbumName(getResources().getString(R.string.confirm))
                .setSearchKeyword(getResources().getString(R.string.please_select_one_photo))
                .startCloudSelect(getActivity(), new SelectListener() {
                    @Override
                    public void onStart(Context context) {
                        super.onStart(context);
                        ToastUtils.showBottomTipByRes(R.string.only_can_send_to_doge, ToastUtils.TipType.TYPE_ORANGE);
                    }

                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> resultImages) {
                        if (resultImages == null || resultImages.isEmpty()) {
                            return;
                        }
                        ReportFacade.addParamValues(84587, String.valueOf(template.templateId));
                        // Only the first confirmed image is used, and its path drives the editor.
                        AbsImageInfo imageInfo = (ImageInfo) resultImages.get(0);
                        if (imageInfo == null) {
                            return;
                        }

                        //人物模版先做人像检测
                        if (template.templateType == 1) {
                            detectFaceThenEdit(imageInfo.path, template, false, initErr);
                        } else {
                            PhotoBeautyActivity.startTemplateEdit(getActivity(), template.templateId, categoryId, imageInfo.path, 112);
                        }
                    }
                });
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setCategory(int categoryId) {
        this.categoryId = categoryId;
        categoryName = TemplateCategories.getCategoryName(categoryId);
    }

    /**
     * Also appends the category name to tag. Fragments recreated through the no-arg constructor
     * keep the plain tag.
     */
    public PhotoTemplateChildFragment(int categoryId) {
        this.categoryId = categoryId;
        categoryName = TemplateCategories.getCategoryName(categoryId);
        tag += ":" + categoryName;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the list but keeps the same instance. The next loadTemplates call replaces it
        // anyway.
        templates.clear();
        TemplateManager.getInstance().removeListener(dataListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exposedItems != null) {
            exposedItems.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String resumeInfo = "onResume name =" + categoryName;
        if (recyclerView != null) {
            // Runs the check 100 ms later on the list's handler. Because onPause cleared
            // exposedItems, each template still visible is reported again.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkVisibleItems(recyclerView);
                }
            }, 100);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved so that a fragment rebuilt through the no-arg constructor gets its category
            // back.
            outState.putInt("categoryId", categoryId);
            outState.putString("categoryName", categoryName);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getInt("categoryId");
            categoryName = savedInstanceState.getString("categoryName");
            // Reloads with the restored category. This matters when the fragment was recreated
            // without setCategory.
            loadTemplates();
        }
    }

    private TemplateManager.TemplateListener dataListener = new TemplateManager.TemplateListener() {
        @Override
        public void onTemplatesLoaded() {
            // Skips the reload when the activity is gone. Otherwise the reload is posted to the UI
            // thread because the adapter is updated there.
            if (isActivityAlive()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadTemplates();
                    }
                });
            }
        }
    };
}
