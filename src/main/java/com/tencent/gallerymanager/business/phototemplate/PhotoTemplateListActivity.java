/*
 * Lists the available templates from TemplateCache and turns a tap into a chain: TemplateFileCache
 * downloads the files, TemplateDownloadCallback posts a DownloadResultTask back here, and that
 * task calls selectPhotoForTemplate. The chosen photo then opens PhotoBeautyActivity directly, or
 * after portrait detection when the template type is 1. The list reloads on TemplateEvent types
 * 100, 200 and 300 from EventBus, which is registered in onCreate and unregistered in onDestroy.
 * While the list is idle or dragged, each visible row that passes a size check is reported once
 * per template id.
 */
package com.tencent.gallerymanager.business.phototemplate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.phototemplate.adapter.TemplateListAdapter;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.business.phototemplate.touch.TemplateEvent;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateCache;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateConfigParser;
import com.tencent.gallerymanager.business.phototemplate.cache.StickerCache;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateFileCache;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplatePagingState;
import com.tencent.gallerymanager.business.phototemplate.cache.StickerParseResult;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.portrait.PortraitDetectHelper;
import com.tencent.gallerymanager.portrait.PortraitSegmenter;
import com.tencent.gallerymanager.drawman.stack.StateListener;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.photobeauty.ui.PhotoBeautyActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 模板列表界面
 */
