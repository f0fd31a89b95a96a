/*
 * Builds a standalone title bar for the moment page with a video tab (mode 2), a story tab (mode
 * 3), an add button and a dismissible beauty tip. The constructor inflates its own layout, looks
 * up each view, reads whether the tip was already seen, paints the video style and then wires the
 * click handlers. A tab tap only passes 2 or 3 to the listener; switchTab is what sets tabMode,
 * the guide display mode and the style. The add button reads tabMode to choose between a template
 * photo selector and a single-photo picker that feeds the beauty editor, each behind a storage
 * permission request.
 */
package com.tencent.gallerymanager.ui.main.classify;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity;
import com.tencent.gallerymanager.photobeauty.ui.PhotoBeautyActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.moment.MomentTabGuidePopupWindow;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateSquareCache;
import com.tencent.gallerymanager.ui.main.moment.imagecut.MomentTemplatePhotoSelectActivity;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.tips.TipsPopManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Moment 页的标题栏（包含 Video/Story tab、添加按钮、美照 Tips）。
 * 管理自己的顶部视图与交互，对外提供切换 Tab 与设置回调的方法。
 */
public class MomentTabTitle extends TopBarContainer {

    /** 当前选中的 Tab（Video / Story） */
    private int tabMode = 2;
    /** 标记美照功能 tips 是否已展示过 */
    private boolean beautyTipsShown = false;

    /** Tab 切换回调 */
    private Function1<Integer, Integer> tabListener;

    /**
     * Looked up once in the constructor from the inflated container and never looked up again.
     */
    @NonNull private final TextView videoTab;
    @NonNull private final TextView storyTab;
    @NonNull private final View addButton;
    @NonNull protected View localBaseline;
    @NonNull protected View cloudBaseline;
    @NonNull private View beautyTips;
    @NonNull private View beautyTipsClose;
    /**
     * The same activity that is passed to the superclass, kept for permission requests, resources
     * and starting activities.
     */
    private BaseFragmentActivity activity2;

    public MomentTabTitle(@NonNull BaseFragmentActivity activity) {
        // Inflated against the content view only to get layout params, with attach set to false;
        // addToParent does the attaching.
        super(
                activity,
                (ViewGroup)
                        LayoutInflater.from(activity)
                                .inflate(
                                        R.layout.tab_title_moment,
                                        activity.findViewById(android.R.id.content),
                                        false));
        activity2 = activity;
        videoTab = container.findViewById(R.id.tab_layout_make_video);
        storyTab = container.findViewById(R.id.tab_layout_story);
        addButton = container.findViewById(R.id.make_moment_add_btn);
        localBaseline = container.findViewById(R.id.local_baseline);
        cloudBaseline = container.findViewById(R.id.cloud_baseline);
        beautyTips = container.findViewById(R.id.ly_beauty_tips);
        beautyTipsClose = container.findViewById(R.id.img_beauty_tips_close);

        // The flag is stored in PrefStore, so once the tip is dismissed it stays hidden across
        // launches and tab switches.
        beautyTipsShown = PrefStore.getInstance().getBoolean("has_show_beauty_guide_tips", false);
        if (beautyTipsShown && beautyTips != null) {
            beautyTips.setVisibility(View.GONE);
        }
        // tabMode starts at 2, so init paints the video style and shows the tip if it has not been
        // seen.
        init();
        bindListeners();
    }

    /**
     * 初始化：刷新 Tab 样式
     */
    private void init() {
        updateTabStyle();
    }

    private void onVideoTabClick (View view){
        if (null != tabListener) {
            tabListener.invoke(2);
        }
    }

    /**
     * Unlike the video tab, this also adds report items 83926 and 85127 and closes a type-9 tip
     * popup. After notifying with 3 it marks the beauty tip as seen.
     */
    private void onStoryTabClick (View view){
        ReportFacade.addItem(83926);
        TipsPopManager.getInstance().dismissIfType(9);
        ReportFacade.addItem(85127);
        if (null != tabListener) {
            tabListener.invoke(3);
        }
        dismissBeautyTips();
    }

    private void onAddButtonClick (View view){
        // Mode 2 needs a default template from TemplateSquareCache; if there is none, the tap does
        // nothing and nothing is reported.
        if (tabMode == 2) {
            TemplateConfigItem item = TemplateSquareCache.getInstance().getDefaultTemplate();
            if (item == null) {
                return;
            }
            ReportFacade.addItem(83865);
            CommonPermissionActivity.requestPermission(activity2, 2, "请授予照片存储权限",
                    "授予后方可使用此功能", new CommonPermissionActivity.PermissionCallback() {
                        @Override
                        public void onPermissionResult(int index, boolean grant) {
                            if (grant) {
                                // Starts the template photo selector with the cached item and
                                // request code 10; a denied permission does nothing.
                                MomentTemplatePhotoSelectActivity.start(activity2, item, 10);
                            }
                        }

                        @Override
                        public boolean shouldFinish() {
                            return false;
                        }
                    });
        } else {
            // Any mode other than 2, including 3, opens the single-photo picker once permission is
            // granted.
            ReportFacade.addItem(85129);
            CommonPermissionActivity.requestPermission(activity2, 2, "请授予照片存储权限",
                    "授予后方可使用此功能", new CommonPermissionActivity.PermissionCallback() {
                        @Override
                        public void onPermissionResult(int index, boolean grant) {
                            if (grant) {
                                openPhotoPicker();
                            }
                        }

                        @Override
                        public boolean shouldFinish() {
                            return false;
                        }
                    });
        }
    }

