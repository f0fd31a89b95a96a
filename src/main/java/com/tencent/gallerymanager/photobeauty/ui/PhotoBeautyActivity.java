/*
 * Runs the photo beautify screen. It reads the photo and an optional template id from the
 * launching intent, either explicit extras or a shared or edited file. It then binds a
 * TemplatePanelView and bottom tabs that switch between template category pages, a filter list and
 * a sticker list, or open separate draw and rotate screens. Template choices go through
 * downloadAndApplyTemplate and end in applyTemplate, which keeps templateId, currentTemplate, the
 * sticker order and the page highlight in step. editMode, reported by the panel's PanelListener
 * callbacks, decides whether a switch asks for confirmation, and templateReady gates saving.
 * Saving writes a JPEG on a worker thread, registers it and opens the share screen.
 */
package com.tencent.gallerymanager.photobeauty.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.portrait.BuilderCache;
import com.tencent.gallerymanager.portrait.FaceChecker;
import com.tencent.gallerymanager.portrait.PortraitSegmenter;
import com.tencent.gallerymanager.beauty.adapter.BeautyPagerAdapter;
import com.tencent.gallerymanager.beauty.adapter.BeautyTabAdapter;
import com.tencent.gallerymanager.beauty.adapter.TemplateSelectAdapter;
import com.tencent.gallerymanager.drawman.stack.StateListener;
import com.tencent.gallerymanager.viewid.ViewIdPair;
import com.tencent.gallerymanager.business.phototemplate.base.DrawItem;
import com.tencent.gallerymanager.business.phototemplate.base.PanelListener;
import com.tencent.gallerymanager.business.phototemplate.base.SelectableItem;
import com.tencent.gallerymanager.business.phototemplate.cache.StickerCache;
import com.tencent.gallerymanager.business.phototemplate.cache.StickerParseResult;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateCache;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateFileCache;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateManager;
import com.tencent.gallerymanager.business.phototemplate.model.StickerInfo;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.business.phototemplate.view.TemplatePanelView;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.smartbeauty.AsyncBeautyProcessor;
import com.tencent.gallerymanager.smartbeauty.FilterFactory;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.smartbeauty.sharebackup.ShareUriResolver;
import com.tencent.gallerymanager.ui.UserGuideActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.components.viewpagerindicator.TabPageIndicator;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;
import com.tencent.gallerymanager.ui.main.drawman.DrawManActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import app.lib.crash.report.CrashReporter;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相片美化主activity
 */