public class PhotoTemplateListActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    static final String TAG = PhotoTemplateListActivity.class.getSimpleName();

    private RecyclerView templateListView;

    private TemplateListAdapter templateAdapter;

    /**
     * Whether the first-item guide was tapped. It is loaded from preferences in onCreate before
     * initViews passes it to the adapter.
     */
    private boolean firstGuideClicked = false;
    /**
     * A scratch rectangle that reportExposure reuses for every row instead of allocating a new one
     * per check.
     */
    private Rect visibleRect = new Rect();

    /**
     * The entry source from the intent, 113 when the extra is missing.
     */
    private int fromSource;

    private String comeFrom = null;

    /**
     * Template ids already reported as exposed, so each id is reported at most once until
     * onDestroy clears the map.
     */
    private ArrayMap<Long, Boolean> exposedTemplates = new ArrayMap<>();

    /**
     * Runs portrait detection on the chosen image and reacts through the listener. On success it
     * opens the editor with the template. onStart and onFailed close the dialog and report the
     * elapsed time. onPause reopens photo selection. fromCamera only decides whether an outcome
     * value is also added under 85048. The return value is whatever
     * PortraitDetectHelper.startDetect returns.
     */
    private boolean detectFaceAndStart(final String imagePath, final TemplateInfo template, boolean showLoading, boolean fromCamera) {
        final long start = System.currentTimeMillis();
        return PortraitDetectHelper.startDetect(this, imagePath, showLoading, new StateListener() {
            @Override
            public void onPause() {
                // Passing true means the next detection run adds the 85048 outcome values, because
                // selectPhotoForTemplate forwards this flag as fromCamera.
                selectPhotoForTemplate(template, true);
            }

            @Override
            public void onStart() {
                dismissLoadingDialog();
                // Elapsed milliseconds since detectFaceAndStart was called. E.g. a start at 1000
                // and a callback at 1350 gives 350.
                long cost = System.currentTimeMillis() - start;
                ReportFacade.addParamValues(85046, cost + "");
                if (fromCamera) {
                    ReportFacade.addParamValues(85048, "noInit");
                }
                ToastUtil.show("人像解析组件还未准备好，请稍后重试!", ToastUtil.TipType.TYPE_ORANGE);
            }

            @Override
            public void onCancel() {
                // Only shows the loading dialog. Of the callbacks here, onStart, onFailed and
                // onSuccess dismiss it.
                showLoading("人像检测中");
            }

            @Override
            public void onFailed() {
                dismissLoadingDialog();
                long cost = System.currentTimeMillis() - start;
                ReportFacade.addParamValues(85046, cost + "");
                if (fromCamera) {
                    ReportFacade.addParamValues(85048, "failed");
                }
                PortraitDetectHelper.handleDetectFailed(PhotoTemplateListActivity.this, this);
            }

            @Override
            public void onSuccess() {
                dismissLoadingDialog();
                long cost = System.currentTimeMillis() - start;
                // Only the success path records the cost with PortraitSegmenter as well.
                PortraitSegmenter.setCheckCost(cost);
                ReportFacade.addParamValues(85046, cost + "");
                if (fromCamera) {
                    ReportFacade.addParamValues(85048, "success");
                }
                PhotoBeautyActivity.startEditWithImage(PhotoTemplateListActivity.this, template.templateId, imagePath, 112);
            }
        });
    }

    /**
     * Reads how the screen was entered and reports it. A first-visit item is reported once,
     * guarded by a stored timestamp, and an entry item every time. Then at most one source item
     * follows, with the comefrom values checked before fromSource.
     */
    private void readEntryArgsAndReport() {
        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getIntExtra("key_from_source", 113);
            comeFrom = intent.getStringExtra("comefrom");
        }

        // 0 means no entry time is stored yet. Storing the current time right after means 84194 is
        // sent only until a time exists.
        if (PrefStore.getInstance().getLong("photo_template_first_enter_time", 0L) == 0L) {
            ReportFacade.addItem(84194);
            PrefStore.getInstance().putLong("photo_template_first_enter_time", System.currentTimeMillis());
        }
        ReportFacade.addItem(84193);
        if (TextUtils.equals(comeFrom, "10001")) {
            ReportFacade.addItem(84195);
        } else if (TextUtils.equals(comeFrom, "40002")) {
            ReportFacade.addItem(85005);
        } else if (TextUtils.equals(comeFrom, "40003")) {
            ReportFacade.addItem(85017);
        } else if (TextUtils.equals(comeFrom, "30004")) {
            ReportFacade.addItem(84988);
        } else if (fromSource == 113) {
            ReportFacade.addItem(84197);
        }
    }

    private void initViews() {
        ImageView titleBarBack = findViewById(R.id.title_bar_back);
        titleBarBack.setOnClickListener(this);

        (findViewById(R.id.photo_template_title)).setOnLongClickListener(view -> {
            // Long-pressing the title shows a green toast with template counts (type 0, available,
            // configured page) and sticker counts (cached, parsed config). A missing config counts
            // as 0, and any error is swallowed.
            try {
                int templatesSize = TemplateCache.getInstance().getTemplatesByType(0).size();
                int availableSize = TemplateCache.getInstance().getAvailableTemplates().size();
                TemplatePagingState state = (TemplatePagingState) ConfigFileAccessor.getTemplateConfig();
                int pageNum = state != null ? state.getPage() : 0;

                int stickerSize = StickerCache.getInstance().getStickers().size();
                StickerParseResult parseResult = (StickerParseResult) ConfigFileAccessor.getStickerConfig();
                int serverStickerCount = parseResult != null ? parseResult.getCount() : 0;

                ToastUtil.show("当前模版/贴纸数量："
                        + "(" + templatesSize + "/" + availableSize + "/" + pageNum + ")"
                        + "(" + stickerSize + "/" + serverStickerCount + ")", ToastUtil.TipType.TYPE_GREEN);
            } catch (Throwable throwable) {
                String tag = TemplateConfigParser.TAG;
            }
            // false leaves the long click unconsumed.
            return false;
        });

        templateListView = findViewById(R.id.template_list_view);

        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(this,
                NCLinearLayoutManager.VERTICAL, false);
        templateListView.setLayoutManager(layoutManager);
        // This listener drives exposure reporting as rows scroll into view.
        templateListView.addOnScrollListener(scrollListener);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(new ColorDrawable(getResources().getColor(R.color.recycle_divider_item_color)));
        templateListView.addItemDecoration(decoration);

        // The adapter must exist before refreshTemplates, which does nothing while templateAdapter
        // is null. Items and guide state are set before the adapter is attached.
        templateAdapter = new TemplateListAdapter(this, itemClickListener);
        refreshTemplates();
        templateAdapter.setFirstItemSelected(firstGuideClicked);
        templateListView.setAdapter(templateAdapter);
    }

    /**
     * Rejects a template without a positive width and height before anything else, so no loading
     * dialog is left open. Otherwise it marks the guide as tapped, shows the loading dialog and
     * starts the group download, whose result task dismisses the dialog.
     */
    private void downloadTemplate(TemplateInfo template) {
        long templateId = template.templateId;
        if (template.width <= 0 || template.height <= 0) {
            ToastUtil.show("模板尺寸信息错误！", ToastUtil.TipType.TYPE_ORANGE);
            return;
        }

        markFirstGuideClicked();

        showLoading(getResources().getString(R.string.resource_downloading));
        TemplateFileCache.getInstance().downloadGroup(this, template,
                new TemplateDownloadCallback(this, template));

        // Reported when the download starts, not when it finishes.
        ReportFacade.addParamValues(84216, String.valueOf(templateId));
    }

    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int pos) {

            // A position with no item is ignored.
            TemplateInfo template = templateAdapter.getItemAt(pos);
            if (template == null) {
                return;
            }

            switch (view.getId()) {
                // The preview image and the make-same button both start the download.
                case R.id.template_preview_image:
                case R.id.template_make_same_btn:
                    downloadTemplate(template);
                    break;
                default:
                    break;
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // The last state seen by onScrollStateChanged, starting as idle.
        private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            String stateMsg = "new state = " + newState;
            scrollState = newState;
        }

        @Override
        public void onScrolled(@NonNull final RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only idle or dragging counts, so rows passing during a fling (settling) are not
            // reported.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPosition = layoutManager.findFirstVisibleItemPosition();//区间左端
                int lastPosition = layoutManager.findLastVisibleItemPosition();//区间右端

                // NO_POSITION at either end means no rows are laid out.
                if (firstPosition == RecyclerView.NO_POSITION || lastPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                for (int i = firstPosition; i <= lastPosition; i++) {
                    // findViewByPosition can return null, and reportExposure ignores null views.
                    View view = layoutManager.findViewByPosition(i);
                    reportExposure(recyclerView, view, i);
                }
            }
        }
    };

    /**
     * Does nothing for a null activity. It always sets the source extra, so the default in
     * readEntryArgsAndReport is not used on this path.
     */
    public static void start(@Nullable Activity activity, int fromSource) {
        if (activity != null) {
            Intent intent = new Intent(activity, PhotoTemplateListActivity.class);
            intent.putExtra("key_from_source", fromSource);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_template_list);

        // Must be read before initViews, which hands it to the adapter.
        firstGuideClicked = PrefStore.getInstance().getBoolean("photo_template_first_guide_click", false);

        readEntryArgsAndReport();

        initViews();

        // The isRegistered check avoids a second register call, which EventBus rejects for an
        // already registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Nulling the adapter turns later refreshTemplates calls into no-ops.
        if (templateAdapter != null) {
            templateAdapter.clear();
            templateAdapter = null;
        }

        exposedTemplates.clear();
    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TemplateEvent event) {
        if (event != null) {
            switch (event.eventType) {
                case 100:
                case 200:
                case 300:
                    refreshTemplates();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reports a row only when it is shown and has a visible global rect. Rows whose top has
     * scrolled out by more than the info area are skipped, and so are rows whose bottom hangs
     * below the list by at least the make-same area.
     */
    public void reportExposure(RecyclerView recyclerView, View view, int pos) {
        if (view != null
                && view.getVisibility() == View.VISIBLE && view.isShown()
                && view.getGlobalVisibleRect(visibleRect)) {

            int top = view.getTop();
            int bottom = view.getBottom();
            int recycleViewHeight = recyclerView.getHeight();
            String contentMsg = "top = " + top + ",bottom = " + bottom + ",recycleViewHeight = " + recycleViewHeight;

            // E.g. with infoHeight 150, a row at top -200 with its bottom inside the list is
            // skipped. With list height 1000 and makeSameLayoutHeight 120, a row with top 900 and
            // bottom 1150 is skipped because 1150 >= 1120.
            int infoHeight = getResources().getDimensionPixelSize(R.dimen.photo_template_info_height);
            int makeSameLayoutHeight = getResources().getDimensionPixelSize(R.dimen.photo_template_make_same_layout_height);
            //顶部滑出超过信息区高度，不算曝光
            if (top < 0 && Math.abs(top) > infoHeight && bottom < recycleViewHeight) {
                return;
            }
            //底部超出列表超过同款按钮区高度，不算曝光
            if (bottom >= recycleViewHeight + makeSameLayoutHeight && top > 0) {
                return;
            }

            String posMsg = "exposure item pos =" + pos;

            TemplateInfo info = templateAdapter.getItemAt(pos);
            if (info != null) {
                String descMsg = "exposure item desc info =" + info.description;

                long id = info.templateId;
                // A missing id defaults to false, so the first sighting reports 84207 and marks
                // the id.
                Boolean exposed = exposedTemplates.getOrDefault(id, false);
                if (!exposed) {
                    ReportFacade.addParamValues(84207, String.valueOf(id));
                    exposedTemplates.put(id, true);
                }
            }

        }
    }

    /**
     * Opens a single-photo picker with videos, GIFs, cloud, privacy, screenshots, camera and
     * editing turned off. showDetectLoading is forwarded to detectFaceAndStart as its fromCamera
     * flag.
     */
    public void selectPhotoForTemplate(TemplateInfo template, boolean showDetectLoading) {

        SelectPhotoManager.getInstance()
                .setFrom(112)
                .setShowVideo(false)
                .setHideCloud(true)
                .setShowGif(false)
                .setShowPrivacy(false)
                .setShowScreenshot(false)
                .setMaxSelect(1)
                .setShowCamera(false)
                .setSingleMode(true)
                .setShowEdit(false)
                .setConfirmText(getResources().getString(R.string.confirm))
                .setTitle(getResources().getString(R.string.please_select_one_photo))
                .start(this, new SelectListener() {

                    @Override
                    public void onStart(Context context) {
                        super.onStart(context);
                        ToastUtil.show(R.string.only_can_send_to_doge, ToastUtil.TipType.TYPE_ORANGE);
                    }

                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> list) {
                        // A null or empty selection does nothing. Otherwise only the first item is
                        // used, cast to ImageInfo.
                        if (list != null && !list.isEmpty()) {
                            ReportFacade.addParamValues(84587, String.valueOf(template.templateId));
                            ImageInfo image = (ImageInfo) list.get(0);
                            if (image != null) {
                                // Type 1 templates go through portrait detection first, which runs
                                // without its own loading dialog.
                                if (template.templateType == 1) {
                                    detectFaceAndStart(image.path, template, false, showDetectLoading);
                                } else {
                                    PhotoBeautyActivity.startEditWithImage(PhotoTemplateListActivity.this, template.templateId,
                                            image.path, 112);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The body runs once: it sets the flag, tells the adapter and persists the flag, so onCreate
     * reads it as already tapped next time.
     */
    public void markFirstGuideClicked() {
        if (!firstGuideClicked) {
            firstGuideClicked = true;
            templateAdapter.setFirstItemSelected(true);
            PrefStore.getInstance().putBoolean("photo_template_first_guide_click", true);
        }
    }

    /**
     * Does nothing while templateAdapter is null, that is before initViews creates it or after
     * onDestroy clears it.
     */
    public void refreshTemplates() {
        if (templateAdapter != null) {
            templateAdapter.setItems(TemplateCache.getInstance().getAvailableTemplates());

        }
    }
}