    /**
     * Tapping the tip body marks it seen, then sends the listener 3, the same index the story tab
     * sends.
     */
    private void onBeautyTipsClick (View view){
        dismissBeautyTips();
        if (null != tabListener) {
            tabListener.invoke(3);
        }
    }

    /**
     * Runs only once in effect: the first call writes the pref, sets the flag and hides the view,
     * and later calls see the flag and return. This lets updateTabStyle call it on every switch to
     * story.
     */
    private void dismissBeautyTips() {
        if (!beautyTipsShown) {
            PrefStore.getInstance().putBoolean("has_show_beauty_guide_tips", true);
            beautyTipsShown = true;
            if (beautyTips != null) {
                beautyTips.setVisibility(View.GONE);
            }
        }
    }

    private void bindListeners() {
        videoTab.setOnClickListener(
                v-> onVideoTabClick(v));
        storyTab.setOnClickListener(
                v-> onStoryTabClick(v));
        addButton.setOnClickListener(
                v-> onAddButtonClick(v));
        // 设置美照 tips 点击事件
        beautyTips.setOnClickListener(
                v -> onBeautyTipsClick(v));
        // The close icon only dismisses the tip; it does not switch tabs as the tip body does.
        beautyTipsClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissBeautyTips();
                    }
                });
    }

    /**
     * 切换 Tab 样式与内容可见性。
     *
     */
    private void updateTabStyle() {
        // The 44 and 32 dimens are read in pixels and converted with pxToDp, since setTextSize is
        // given COMPLEX_UNIT_DIP.
        float largeTextSize =
                GalleryActionUtils.pxToDp(activity2.getResources().getDimension(R.dimen.textsize_44_use_dp));
        float smallTextSize =
                GalleryActionUtils.pxToDp(activity2.getResources().getDimension(R.dimen.textsize_32_use_dp));

        // Example: tabMode 2 with beautyTipsShown false makes the video tab bold and larger and
        // shows local_baseline and the tip. tabMode 3 makes the story tab bold, shows
        // cloud_baseline and dismisses the tip for good.
        if (tabMode == 2) {
            localBaseline.setVisibility(View.VISIBLE);
            cloudBaseline.setVisibility(View.GONE);
            videoTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            storyTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            videoTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
            storyTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize);

            // Tips 在切换回视频模式时重新判断是否需要显示
            if (!beautyTipsShown && beautyTips != null) {
                beautyTips.setVisibility(View.VISIBLE);
            }

            videoTab.setSelected(true);
            storyTab.setSelected(false);
        } else {
            localBaseline.setVisibility(View.GONE);
            cloudBaseline.setVisibility(View.VISIBLE);
            storyTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            videoTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            storyTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
            videoTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize);

            videoTab.setSelected(false);
            storyTab.setSelected(true);

            // 拼照模式下隐藏美照 tips
            dismissBeautyTips();
        }
        // The add button is shown in both modes; onAddButtonClick chooses its action from tabMode.
        addButton.setVisibility(View.VISIBLE);
    }

    public void openPhotoPicker() {
        if (activity2 == null) {
            return;
        }

        // Sets up the shared SelectPhotoManager singleton for a single pick with most extras
        // turned off. The confirm and please-select strings are reused as album name and search
        // keyword.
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
                .setAlbumName(activity2.getResources().getString(R.string.confirm))
                .setSearchKeyword(activity2.getResources().getString(R.string.please_select_one_photo))
                .startCloudSelect(
                        activity2,
                        new SelectListener() {
                            @Override
                            public void onStart(Context context) {
                                // When the picker starts, shows an orange bottom tip from
                                // R.string.only_can_send_to_doge.
                                super.onStart(context);
                                ToastUtils.showBottomTipByRes(
                                        R.string.only_can_send_to_doge,
                                        ToastUtils.TipType.TYPE_ORANGE);
                            }

                            @Override
                            public void onConfirm(FragmentActivity activity, List<AbsImageInfo> resultList) {
                                // A null or empty result ends without action. Otherwise only the
                                // first entry is used, cast to ImageInfo, and its path opens
                                // PhotoBeautyActivity with -1L and request code 112.
                                if (resultList == null || resultList.isEmpty()) {
                                    return;
                                }

                                ImageInfo imageInfo = (ImageInfo) resultList.get(0);
                                if (imageInfo != null) {
                                    PhotoBeautyActivity.startEditWithImage(
                                            activity2, -1L, imageInfo.path, 112);
                                }
                            }
                        });
    }

    /**
     * Tab 切换（带埋点），内部完成样式调整。
     */
    public void switchTab(int target) {
        // Each accepted target sets the guide display mode (1 for video, 2 for story) and adds its
        // own report item before restyling and attaching. Any other target only detaches the bar
        // and leaves tabMode unchanged.
        if (target == 2) {
            tabMode = 2;
            MomentTabGuidePopupWindow.GuideHelper.setDisplayMode(1);
            ReportFacade.addItem(85126);
            updateTabStyle();
            addToParent();
        } else if (target == 3) {
            tabMode = 3;
            MomentTabGuidePopupWindow.GuideHelper.setDisplayMode(2);
            ReportFacade.addItem(85128);
            updateTabStyle();
            addToParent();
        } else {
            removeFromParent();
        }
    }
    public void setTabListener(Function1<Integer, Integer> tabListener) {
        this.tabListener = tabListener;
    }
}