public class PhotoBeautyActivity extends BaseFragmentTintBarActivity
        implements View.OnClickListener, PanelListener {
    static final String TAG = PhotoBeautyActivity.class.getSimpleName();

    /**
     * Id of the template in effect; -1 means the blank default template. It is read from the
     * intent, replaced by applyTemplate, and compared in onTemplateSelected so that picking the
     * current template again does nothing.
     */
    private long templateId = -1;

    /**
     * Launch source, read from key_from or forced to 115 or 116 for shared or edited files. It is
     * passed to the share screen, and a value of 40 triggers the extra template-source report on
     * save.
     */
    private int fromSource = 0;

    /**
     * Overlay shown while the default template is in effect: initTemplate shows it for id -1, and
     * applyTemplate shows it for position -1 and hides it for any list position.
     */
    private ImageView maskImage;
    /**
     * Holds the template pages; the three show*Panel methods toggle it against the filter and
     * sticker lists.
     */
    private ViewGroup templateListContainer;

    /**
     * Scratch rect reused by every getGlobalVisibleRect call in reportItemExposure, so no Rect is
     * allocated per visibility check.
     */
    private Rect visibleRect = new Rect();
    /**
     * Template ids whose exposure has been reported, so each id is reported at most once per
     * activity instance; cleared in onDestroy.
     */
    private ArrayMap<Long, Boolean> exposedItems = new ArrayMap<>();

    /**
     * Pager page of the current category. It starts at -1, follows page swipes, is set to 0 for
     * the default template and is recomputed by refreshTemplatePages.
     */
    private int currentPageIndex = -1;
    /**
     * Category of the shown page. It is seeded from key_category_id, and refreshTemplatePages
     * keeps it whenever the loaded category list still contains it.
     */
    private int currentCategoryId = 0;

    /**
     * Registered with TemplateManager in initViews and removed in onDestroy. The refresh is posted
     * with runOnUiThread so it touches views on the main thread whichever thread reports the load,
     * and it is skipped once the activity is no longer alive.
     */
    private TemplateManager.TemplateListener templateDataListener = new TemplateManager.TemplateListener() {
        @Override
        public void onTemplatesLoaded() {
            if (!isActivityAlive()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshTemplatePages();
                }
            });
        }
    };

    /**
     * Edit state last reported by the panel through onIndexChanged or onItemUpdated, and reset to
     * 0 by onReset. Only 0 lets template selection and the cancel area switch directly; any other
     * value shows a confirmation dialog first. A value of 1 in onItemUpdated also brings up the
     * sticker list.
     */
    private int editMode = 0;

    /**
     * Blank template with id -1, created lazily by initTemplate or refreshTemplatePages. The
     * cancel area applies it, and applyTemplate uses it to clear the highlight on the previously
     * selected page fragment.
     */
    private TemplateInfo defaultTemplate;

    private TemplateInfo currentTemplate;

    /**
     * Becomes true only in onReset. Until then the save button shows a not-ready tip instead of
     * saving.
     */
    private boolean templateReady = false;

    /**
     * Path of the photo being edited. An empty value makes initTemplate close the screen, and a
     * successful portrait check on a newly picked photo replaces it.
     */
    String imagePath;

    TemplatePanelView templatePanel;

    private RecyclerView editToolRecyclerView;

    /**
     * 最底部的编辑tab列表
     */
    private BeautyTabAdapter editToolAdapter;

    // 底部滤镜列表
    private RecyclerView filterRecyclerView;
    // 底部贴纸列表
    private RecyclerView stickerRecyclerView;
    private RecyclerView tabRecyclerView;


    /**
     * Tab strip bound to templateViewPager. refreshTemplatePages notifies it after the pager
     * adapter gets new category ids so that the tabs match the pages.
     */
    private TabPageIndicator tabIndicator;

    //模板列表分页显示的viewpager
    private ViewPager templateViewPager;
    /**
     * Supplies one TemplateChildFragment per category id. Its category list maps page indices to
     * category ids in both directions.
     */
    private BeautyPagerAdapter templatePagerAdapter;
    /**
     * Fragment whose highlight applyTemplate last set. It is kept so the old page can be reset to
     * defaultTemplate when a template on another page becomes current.
     */
    private TemplateChildFragment currentPageFragment;

    /**
     * Queried for TemplateInfo items by the exposure scroll listener, reportItemExposure and
     * scrollToItem; all of them check or tolerate it being null.
     */
    private TemplateSelectAdapter templateAdapter;

    /**
     * 滤镜选择adapter
     */
    private TemplateSelectAdapter filterAdapter;

    /**
     * 贴纸选择adapters
     */
    private TemplateSelectAdapter stickerAdapter;

    /**
     * 保存图片上报统计使用的变量
     */
    private boolean templateEdited = false;
    /**
     * These flags and templateEdited each record one kind of edit made in this session.
     * saveAndShare reports one event per set flag, plus a separate event when none is set and
     * editMode is 0.
     */
    private boolean filterApplied = false;
    private boolean stickerApplied = false;
    private boolean photoEdited = false;
    private boolean photoRotated = false;

    /**
     * Resolves the template to show and hands it to the panel. An id of -1, or an id that
     * TemplateCache cannot find, falls back to defaultTemplate on page 0 with the mask shown. A
     * found id opens the template tab and asks the pager to select it; that request returns early
     * while the pager has no pages yet, and refreshTemplatePages repeats it once categories load.
     * If the panel rejects the template, the activity finishes.
     */
    private void initTemplate() {
        // Nothing can be edited without a photo, so the screen closes right away with a tip.
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtils.showBottomTip("照片路径为空，路径不存在", ToastUtils.TipType.TYPE_ORANGE);
            finish();
            return;
        }

        if (defaultTemplate == null) {
            defaultTemplate = new TemplateInfo();
            defaultTemplate.templateId = -1;
        }

        // BuilderCache is given the path before the panel receives its template below.
        // checkPortraitPhoto later compares its own path against this stored value.
        BuilderCache.getInstance().setImagePath(imagePath);

        if (templateId == -1) {
            currentTemplate = defaultTemplate;
            currentPageIndex = 0;
            maskImage.setVisibility(View.VISIBLE);
        } else {
            //获取需要设置的模板，没有则显示默认模板
            currentTemplate = TemplateCache.getInstance().getTemplateById(templateId);
            if (currentTemplate == null) {
                // Resetting templateId to -1 matters later: loadStickerList stops reordering
                // stickers, and refreshTemplatePages then skips selecting a page.
                templateId = -1;
                currentTemplate = defaultTemplate;
                currentPageIndex = 0;
                maskImage.setVisibility(View.VISIBLE);
            }

            // This also runs for the fallback template. selectTemplatePage ignores id -1, so in
            // that case only the template tab is opened.
            showTemplatePanel();
            selectTemplatePage(currentTemplate, currentPageIndex);
        }

        // Rebuilt now that currentTemplate is known, so a found template's stickers are listed
        // first.
        loadStickerList();

        // A false return means the panel could not take the template, and the screen closes.
        if (!templatePanel.setTemplate(currentTemplate)) {
            finish();
        }
        templatePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views and builds the tool-tab, filter and sticker lists and the category pager. It
     * registers for template data and starts the load, then calls initTemplate last. initTemplate
     * relies on maskImage, templatePanel, the list views and the pager already being bound.
     */
    private void initViews() {
        ImageView backImageView = (ImageView) findViewById(R.id.title_bar_back);
        TextView saveText = (TextView) findViewById(R.id.edit_save);

        templatePanel = (TemplatePanelView) findViewById(R.id.temp_panel_view);
        // This activity receives the panel's callbacks (onReset, onIndexChanged, onItemUpdated,
        // onStart2, onFinish), which maintain editMode and templateReady and show panel tips.
        templatePanel.setOnDrawPanelStatusListener(this);

        // The cancel area applies defaultTemplate through onClick.
        cancelSelectLayout = (ViewGroup) findViewById(R.id.cancel_select_layout);
        cancelSelectLayout.setOnClickListener(this);

        maskImage = (ImageView) findViewById(R.id.img_mask);

        saveText.setOnClickListener(this);
        backImageView.setOnClickListener(this);

        //底部编辑工具条
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.edit_tool_layout);

        templateListContainer = (ViewGroup) findViewById(R.id.ly_template_list);

        editToolRecyclerView = (RecyclerView) findViewById(R.id.recycle_edit_tool_tab);
        NCLinearLayoutManager tabLayoutManager = new NCLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        editToolRecyclerView.setLayoutManager(tabLayoutManager);
        editToolAdapter = new BeautyTabAdapter(toolTabListener);
        editToolRecyclerView.setAdapter(editToolAdapter);

        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_template);
        templateViewPager = (ViewPager) findViewById(R.id.template_list_viewpager);

        templatePagerAdapter = new BeautyPagerAdapter(getSupportFragmentManager(), templateSelectListener);
        // Keeps one category page on each side of the current one alive, so neighbouring fragments
        // survive a single swipe.
        templateViewPager.setOffscreenPageLimit(1);
        templateViewPager.setAdapter(templatePagerAdapter);
        templateViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ReportFacade.addItem(85131);

                // The page index is mapped back to its category id so that refreshTemplatePages
                // can land on the same category after data reloads.
                currentPageIndex = position;
                currentCategoryId = (Integer) templatePagerAdapter.getCategoryIds().get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //指示器
        tabIndicator.setViewPager(templateViewPager);
        // The listener is added before loading starts. Every onTemplatesLoaded call re-runs
        // refreshTemplatePages.
        TemplateManager.getInstance().addListener(templateDataListener);
        TemplateManager.getInstance().loadTemplates();

        // 底部滤镜列表
        filterRecyclerView = (RecyclerView) findViewById(R.id.recycle_filter_list);
        NCLinearLayoutManager filterLayoutManager = new NCLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(filterLayoutManager);
        filterAdapter = new TemplateSelectAdapter(this, filterClickListener, 1);
        // loadFilterList fills filterAdapter, so it has to come after the adapter is created.
        loadFilterList();
        filterRecyclerView.setAdapter(filterAdapter);

        // 底部贴纸列表
        stickerRecyclerView = (RecyclerView) findViewById(R.id.recycle_sticker_list);
        NCLinearLayoutManager stickerLayoutManager = new NCLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        stickerRecyclerView.setLayoutManager(stickerLayoutManager);
        stickerAdapter = new TemplateSelectAdapter(this, stickerClickListener, 2);
        // loadStickerList does nothing while stickerAdapter is null, so it has to follow the
        // adapter's creation. initTemplate calls it again once the current template is known.
        loadStickerList();
        stickerRecyclerView.setAdapter(stickerAdapter);

        TextView editStickerTitle = (TextView) findViewById(R.id.edit_sticker_title);
        // A long press on the sticker title shows the local sticker count against the count in the
        // sticker config, using 0 when no config is returned. Any failure is swallowed, and
        // returning false leaves the press unconsumed.
        editStickerTitle.setOnLongClickListener(v -> {
            //标题长按，查看当前贴纸数量
            try {
                int loacalCount = StickerCache.getInstance().getStickers().size();
                StickerParseResult result = (StickerParseResult) ConfigFileAccessor.getStickerConfig();
                int configCount = result != null ? result.getCount() : 0;
                ToastUtils.showBottomTip("当前贴纸数量：" + loacalCount + "/" + configCount,
                        ToastUtils.TipType.TYPE_GREEN);
            } catch (Throwable t) {
            }
            return false;
        });

        initTemplate();
    }

    /**
     * 加载滤镜效果列表
     */
    public void loadFilterList() {
        // Builds the filter entries as a leading -1 followed by every type in
        // FilterFactory.filterTypes, so the list is one longer than that array. For example, three
        // types t0, t1 and t2 give [-1, t0, t1, t2]. filterClickListener passes the tapped Integer
        // straight to applyFilter.
        ArrayList<Integer> items = new ArrayList<>(FilterFactory.filterTypes.length + 1);
        items.add(-1);
        for (int type : FilterFactory.filterTypes) {
            items.add(type);
        }
        filterAdapter.setItems(items);
    }

    /**
     * 加载贴纸列表
     */
    public void loadStickerList() {
        // When a real template is current, its stickers are moved to the front. removeAll drops
        // them from wherever they sit, and addAll(0, ...) inserts them in the template's order.
        // For example, cached [A, B, C, D] with template stickers [C, A] becomes [C, A, B, D]. The
        // reordered list is also handed to TemplateFileCache for download, with progress ignored,
        // before it is shown.
        if (stickerAdapter != null) {
            ArrayList<StickerInfo> stickers = (ArrayList<StickerInfo>) StickerCache.getInstance().getStickers();

            TemplateInfo templateInfo;
            if (templateId != -1 && (templateInfo = this.currentTemplate) != null
                    && templateInfo.stickers != null) {
                //当前为某个模板，贴纸移动摆放到其他贴纸之前
                stickers.removeAll(templateInfo.stickers);
                stickers.addAll(0, templateInfo.stickers);
            }

            TemplateFileCache.getInstance().downloadStickers(AppContextHolder.appContext, stickers, new TemplateFileCache.ProgressListener() {
                @Override
                public void onProgress(int total, int sucSize, int failSize) {
                }
            });


            stickerAdapter.setItems(stickers);
        }
    }

    /**
     * 刷新底部模板列表
     */
    private void refreshTemplatePages() {
        // Called after template data loads. It first makes sure defaultTemplate exists, because
        // applyTemplate may fall back to it.
        if (defaultTemplate == null) {
            defaultTemplate = new TemplateInfo();
            defaultTemplate.templateId = -1;
        }

        // An empty id list leaves the current pages and tabs as they are.
        ArrayList<Integer> ids = TemplateManager.getInstance().getCategoryIds();
        if (!ids.isEmpty()) {
            templatePagerAdapter.setCategoryIds(ids);
            templatePagerAdapter.notifyDataSetChanged();

            //指示器
            if (tabIndicator != null) {
                tabIndicator.notifyDataSetChanged();
            }
        }

        //确定当前显示的分类页面
        if (templatePagerAdapter.getCategoryIds().contains(currentCategoryId)) {
            // Picks the page in priority order: the remembered category if still present, then the
            // first category of currentTemplate, then page 0. For example, ids [3, 7, 9] with
            // currentCategoryId 5 and a template whose first category is 9 give page 2 and
            // currentCategoryId 9. With no pages at all, page 0 is chosen and the category id is
            // left unchanged.
            currentPageIndex = templatePagerAdapter.indexOfCategory(currentCategoryId);
        } else if (currentTemplate != null && currentTemplate.getCategoryIds() != null && currentTemplate.getCategoryIds().length() != 0
                && templatePagerAdapter.getCategoryIds().contains(currentTemplate.getCategoryIds().optInt(0))) {
            //取当前模板的分类id
            int categoryId = currentTemplate.getCategoryIds().optInt(0);
            currentPageIndex = templatePagerAdapter.indexOfCategory(categoryId);
            currentCategoryId = categoryId;
        } else {
            //取第一个分类
            currentPageIndex = 0;
            if (!templatePagerAdapter.getCategoryIds().isEmpty()) {
                currentCategoryId = (Integer) templatePagerAdapter.getCategoryIds().get(currentPageIndex);
            }
        }

        // Only a real template needs its entry scrolled to and highlighted. The default template
        // is never marked in a page.
        if (templateId != -1) {
            //搜索到模板，只需要指定当前显示模板
            selectTemplatePage(currentTemplate, currentPageIndex);
        }
    }

    /**
     * 将这个模板设置为选中
     *
     * @param templateInfo
     */
    private void selectTemplatePage(TemplateInfo templateInfo, int pageIndex) {
        //没搜索到模板直接返回
        if (pageIndex == -1 || templateInfo == null || templateInfo.templateId == -1
                || templateViewPager == null
                || templatePagerAdapter == null
                || templatePagerAdapter.getCount() <= pageIndex) {
            // Reached for the default template (id -1), a page index of -1, a missing pager or
            // adapter, or an index not below the page count. For example, index 3 with three pages
            // selects nothing.
            return;
        }

        if (pageIndex == -1) {
            return;
        }

        // The page switch is animated. The page's fragment is taken from the adapter now and
        // updated 100 ms later on the activity handler, where its list is scrolled to the template
        // and the template is marked selected.
        templateViewPager.setCurrentItem(pageIndex, true);

        TemplateChildFragment fragment = (TemplateChildFragment) templatePagerAdapter.getItem(pageIndex);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.scrollToTemplate(templateInfo);
                    fragment.setSelectedTemplate(templateInfo);
                }
            }
        }, 100);

    }

    // 底部编辑tab的点击事件
    private ViewClickCallback toolTabListener = new ViewClickCallback() {
        // Dispatches on the tapped tab's first id. The filter, template and sticker tabs swap the
        // visible list and move the tab highlight. The edit and rotate tabs open other screens and
        // leave the highlight alone; onActivityResult handles request codes 1 and 2, the same
        // numbers passed to these launches.
        @Override
        public void onItemClick(View view, int position) {
            // editToolAdapter is nulled in onDestroy, so a late tap stops here.
            if (editToolAdapter == null) {
                return;
            }
            ViewIdPair tab = editToolAdapter.getTab(position);
            if (tab == null) {
                return;
            }
            int tabId = tab.getFirstId();
            switch (tabId) {
                case R.string.photo_beauty_tab_filter:
                    ReportFacade.addItem(85031);

                    showFilterPanel();
                    if (editToolAdapter != null) {
                        editToolAdapter.setSelectedIndex(position);
                    }
                    break;
                case R.string.photo_beauty_tab_template:
                    ReportFacade.addItem(85030);
                    showTemplatePanel();
                    if (editToolAdapter != null) {
                        editToolAdapter.setSelectedIndex(position);
                    }
                    break;
                case R.string.photo_beauty_tab_sticker:
                    ReportFacade.addItem(85032);
                    showStickerPanel();
                    if (editToolAdapter != null) {
                        editToolAdapter.setSelectedIndex(position);
                    }
                    break;
                case R.string.photo_beauty_tab_edit:
                    ReportFacade.addItem(85033);
                    // On RESULT_OK for request code 1, onActivityResult sets photoEdited and asks
                    // the panel to add the result.
                    DrawManActivity.startFrom(PhotoBeautyActivity.this, 1, 114);
                    break;
                case R.string.photo_beauty_tab_rotate:
                    ReportFacade.addItem(85034);
                    // On RESULT_OK for request code 2, onActivityResult sets photoRotated.
                    PhotoRotateActivity.start(PhotoBeautyActivity.this, 2);
                    break;
            }
        }
    };

    // 底部贴纸item的点击事件
    private ViewClickCallback stickerClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int position) {
            // Only StickerInfo entries are added. stickerApplied is set only when the panel exists
            // to receive the sticker.
            Object item = stickerAdapter.getItem(position);
            if (item == null || !(item instanceof StickerInfo)) {
                return;
            }
            StickerInfo sticker = (StickerInfo) item;
            if (templatePanel != null) {
                stickerApplied = true;
                templatePanel.addImageItem(sticker);
            }
        }
    };

    //模板列表选中回调监听
    private TemplateChildFragment.OnTemplateSelectListener templateSelectListener = new TemplateChildFragment.OnTemplateSelectListener() {
        @Override
        public void onTemplateSelected(@NonNull TemplateInfo templateInfo, int position) {
            // Comparing ids means tapping the template already in effect neither downloads nor
            // resets the panel, so existing edits survive.
            if (templateInfo.templateId == templateId) {
                //选择的模板与当前模板相同，不更新
                return;
            }

            // With editMode 0 the switch happens at once. Otherwise a dialog warns that the edits
            // will be lost, and only the confirm action, wired as the negative button, applies the
            // template.
            if (editMode == 0) {
                downloadAndApplyTemplate(templateInfo, position);
            } else {
                //这里要提醒模板替换丢失编辑贴纸文字
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(PhotoBeautyActivity.this,
                        PhotoBeautyActivity.this.getClass());
                builder.setTitleRes(R.string.please_confirm_change_template);
                builder.setMessageRes(R.string.change_template_tips);

                builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadAndApplyTemplate(templateInfo, position);
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.createDialog(2).show();
            }
        }

    };

    /**
     * 检测模板是否需要下载，如果需要,则下载，不需要直接应用
     *
     * @param templateInfo
     */
    private void downloadAndApplyTemplate(TemplateInfo templateInfo, int position) {
        // The default template (id -1) has no files and is applied directly. Other templates keep
        // a loading dialog up while TemplateFileCache downloads their resources. The progress
        // callback closes the dialog on the UI thread, checks that the activity is still alive,
        // and applies the template only when every file succeeded.
        if (templateInfo.templateId != -1) {
            showLoading("下载模板中...");
            TemplateFileCache.getInstance().downloadGroup(this, templateInfo, new TemplateFileCache.ProgressListener() {
                @Override
                public void onProgress(int total, int sucSize, int failSize) {
                    if (!isActivityAlive()) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();

                            // A partial result such as total 5 with sucSize 4 takes the failure
                            // branch, and nothing is applied.
                            if (sucSize == total) {
                                //下载成功
                                if (templateInfo.templateType == 1) {
                                    //分割抠图模板检测是否存在origin bitmap
                                    if (templatePanel.hasSrcBitmap()) {
                                        //存在,直接应用模板
                                        applyTemplate(templateInfo, position);
                                    } else {
                                        checkPortraitPhoto(imagePath, templateInfo, position,false,false);
                                    }
                                } else {
                                    applyTemplate(templateInfo, position);
                                }
                            } else {
                                //模板资源下载失败
                                if (!StorageUtil.hasEnoughSpace(0)) {
                                    ToastUtils.showBottomTipByRes(R.string.no_space_download_failed, ToastUtils.TipType.TYPE_ORANGE);
                                } else {
                                    ToastUtils.showBottomTipByRes(R.string.template_download_fail_please_retry,
                                            ToastUtils.TipType.TYPE_ORANGE);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            applyTemplate(templateInfo, position);
        }
    }

    /**
     * 应用模板
     *
     * @param templateInfo
     */
    final void applyTemplate(@NonNull TemplateInfo templateInfo, int position) {
        // Final step of every template switch. It reports the choice, sets templateEdited,
        // templateId and currentTemplate, reorders the stickers and resets the panel to the
        // template. It then highlights the template in the fragment for currentPageIndex; if that
        // fragment differs from the one last highlighted, the old one is set back to
        // defaultTemplate, so at most one page shows a selection.
        if (templateInfo.templateId != -1) {
            ReportFacade.addParamValues(85042, String.valueOf(templateInfo.templateId));
        } else {
            ReportFacade.addItem(85113);
        }

        templateEdited = true;
        templateId = templateInfo.templateId;
        currentTemplate = templateInfo;

        // 刷新贴纸列表，当前模板的贴纸排在最前
        loadStickerList();

        templatePanel.resetTemplate(templateInfo);

        TemplateChildFragment findCurrent = null;

        if (templatePagerAdapter != null) {
            // A null fragment from the adapter skips all highlight bookkeeping, and
            // currentPageFragment keeps its old value.
            findCurrent = (TemplateChildFragment) templatePagerAdapter.getItem(currentPageIndex);
            if (findCurrent != null) {
                TemplateChildFragment lastFragment = null;
                if (findCurrent != currentPageFragment) {
                    lastFragment = currentPageFragment;
                    currentPageFragment = findCurrent;
                }

                if (currentPageFragment != null) {
                    currentPageFragment.setSelectedTemplate(templateInfo);
                }

                if (lastFragment != null) {
                    lastFragment.setSelectedTemplate(defaultTemplate);
                }
            }
        }

        // Position -1 comes from the cancel area and onNewIntent. It shows the mask, and any list
        // position hides it.
        if (position == -1) {
            maskImage.setVisibility(View.VISIBLE);
        } else {
            maskImage.setVisibility(View.GONE);
        }
    }

    /**
     * Names the output IMG_yyyyMMdd_HHmmss.<ext> from the current time, keeping the text after the
     * source name's last dot. A name without a dot yields index -1 + 1 = 0, so the whole name
     * becomes the extension. An empty result, as for "photo.", becomes jpg. For example, "a.png"
     * saved at 14:05:09 gives a name ending in _140509.png.
     */
    @NonNull
    private String buildOutputFileName(String imageName) {
        String ext = imageName.substring(imageName.lastIndexOf('.') + 1);
        if (TextUtils.isEmpty(ext)) {
            ext = "jpg";
        }

        String outputName = null;
        if (!TextUtils.isEmpty("IMG")) {
            outputName = "IMG" + "_" + TimelineDateUtil.formatWithPattern(System.currentTimeMillis(),
                    "yyyyMMdd_HHmmss") + "." + ext;
        }
        return outputName;
    }

    /**
     * 保存编辑后的图片并加入图库
     */
    private ImageInfo saveEditedBitmap() {
        // Runs on a worker thread from saveAndShare. It returns null when the panel yields no
        // bitmap, the path is empty, or writing fails. The bitmap is written as JPEG quality 100
        // into the StoragePaths.getVideoDir directory and then recycled. The new file's EXIF
        // DateTime is set to the source photo's taken date, or to the current time when
        // ImageManager does not know the path.
        Bitmap resultBitmap = templatePanel.getSaveBitmap();
        if (resultBitmap == null || TextUtils.isEmpty(imagePath)) {
            return null;
        }

        File originFile = new File(imagePath);

        FileOutputStream os = null;
        long sourceDate = System.currentTimeMillis();
        ImageInfo originInfo = ImageManager.getInstance().getImageByPath(imagePath);
        if (originInfo != null) {
            sourceDate = ImageInfoUtils.getTakenDate(originInfo);
        }

        File targetFile = new File(StoragePaths.getVideoDir());
        String outputFile = buildOutputFileName(originFile.getName());

        // mkdir creates only the last directory of the path; if that fails, opening the stream
        // fails and null is returned.
        if (!targetFile.exists()) {
            targetFile.mkdir();
        }

        targetFile = new File(targetFile, outputFile);

        ImageInfo newImage = null;
        try {
            os = new FileOutputStream(targetFile);
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            // Recycled right after compress; the bitmap is not used again in this method.
            resultBitmap.recycle();

            // The date is written into the saved file's EXIF after compression, so the copy
            // carries the source photo's time rather than the save time. saveAttributes rewrites
            // the file on disk.
            ExifInterface oldExif = new ExifInterface(targetFile.getAbsolutePath());
            oldExif.setAttribute(ExifInterface.TAG_DATETIME, TimelineDateUtil.formatDateTimeColon(sourceDate));

            oldExif.saveAttributes();

            //更新相册
            newImage = new ImageInfo();
            newImage.path = targetFile.getAbsolutePath();
            //照片日期比原图早1毫秒
            newImage.createTime = sourceDate - 1;

            ImageInfoUtils.loadMetadata(newImage, true);
            // The entry is registered with ImageManager before it is returned, so the share screen
            // receives an image the gallery already knows.
            ImageManager.getInstance().addOrUpdateImage(newImage);
        } catch (FileNotFoundException e) {
            newImage = null;
        } catch (IOException ex) {
            newImage = null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {

                }
            }
        }

        return newImage;
    }

    // 启动模板编辑
    public static void startTemplateEdit(Activity activity, long templateId, int categoryId, String imagePth, int from) {
        // This launch path also carries key_category_id, which parseIntent stores as
        // currentCategoryId so the pager opens on that category. The extra keys here have to match
        // those read in parseIntent.
        Intent intent = new Intent(activity, PhotoBeautyActivity.class);
        intent.putExtra("key_templateid", templateId);
        intent.putExtra("key_image_path", imagePth);
        intent.putExtra("key_from", from);

        intent.putExtra("key_category_id", categoryId);

        activity.startActivity(intent);
    }

    /**
     * Same as startTemplateEdit without a category, so parseIntent leaves currentCategoryId at its
     * default of 0.
     */
    public static void startEditWithImage(Activity activity, long templateId, String imagePath, int fromTemplate) {
        Intent intent = new Intent(activity, PhotoBeautyActivity.class);

        intent.putExtra("key_templateid", templateId);
        intent.putExtra("key_image_path", imagePath);
        intent.putExtra("key_from", fromTemplate);

        activity.startActivity(intent);
    }

    /**
     * 保存图片分享出去
     */
    private void saveAndShare() {
        // Shows a saving dialog, reports the save and each kind of edit used, then saves off the
        // main thread. On failure the dialog closes with a tip. On success the share screen opens
        // with the single saved image, fromSource and templateId, and this activity finishes.
        // isActivityAlive is checked before posting and again inside each posted runnable, because
        // the activity can be destroyed while saving.
        showLoading("正在保存...");

        //上报当前模版id
        if (templateId != -1) {
            ReportFacade.addParamValues(84217, String.valueOf(templateId));
        }

        //上报保存图片事件
        ReportFacade.addItem(85035);
        if (templateEdited){
            ReportFacade.addItem(85036);
        }
        if (filterApplied){
            ReportFacade.addItem(85037);
        }
        if (stickerApplied){
            ReportFacade.addItem(85038);
        }
        if (photoEdited){
            ReportFacade.addItem(85039);
        }
        if (photoRotated){
            ReportFacade.addItem(85040);
        }
        // Reported for a save with no edits at all: editMode is 0 and none of the five flags is
        // set.
        if (editMode == 0 && !photoRotated
                && !photoEdited && !filterApplied && !stickerApplied && !templateEdited) {
            ReportFacade.addItem(84211);
        }

        //上报模版来源
        if (templateId != -1) {
            // Only fromSource 40 adds the template-source report; other sources add nothing here.
            switch (fromSource) {
                case 40:
                    ReportFacade.addParamValues(85043, String.valueOf(templateId));
                    break;
            }
        }

        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                ImageInfo saveInfo = saveEditedBitmap();

                if (saveInfo == null) {
                    if (isActivityAlive()) {
                        runOnUiThread(() -> {
                            if (isActivityAlive()) {
                                dismissLoadingDialog();
                                ToastUtils.showBottomTip("保存失败", ToastUtils.TipType.TYPE_ORANGE);
                            }
                        });
                    }
                    return;
                }

                ArrayList<AbsImageInfo> images = new ArrayList<>(1);
                images.add(saveInfo);

                if (isActivityAlive()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityAlive()) {
                                dismissLoadingDialog();
                                PhotoShareAndProcessActivity.startShareWithParams(PhotoBeautyActivity.this,
                                        images, false, fromSource, 114, templateId);
                                finish();
                            }
                        }
                    });
                }
            }
        }, "savetempbitmap");
    }

    /**
     * Back finishes the screen. Save is refused until templateReady has been set by onReset. The
     * cancel area reverts to defaultTemplate with position -1, which shows the mask, and asks for
     * confirmation first when editMode is not 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                if (isActivityAlive()) {
                    finish();
                }
                break;
            case R.id.edit_save:
                if (!templateReady) {
                    ToastUtils.showBottomTip("模板未下载完成!", ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }

                saveAndShare();
                break;
            case R.id.cancel_select_layout:
                if (editMode == 0) {
                    downloadAndApplyTemplate(defaultTemplate, -1);
                } else {
                    // 这里提醒贴纸编辑，会否要删除所有贴纸
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(PhotoBeautyActivity.this, this.getClass());
                    builder.setTitleRes(R.string.please_confirm_change_template);
                    builder.setMessageRes(R.string.change_template_tips);
                    builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadAndApplyTemplate(defaultTemplate, -1);
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.createDialog(2).show();
                }
                break;
        }
    }

    /**
     * Forces hardware acceleration on the window and shows a loading dialog that stays up until
     * the panel calls onReset or a download callback closes it. A false return from parseIntent
     * means the activity has already redirected and finished, so no views are built. Face library
     * checks run on a worker thread after the views are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.fragment_photo_template_edit);

        // While the welcome guide is still due, the original intent is forwarded to
        // UserGuideActivity with its action, extras, data and type, and this screen finishes
        // before any content is prepared.
        if (VersionStateHelper.shouldShowWelcome()) {
            //处于向导页，退出到向导页
            Intent intent = new Intent(this, UserGuideActivity.class);
            Intent oldIntent = this.getIntent();
            intent.setAction(oldIntent.getAction());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_from", "photo_beauty_from_share");
            intent.putExtras(oldIntent);
            // Intent.setType clears any data, so when data exists both are set together with
            // setDataAndTypeAndNormalize to keep them.
            if (oldIntent.getData() == null) {
                intent.setTypeAndNormalize(oldIntent.getType());
            } else {
                intent.setDataAndTypeAndNormalize(oldIntent.getData(), oldIntent.getType());
            }
            startActivity(intent);
            finish();
            return;
        }

        showLoading("正在加载模板...");

        if (!parseIntent()) {
            return;
        }

        initViews();

        // 模板依赖的资源库
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                FaceChecker.checkFaceLibs();
                FaceChecker.initClusterLib();
            }
        }, "check faceDetect dep");
    }

    /**
     * Reuses this instance for a new launch. The new intent replaces the old one and is parsed
     * again, the template is resolved again, and applyTemplate with position -1 resets the panel,
     * the page highlight and the mask. If parsing returns false, the activity has already
     * finished.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        this.setIntent(intent);
        if (!parseIntent()) {
            return;
        }

        //初始化activity及模板数据
        initTemplate();

        applyTemplate(currentTemplate, -1);
    }

    /**
     * @return true 处理结束
     */
    private boolean parseIntent() {
        // Returns false only when parseSendOrEditIntent redirects and finishes. ACTION_SEND and
        // ACTION_EDIT take the shared-file path. Any other intent reads the explicit extras:
        // template id (default -1), path, source (default 0) and category (default 0). A null
        // intent leaves every field unchanged and returns true.
        Intent intent = this.getIntent();
        if (intent != null) {

            ReportFacade.addItem(85029);

            if (TextUtils.equals(Intent.ACTION_SEND, intent.getAction()) ||
                    TextUtils.equals(Intent.ACTION_EDIT, intent.getAction())) {
                return parseSendOrEditIntent();
            } else {
                templateId = intent.getLongExtra("key_templateid", -1);
                imagePath = intent.getStringExtra("key_image_path");
                fromSource = intent.getIntExtra("key_from", 0);

                currentCategoryId = intent.getIntExtra("key_category_id", 0);
                if (fromSource == 40){
                    ReportFacade.addItem(85028);
                }
            }
        }
        return true;
    }

    /**
     * 处理分发照片的intent
     *
     * @return true 表示处理完成，false表示退出activity
     */
    private boolean parseSendOrEditIntent() {
        // Reached only from parseIntent for the SEND or EDIT actions, so the string switch below
        // always has a non-null action. It starts ImageManager loading, takes the Uri from
        // EXTRA_STREAM for SEND or from the data for EDIT, and sets fromSource to 115 or 116.
        ReportFacade.addItem(85017);

        ImageManager.getInstance().startLoad();

        String imagePath = null;
        Uri imageUri = null;
        Intent intent = getIntent();
        if (intent != null) {
            switch (intent.getAction()) {
                case Intent.ACTION_SEND:
                    ReportFacade.addItem(85017);
                    fromSource = 115;
                    imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    break;
                case Intent.ACTION_EDIT:
                    ReportFacade.addItem(85005);
                    fromSource = 116;

                    imageUri = intent.getData();
                    break;
            }

            // An empty resolved path files a crash report, opens the main frame screen and returns
            // false. A file rejected by the gif check below does the same with a tip instead.
            imagePath = ShareUriResolver.getLocalPath(PhotoBeautyActivity.this, imageUri);

            if (TextUtils.isEmpty(imagePath)) {
                CrashReporter.report(new Thread(), new IllegalArgumentException("imageUri is null can not make video"),
                        null, null);
                startActivity(FrameActivityLauncher.buildFrameIntent(this, 0));
                finish();
                return false;
            }

            //暂不支持gif的美化
            if (ImageInfoUtils.getFileTypeFromName(imagePath) == 2) {
                ToastUtils.showTopTip(getString(R.string.not_support_gif_please_select_other_pic), ToastUtils.TipType.TYPE_ORANGE);
                startActivity(FrameActivityLauncher.buildFrameIntent(this, 0));
                finish();
                return false;
            }

            //模版id
            this.templateId = intent.getLongExtra("key_templateid", -1);

            this.imagePath = imagePath;


            return true;
        }
        return true;
    }

    /**
     * Tears the screen down. The panel is recycled, the lists detach their adapters, the adapters
     * are cleared and nulled, and the click listeners are dropped. currentTemplate and
     * defaultTemplate are nulled, the template listener is unregistered, and the shared
     * BuilderCache is released. Callbacks that arrive later, such as the filter result runnable,
     * skip their work through their null checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        exposedItems.clear();

        if (templatePanel != null) {
            templatePanel.recycle();
            templatePanel = null;
        }

        if (editToolRecyclerView != null) {
            editToolRecyclerView.setAdapter(null);
            editToolRecyclerView = null;
        }

        if (tabRecyclerView != null) {
            tabRecyclerView.setAdapter(null);
            tabRecyclerView = null;
        }

        if (filterRecyclerView != null) {
            filterRecyclerView.setAdapter(null);
            filterRecyclerView = null;
        }

        if (stickerRecyclerView != null) {
            stickerRecyclerView.setAdapter(null);
            stickerRecyclerView = null;
        }

        if (templateAdapter != null) {
            templateAdapter.clear();
            templateAdapter = null;
        }

        if (stickerAdapter != null) {
            stickerAdapter.clear();
            stickerAdapter = null;
        }

        if (filterAdapter != null) {
            filterAdapter.clear();
            filterAdapter = null;
        }

        if (editToolAdapter != null) {
            editToolAdapter.clear();
            editToolAdapter = null;
        }

        filterClickListener = null;
        toolTabListener = null;
        stickerClickListener = null;

        currentTemplate = null;
        defaultTemplate = null;

        TemplateManager.getInstance().removeListener(templateDataListener);

        BuilderCache.getInstance().release();

    }

    /**
     * Back is consumed and simply finishes the screen, with no prompt about unsaved edits. Other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (isActivityAlive()) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each of these three methods leaves exactly one of the filter list, sticker list and template
     * container visible.
     */
    private void showFilterPanel() {
        filterRecyclerView.setVisibility(View.VISIBLE);
        stickerRecyclerView.setVisibility(View.GONE);

        templateListContainer.setVisibility(View.GONE);
    }

    private void showStickerPanel() {
        stickerRecyclerView.setVisibility(View.VISIBLE);
        templateListContainer.setVisibility(View.GONE);

        filterRecyclerView.setVisibility(View.GONE);
    }

    private void showTemplatePanel() {
        templateListContainer.setVisibility(View.VISIBLE);
        stickerRecyclerView.setVisibility(View.GONE);

        filterRecyclerView.setVisibility(View.GONE);

    }

    /**
     * Runs the tapped filter type through the draw view held by BuilderCache, asynchronously. Only
     * a successful result, handled on the UI thread, sets filterApplied, moves the selection to
     * the tapped position and redraws the panel. A failure changes nothing, and log output is
     * ignored.
     */
    private ViewClickCallback filterClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, final int position) {
            Object item = filterAdapter.getItem(position);
            if (item == null || !(item instanceof Integer)) {
                return;
            }
            int filterType = (int) item;
            BuilderCache.getInstance().getDrawView().applyFilter(filterType, new AsyncBeautyProcessor.ProcessCallback() {
                @Override
                public void onResult(final Bitmap outBitmap, boolean success) {
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filterApplied = true;
                                if (filterAdapter != null) {
                                    filterAdapter.setSelectedPos(position);
                                }

                                if (templatePanel != null){
                                    templatePanel.invalidate();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onLog(String log) {
                }
            });
        }
    };

    /**
     * 移动RecyclerView的某个Item到最左侧
     *
     * @param targetPos
     */
    public void scrollToItem(RecyclerView recyclerView, int targetPos) {
        // Brings targetPos to the left edge of a LinearLayoutManager list; other layout managers
        // are ignored. If the item is already on screen, its child index is targetPos - first, and
        // the list scrolls by that child's left minus its left margin. For example, first 4 and
        // target 6 use child 2; at left 300 with margin 10 the list scrolls 290 px. An item off
        // screen is only brought into view by smoothScrollToPosition.
        if (recyclerView == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;

            //计算第一个可见view和最后一个可见view
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();

            if (targetPos >= first && targetPos <= last) {
                //目标可见，直接平滑滚动
                int offset = targetPos - first;
                View view = recyclerView.getChildAt(offset);
                int leftMargin = ((RecyclerView.LayoutParams) view.getLayoutParams()).leftMargin;
                recyclerView.smoothScrollBy(view.getLeft() - leftMargin, 0);
            } else {
                recyclerView.smoothScrollToPosition(targetPos);
            }

            if (recyclerView == tabRecyclerView && templateAdapter != null) {
                templateAdapter.setSelectedPos(targetPos);
            }
        }
    }

    /**
     * Drives template exposure reports. When scrolling stops, and on scroll updates while idle or
     * dragging but not while settling, each visible position is checked. Positions holding a
     * TemplateInfo with id -1 or an id already in exposedItems are skipped. All other positions go
     * to reportItemExposure, which applies the visibility rules and ignores anything that is not a
     * real template.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            scrollState = newState;
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //计算第一个可见view和最后一个可见view
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                // findFirst/LastVisibleItemPosition return -1 for an empty list, in which case the
                // loop is skipped.
                if (first != -1 && last != -1) {
                    // 遍历itemView,判断每一个itemView是否有效，是否可以输出曝光
                    for (int posIndex = first; posIndex <= last; posIndex++) {
                        View view = layoutManager.findViewByPosition(posIndex);
                        Object item = templateAdapter.getItem(posIndex);
                        long templateId = -1;
                        boolean hadDispay = false;
                        if (item != null && item instanceof TemplateInfo) {
                            TemplateInfo itemData = (TemplateInfo) item;
                            templateId = itemData.templateId;
                            hadDispay = exposedItems.getOrDefault(templateId, false);
                            if (templateId == -1 || hadDispay) {
                                //元素无效，或者已经上报曝光, 不再检查
                                continue;
                            }
                        }

                        reportItemExposure(recyclerView, view, posIndex);
                    }
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //计算第一个可见view和最后一个可见view
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                if (first != -1 && last != -1) {
                    // 遍历itemView,判断每一个itemView是否有效，是否可以输出曝光
                    for (int posIndex = first; posIndex <= last; posIndex++) {
                        View view = layoutManager.findViewByPosition(posIndex);
                        Object item = templateAdapter.getItem(posIndex);
                        long templateId = -1;
                        boolean hadDispay = false;

                        if (item != null && item instanceof TemplateInfo) {
                            TemplateInfo itemData = (TemplateInfo) item;
                            templateId = itemData.templateId;

                            hadDispay = exposedItems.getOrDefault(templateId, false);
                            if (templateId == -1 || hadDispay) {
                                //元素无效，或者已经上报曝光, 不再检查
                                continue;
                            }
                        }

                        reportItemExposure(recyclerView, view, posIndex);
                    }
                }
            }
        }
    };

    /**
     * Reports a template once when its view counts as fully in range: the view is visible and
     * shown, and its global visible rect is non-empty. An item whose left is under 70 dp while its
     * right is still inside the list counts as scrolled out on the left. An item reaching the list
     * width counts as out on the right unless its left is 0 or less. At 1000 px width with 70 dp
     * equal to 210 px, an item at 150..400 is skipped, while one at 220..470 is reported.
     */
    public void reportItemExposure(RecyclerView recyclerView, View view, int pos) {
        boolean visible = view != null && view.getVisibility() == View.VISIBLE && view.isShown() && view.getGlobalVisibleRect(visibleRect);
        if (!visible) {
            return;
        }

        //判断view还是否在recycleView范围内
        // 左边缘，右边缘最边距recycleView的边缘，小于边缘表示已经超出不可见
        int itemLeft = view.getLeft();
        int itemRight = view.getRight();
        final int leftEdge = GalleryActionUtils.dpToPxNoActivity(70.0F);
        int recycleViewWidth = recyclerView.getWidth();

        if (itemLeft < leftEdge && itemRight < recycleViewWidth) {
            // view的左边缘已经超出左边屏幕
            return;
        }

        if (itemRight >= recycleViewWidth && itemLeft > 0) {
            // view的右边缘已经超出右边屏幕
            return;
        }

        Object item = templateAdapter != null ? templateAdapter.getItem(pos) : null;
        long templateId = -1;
        boolean hadDispay = false;

        if (item != null && item instanceof TemplateInfo) {
            TemplateInfo itemData = (TemplateInfo) item;
            templateId = itemData.templateId;
            if (templateId == -1) {
                return;
            }
            hadDispay = exposedItems.getOrDefault(templateId, false);
            if (!hadDispay) {
                //曝光事件上报
                ReportFacade.addParamValues(85041, String.valueOf(templateId));
                // Recorded after the report so later scroll passes skip this id.
                exposedItems.put(templateId, true);
            }
        }
    }

    /**
     * Panel callback that shows a resource download failure tip, using the no-space message when
     * storage is short. It is posted to the UI thread so it works from any calling thread.
     */
    @Override
    public void onStart2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!StorageUtil.hasEnoughSpace(0)) {
                    ToastUtils.showBottomTipByRes(R.string.no_space_download_failed, ToastUtils.TipType.TYPE_ORANGE);
                } else {
                    ToastUtils.showBottomTipByRes(R.string.resource_dowload_fail_please_retry, ToastUtils.TipType.TYPE_ORANGE);
                }
            }
        });
    }

    /**
     * Panel callback that shows the 25-sticker limit tip on the UI thread.
     */
    @Override
    public void onFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showBottomTip(String.format("最多添加%s个贴纸", Integer.valueOf(25)),
                        ToastUtils.TipType.TYPE_ORANGE);
            }
        });
    }

    /**
     * 检测照片中的人像
     *
     * @param imagePath
     */
    public boolean checkPortraitPhoto(String imagePath, TemplateInfo templateInfo, int position,final boolean fromFrame,final boolean fromSel) {
        //直接检测模板图片
        final long startCheckTime = System.currentTimeMillis();
        // Runs face-count detection on imagePath through FaceChecker and returns its result, while
        // the listener steers what follows. onCancel shows a detecting dialog. onSuccess records
        // the elapsed time, adopts the checked photo and applies the template. onFailed shows
        // FaceChecker's beauty dialog. onStart reports that the portrait component is not ready.
        // onPause opens the picker for another photo. fromSel marks a check started from the
        // picker, so its outcome gets an extra report.
        return FaceChecker.checkFaceNum(this, imagePath, fromFrame, new StateListener() {
            @Override
            public void onPause() {
                //重新选择照片
                pickPortraitPhoto(templateInfo, position);
            }

            @Override
            public void onStart() {
                dismissLoadingDialog();

                long cost = System.currentTimeMillis() - startCheckTime;
                ReportFacade.addParamValues(85046, "" + cost);
                if (fromSel){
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
                dismissLoadingDialog();

                long cost = System.currentTimeMillis() - startCheckTime;
                ReportFacade.addParamValues(85046, "" + cost);
                if (fromSel){
                    ReportFacade.addParamValues(85048, "failed");
                }
                FaceChecker.showBeautyDialog(PhotoBeautyActivity.this, this);
            }

            @Override
            public void onSuccess() {
                dismissLoadingDialog();

                long cost = System.currentTimeMillis() - startCheckTime;
                PortraitSegmenter.setCheckCost(cost);
                ReportFacade.addParamValues(85046, "" + cost);
                if (fromSel){
                    ReportFacade.addParamValues(85048, "success");
                }

                // The checked photo replaces the edit image only after detection succeeds, so a
                // failed or abandoned pick leaves the current photo in place.
                PhotoBeautyActivity.this.imagePath = imagePath;

                //检测模板编辑图片与当前图片是否匹配
                if (!TextUtils.equals(PhotoBeautyActivity.this.imagePath, BuilderCache.getInstance().getImagePath())) {
                    //需要重新赋值编辑图片
                    BuilderCache.getInstance().setImagePath(PhotoBeautyActivity.this.imagePath);
                }

                applyTemplate(templateInfo, position);
            }
        });
    }

    /**
     * 选择一张人像照片
     */
    private void pickPortraitPhoto(TemplateInfo templateInfo, int position) {
        // Opens a picker limited to one photo. The first confirmed image goes back into
        // checkPortraitPhoto with fromSel true, so it becomes the edit image only if it passes
        // detection. A null or empty selection does nothing.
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
                .startCloudSelect(this, new SelectListener() {
                    @Override
                    public void onStart(Context context) {
                        super.onStart(context);
                        ToastUtils.showBottomTipByRes(R.string.only_can_send_to_doge, ToastUtils.TipType.TYPE_ORANGE);
                    }

                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> selectlistInfo) {
                        if (selectlistInfo == null || selectlistInfo.isEmpty()) {
                            return;
                        }

                        ReportFacade.addParamValues(84587, String.valueOf(templateInfo.templateId));
                        AbsImageInfo select = (ImageInfo) selectlistInfo.get(0);
                        if (select != null) {
                            //检测人像
                            checkPortraitPhoto(select.path, templateInfo, position,false,true);
                        }
                    }
                });
    }

    private ViewGroup cancelSelectLayout;

    /**
     * Stores the panel's edit index as editMode. Any nonzero value makes template changes ask for
     * confirmation.
     */
    @Override
    public void onIndexChanged(int pos) {
        editMode = pos;
    }

    /**
     * Panel reset callback: saving is allowed from now on, editMode returns to 0, and the loading
     * dialog from onCreate or a download is closed.
     */
    @Override
    public void onReset() {
        templateReady = true;
        editMode = 0;
        dismissLoadingDialog();
    }

    /**
     * Stores the reported mode. Only mode 1 with a SelectableItem outside border index 1 goes
     * further: it opens the sticker list and highlights the sticker tab when that tab exists. It
     * then scrolls the sticker matching the item's template data to the left edge, doing nothing
     * if that sticker is not in the list.
     */
    @Override
    public void onItemUpdated(DrawItem item, int editMode) {
        this.editMode = editMode;

        if (editMode != 1) {
            return;
        }

        if (item instanceof SelectableItem) {
            SelectableItem selectableItem = (SelectableItem) item;

            if (selectableItem.getBorderIndex() == 1) {
                //框内的普通模版图片
                return;
            }

            showStickerPanel();

            if (editToolAdapter != null) {
                int selPos = editToolAdapter.findTabIndex(R.string.photo_beauty_tab_sticker);
                if (selPos != -1) {
                    editToolAdapter.setSelectedIndex(selPos);
                }
            }

            if (stickerAdapter != null && stickerRecyclerView != null) {
                int index = stickerAdapter.indexOfItem(selectableItem.getTemplateData());
                if (index != -1) {
                    scrollToItem(stickerRecyclerView, index);
                }
            }
        }
    }

    /**
     * Request code 1 (draw screen) and 2 (rotate screen) act only on RESULT_OK. Each sets its
     * report flag and then calls onAddItemClick on the panel. Other request codes and cancelled
     * results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 1:
                if(resultCode == RESULT_OK){
                    photoEdited = true;
                    templatePanel.onAddItemClick();}
                    break;
            case 2:
                if(resultCode == RESULT_OK){
                    photoRotated=true;
                    templatePanel.onAddItemClick();
                }
        }
    }
}
