/*
 * Shows one story's photos and videos in a sectioned grid and lets the user select them for
 * backup, removal, sharing, moment videos, locking or batch saving. onCreate reads the story id
 * and month from the intent and loads the record from StoryDbManager. It then builds the views and
 * hands the story's images to StoryAdapter as an "init" payload. The int currentMode is mapped to
 * an adapter ActionType in setEditMode; it decides which bars are visible and which SectionHandler
 * draws each row's check state. Clicks, long clicks, the back key and EventBus events all go
 * through setEditMode, and most finished or cancelled actions return to mode 5.
 */
package com.tencent.gallerymanager.ui.main.story;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.event.ImageListEvent;
import com.tencent.gallerymanager.event.RefreshEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageChangePayload;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageKindUtils;
import com.tencent.gallerymanager.model.ListItem;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.statistics.report.StatReporter;
import com.tencent.gallerymanager.ui.adapter.ActionType;
import com.tencent.gallerymanager.ui.adapter.ItemListeners;
import com.tencent.gallerymanager.ui.adapter.StoryAdapter;
import com.tencent.gallerymanager.ui.adapter.section.SectionHandler;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.components.twowayview.SpacingItemDecoration;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayView;
import com.tencent.gallerymanager.ui.listener.DataChangeListener;
import com.tencent.gallerymanager.ui.listener.OnItemClickListener;
import com.tencent.gallerymanager.ui.main.SelectActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginDialog;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.classification.ClassifyStat;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.moment.stat.MomentStat;
import com.tencent.gallerymanager.ui.main.photo.PhotoDeleteHelper;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.story.object.StoryItem;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.CloudButton;
import com.tencent.gallerymanager.ui.viewholder.PhotoViewHolder2;
import com.tencent.gallerymanager.ui.viewholder.SectionViewHolder;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.DpUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.wscl.common.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 智能相册详情界面
 */

public class StoryDetailActivity extends BaseActivity
        implements View.OnClickListener, ItemListeners.ItemClickListener, OnItemClickListener, DataChangeListener {

    private static final String TAG = "StoryDetailActivity";
    /**
     * Set to this activity at the start of onCreate; the section handlers read their strings
     * through it.
     */
    private Context context;
    private View rootView;
    private View topBarShadowView;
    private TwoWayView photoListView;
    private View floatLayout;
    private TextView summaryText;
    private View floatVideoView;
    private View floatShareView;

    /**
     * Shared with the adapter and attached to the list as its scroll preloader, ten items ahead,
     * in initViews.
     */
    private GlideImageLoader<StoryItem> glidePreloader;

    private TextView topBarTitle;
    private View topBarView;
    private View backView;

    //批量编辑模式
    private TextView editorTitle;
    private View editorTopBarView;
    /**
     * Every branch of setEditMode hides this view, so editorRightCopyText is the select-all toggle
     * the user sees; updateSelectionState gives both the same label.
     */
    private TextView editorRightText;//全选
    private TextView editorRightCopyText;//全选

    private View moreView;
    private CloudButton cloudButton;

    private Button choiceButton;
    private StoryAdapter adapter;
    private BottomEditorBar bottomEditorBar;
    private View closeEditorView;
    private TextView bottomWideText;
    private View bottomWideLayout;
    private View uploadView;


    /**
     * Built on the first showMenu call and reused after that; the menu cases in onClick dismiss
     * it.
     */
    private PopupWindow menuPopup;
    /**
     * Whether floatLayout is faded in. The scroll listener flips it, so a fade starts only when
     * the scroll direction changes, not on every scroll callback.
     */
    protected boolean toolbarShown = true;
    protected ObjectAnimator fadeInAnimator;
    protected ObjectAnimator fadeOutAnimator;
    /**
     * Starts at 5, browse mode. The comment above setEditMode maps each value to its ActionType.
     */
    private int currentMode = 5;
    /**
     * Read in readIntent and read again by loadStory(true). If it is null, onCreate finishes
     * before any view is set up, so the later methods assume it is non-null.
     */
    private StoryDbItem story;
    /**
     * -1 when the intent has no "extra_story_id". It is also matched against RefreshEvent ids.
     */
    private int storyId;
    /**
     * Null when the activity is launched through startFromOutside, which puts no month extra.
     */
    private String storyMonth;
    private int spacing;
    /**
     * True only when "extra_come_outter" was set, as startFromOutside does.
     */
    private boolean fromOutside;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_classify_detail);
        readIntent();
        // A bad id or month, or a failure swallowed in readIntent, leaves story null. The user
        // then gets a toast and the activity finishes before the views are built and before
        // EventBus registration.
        if (story == null) {
            ToastUtils.showToast("故事不存在", ToastUtils.TipType.TYPE_ORANGE);
            finish();
            return;
        }
        initViews();
        // Registration happens only after the adapter exists, so the event handlers can call the
        // adapter. onDestroy unregisters.
        EventBus.getDefault().register(this);
        StatReporter.report(83275);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any Throwable from reading extras or from the database lookup is swallowed. That leaves
     * story null, and onCreate turns a null story into finish().
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            try {
                storyId = intent.getIntExtra("extra_story_id", -1);
                storyMonth = intent.getStringExtra("extra_story_month");
                // The lookup is keyed by both month and id. A launch from startFromOutside passes
                // a null month here.
                story = StoryDbManager.getInstance().getStory(storyMonth, storyId);
                fromOutside = intent.getBooleanExtra("extra_come_outter", false);
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * Finds and wires the views, configures the grid, installs one SectionHandler per ActionType,
     * attaches scroll and recycle listeners, creates the fade animators, and finally fills the
     * adapter through loadStory(false).
     */
    private void initViews() {
        // An empty story title leaves both the adapter header title and the top bar title blank.
        String title = "";
        if (story != null && !TextUtils.isEmpty(story.title)) {
            title = story.title;
        }
        spacing = ThumbLayoutConfig.getInstance(this).getSpacing();
        rootView = findViewById(R.id.rl_root);
        topBarView = findViewById(R.id.include_top_bar);
        editorTopBarView = findViewById(R.id.include_editor_top_bar);
        topBarShadowView = findViewById(R.id.iv_top_bar_shadow);
        topBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        editorTitle = (TextView) findViewById(R.id.tv_editor_title);
        editorRightText = (TextView) findViewById(R.id.tv_editor_right);
        editorRightCopyText = (TextView) findViewById(R.id.tv_editor_right_copy);//常驻
        uploadView = findViewById(R.id.iv_title_upload);
        backView = findViewById(R.id.iv_back);


        bottomEditorBar = (BottomEditorBar) findViewById(R.id.bottom_editor_bar);
        closeEditorView = findViewById(R.id.iv_close_editor);
        bottomWideText = (TextView) findViewById(R.id.tv_bottom_wide);
        bottomWideText.setOnClickListener(this);
        bottomWideLayout = findViewById(R.id.ly_bottom_wide);

        moreView = findViewById(R.id.iv_more);
        cloudButton = (CloudButton) findViewById(R.id.btn_top_cloud);
        // The overflow button starts hidden, and so does the upload button below. showMenu and
        // mode 3 are reached only through those buttons or tv_backup.
        moreView.setVisibility(View.GONE);

        summaryText = (TextView)findViewById(R.id.top_summary_tv);
        floatLayout = findViewById(R.id.float_ly);
        floatLayout.setOnClickListener(this);
        floatVideoView = findViewById(R.id.float_video_tv);
        floatVideoView.setOnClickListener(this);
        floatShareView = findViewById(R.id.float_share_tv);
        floatShareView.setOnClickListener(this);
        photoListView = (TwoWayView) findViewById(R.id.two_way_view);
        choiceButton = (Button) findViewById(R.id.choice_btn);

        backView.setOnClickListener(this);
        editorRightText.setOnClickListener(this);
        editorRightCopyText.setOnClickListener(this);
        bottomEditorBar.setOnClickListener(this);
        closeEditorView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        cloudButton.setOnClickListener(this);
        cloudButton.setNeedHide(true);
        uploadView.setOnClickListener(this);
        uploadView.setVisibility(View.GONE);
        choiceButton.setOnClickListener(this);

        photoListView = (TwoWayView) findViewById(R.id.two_way_view);
        // The same spacing, from ThumbLayoutConfig, is used both horizontally and vertically
        // between thumbnails.
        photoListView.addItemDecoration(new SpacingItemDecoration(spacing, spacing));
        photoListView.setHasFixedSize(true);
        photoListView.setLongClickable(true);
        photoListView.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);

        glidePreloader = new GlideImageLoader<>(this);
        glidePreloader.setPreloadSize(10);
        // The adapter is given the story id and the shared image loader. Every later list
        // operation goes through it.
        adapter = new StoryAdapter(this, glidePreloader, storyId);
        // Every selection change from the adapter reaches updateSelectionState, which refreshes
        // the counter title, the select-all label and the bottom bars.
        adapter.setItemCheckListener(new ItemListeners.ItemCheckListener() {
            @Override
            public void onCheckChanged(boolean bChecked, int selectedCount) {
                updateSelectionState(bChecked, selectedCount);
            }
        });

        // 列表项类型：1 为图片，0 为分组头
        adapter.setSectionHandler(ActionType.NONE, new SectionHandler() {
            // NONE is browse mode. Any picture row with image info counts as selectable, and a
            // section header or null item never does.
            @Override
            public boolean isSelected(ListItem item, ActionType actionType) {
                if (null == adapter) {
                    return false;
                }
                boolean ret = false;
                if (item == null) {
                    return ret;
                }
                if (item.type == 1 && item.imageInfo != null) {
                    ret = true;
                }
                return ret;
            }

            @Override
            public void bind(ListItem item, ActionType actionType, RecyclerView.ViewHolder viewHolder) {
                // In browse mode a picture row shows no status text. A header takes the backup
                // label when the action is NONE and a choose-all or choose-none label otherwise.
                if (item.type == 1) {
                    ((PhotoViewHolder2) viewHolder).setStatus(false, "");
                }
                if (item.type == 0) {
                    // The header is marked while its count for this action differs from its total.
                    // Example: total 8 with 8 counted gives false, and 5 counted gives true.
                    boolean checked = item.section.countOf(actionType) != item.section.total;
                    String statusText;
                    switch (actionType) {
                        case NONE:
                            statusText = context.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            // A section counts as fully chosen when the counted rows plus
                            // section.extra reach total. Example: total 10, countOf 7 and extra 3
                            // give 10, so the label switches to choose-none.
                            boolean isAllSelected = (item.section.countOf(actionType) + item.section.extra == item.section.total);
                            statusText = isAllSelected ? context.getString(R.string.str_section_choose_none) : context.getString(R.string.str_section_choose_all);
                            break;
                    }

                    SectionViewHolder holder = (SectionViewHolder) viewHolder;
                    holder.setStatus(checked, statusText);
                }
            }
        });

        // UPLOAD is backup mode. Only pictures whose uploadState is NOT_UPLOAD can be selected.
        // Failed, queued, paused and uploaded items are all left out.
        adapter.setSectionHandler(ActionType.UPLOAD, new SectionHandler() {
            @Override
            public boolean isSelected(ListItem item, ActionType actionType) {
                if (null == adapter) {
                    return false;
                }
                boolean ret = false;
                if (item == null || item.type != 1 || item.imageInfo == null) {
                    return ret;
                }
                AbsImageInfo imageInfo = item.imageInfo;
                // Only the exact NOT_UPLOAD value passes; UPLOAD_FAIL is a different state and
                // returns false.
                if (imageInfo.uploadState == UploadState.NOT_UPLOAD.getValue())
                    ret = true;
                return ret;
            }

            @Override
            public void bind(ListItem item, ActionType actionType, RecyclerView.ViewHolder viewHolder) {
                if (item != null && item.type == 1) {
                    boolean isSelected = isSelected(item, actionType);
                    String statusText = "";
                    // Picks the status caption. Not-uploaded and failed items get none, waiting,
                    // uploading and paused items get the in-queue text, and uploaded items get the
                    // backed-up text; any other state stays empty.
                    if (item.imageInfo.uploadState == UploadState.NOT_UPLOAD.getValue() || item.imageInfo.uploadState == UploadState.UPLOAD_FAIL.getValue()) {
                        statusText = "";
                    } else if (item.imageInfo.uploadState == UploadState.WAITING.getValue() || item.imageInfo.uploadState == UploadState.UPLOADING.getValue() || item.imageInfo.uploadState == UploadState.UPLOAD_PAUSE.getValue()) {
                        statusText = getString(R.string.in_backup_queue);
                    } else if (item.imageInfo.uploadState == UploadState.UPLOADED.getValue()) {
                        statusText = getString(R.string.had_backup);
                    }
                    ((PhotoViewHolder2) viewHolder).setStatus(!isSelected, statusText);
                }
                if (item != null && item.type == 0) {
                    boolean checked = item.section.countOf(actionType) != item.section.total;
                    String statusText;
                    switch (actionType) {
                        case NONE:
                            statusText = context.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            boolean isAllSelected = (item.section.countOf(actionType) + item.section.extra == item.section.total);
                            statusText = isAllSelected ? context.getString(R.string.str_section_choose_none) : context.getString(R.string.str_section_choose_all);
                            break;
                    }
                    // The instanceof guard keeps a non-section holder from being cast when a type
                    // 0 row is bound.
                    if (viewHolder instanceof SectionViewHolder) {
                        SectionViewHolder holder = (SectionViewHolder) viewHolder;
                        holder.setStatus(checked, statusText);
                    }
                }
            }
        });

        // UPLOAD_ALL differs from UPLOAD: every picture row can be selected whatever its upload
        // state, and no status caption is shown.
        adapter.setSectionHandler(ActionType.UPLOAD_ALL, new SectionHandler() {
            @Override
            public boolean isSelected(ListItem item, ActionType actionType) {
                if (null == adapter)
                    return false;
                boolean ret = false;
                if (item == null) {
                    return ret;
                }
                if (item.type == 1) {
                    ret = true;
                }
                return ret;
            }

            @Override
            public void bind(ListItem item, ActionType actionType, RecyclerView.ViewHolder viewHolder) {
                // Unlike the REMOVE, SHARE and MOMENT_PLAYER handlers, this bind skips null items
                // instead of reading their type.
                if (item != null) {
                    if (item.type == 1) {
                        boolean isSelected = isSelected(item, actionType);
                        ((PhotoViewHolder2) viewHolder).setStatus(!isSelected, "");
                    }
                    if (item.type == 0) {
                        boolean checked = item.section.countOf(actionType) != item.section.total;
                        String statusText;
                        switch (actionType) {
                            case NONE:
                                statusText = context.getString(R.string.str_section_backup_text);
                                break;
                            default:
                                boolean isAllSelected = (item.section.countOf(actionType) + item.section.extra == item.section.total);
                                statusText = isAllSelected ? context.getString(R.string.str_section_choose_none) : context.getString(R.string.str_section_choose_all);
                                break;
                        }
                        if (viewHolder instanceof SectionViewHolder) {
                            SectionViewHolder holder = (SectionViewHolder) viewHolder;
                            holder.setStatus(checked, statusText);
                        }
                    }
                }
            }
        });

        // REMOVE uses the same selection rule as UPLOAD_ALL. A change to that rule has to be
        // repeated in each handler that copies it.
        adapter.setSectionHandler(ActionType.REMOVE, new SectionHandler() {
            @Override
            public boolean isSelected(ListItem item, ActionType actionType) {
                if (null == adapter) {
                    return false;
                }
                boolean ret = false;
                if (item == null) {
                    return ret;
                }
                if (item.type == 1) {
                    ret = true;
                }
                return ret;
            }

            @Override
            public void bind(ListItem item, ActionType actionType, RecyclerView.ViewHolder viewHolder) {
                if (item.type == 1) {
                    boolean isSelected = isSelected(item, actionType);
                    ((PhotoViewHolder2) viewHolder).setStatus(!isSelected, "");
                }
                if (item.type == 0) {
                    boolean checked = item.section.countOf(actionType) != item.section.total;
                    String statusText;
                    switch (actionType) {
                        case NONE:
                            statusText = context.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            boolean isAllSelected = (item.section.countOf(actionType) + item.section.extra == item.section.total);
                            statusText = isAllSelected ? context.getString(R.string.str_section_choose_none) : context.getString(R.string.str_section_choose_all);
                            break;
                    }
                    if (viewHolder instanceof SectionViewHolder) {
                        SectionViewHolder holder = (SectionViewHolder) viewHolder;
                        holder.setStatus(checked, statusText);
                    }
                }
            }
        });
        // SHARE copies the UPLOAD_ALL rule: every picture row can be selected.
        adapter.setSectionHandler(ActionType.SHARE, new SectionHandler() {
            @Override
            public boolean isSelected(ListItem item, ActionType actionType) {
                if (null == adapter) {
                    return false;
                }
                boolean ret = false;
                if (item == null) {
                    return ret;
                }
                if (item.type == 1) {
                    ret = true;
                }
                return ret;
            }

            @Override
            public void bind(ListItem item, ActionType actionType, RecyclerView.ViewHolder viewHolder) {
                if (item.type == 1) {
                    boolean isSelected = isSelected(item, actionType);
                    ((PhotoViewHolder2) viewHolder).setStatus(!isSelected, "");
                }
                if (item.type == 0) {
                    boolean checked = item.section.countOf(actionType) != item.section.total;
                    String statusText;
                    switch (actionType) {
                        case NONE:
                            statusText = context.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            boolean isAllSelected = (item.section.countOf(actionType) + item.section.extra == item.section.total);
                            statusText = isAllSelected ? context.getString(R.string.str_section_choose_none) : context.getString(R.string.str_section_choose_all);
                            break;
                    }
                    if (viewHolder instanceof SectionViewHolder) {
                        SectionViewHolder holder = (SectionViewHolder) viewHolder;
                        holder.setStatus(checked, statusText);
                    }
                }
            }
        });
        // MOMENT_PLAYER copies the UPLOAD_ALL rule as well; only the ActionType it is registered
        // under differs.
        adapter.setSectionHandler(ActionType.MOMENT_PLAYER, new SectionHandler() {
            @Override
            public boolean isSelected(ListItem item, ActionType actionType) {
                if (null == adapter) {
                    return false;
                }
                boolean ret = false;
                if (item == null) {
                    return ret;
                }
                if (item.type == 1) {
                    ret = true;
                }
                return ret;
            }

            @Override
            public void bind(ListItem item, ActionType actionType, RecyclerView.ViewHolder viewHolder) {
                if (item.type == 1) {
                    boolean isSelected = isSelected(item, actionType);
                    ((PhotoViewHolder2) viewHolder).setStatus(!isSelected, "");
                }
                if (item.type == 0) {
                    boolean checked = item.section.countOf(actionType) != item.section.total;
                    String statusText;
                    switch (actionType) {
                        case NONE:
                            statusText = context.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            boolean isAllSelected = (item.section.countOf(actionType) + item.section.extra == item.section.total);
                            statusText = isAllSelected ? context.getString(R.string.str_section_choose_none) : context.getString(R.string.str_section_choose_all);
                            break;
                    }
                    if (viewHolder instanceof SectionViewHolder) {
                        SectionViewHolder holder = (SectionViewHolder) viewHolder;
                        holder.setStatus(checked, statusText);
                    }
                }
            }
        });

        adapter.setTitle(title);


        // The adapter asks this listener whether a position is on screen and asks it to stop
        // scrolling.
        adapter.setItemLongClickListener(new ItemListeners.ItemLongClickListener() {
            @Override
            public boolean isItemVisible(int position) {
                // Only a SpannableGridLayoutManager is queried. With any other layout manager, or
                // none, every position reports not visible.
                RecyclerView.LayoutManager iLayoutManager = photoListView.getLayoutManager();
                if (iLayoutManager != null) {
                    if (iLayoutManager instanceof SpannableGridLayoutManager) {
                        SpannableGridLayoutManager manager = (SpannableGridLayoutManager) photoListView.getLayoutManager();
                        int iFirstVisibleItem = manager.findFirstVisiblePosition();
                        int iLastVisibleItem = manager.findLastVisiblePosition();
                        // The range is inclusive at both ends. With rows 12 to 30 visible,
                        // positions 12 and 30 both return true.
                        if (position >= iFirstVisibleItem && position <= iLastVisibleItem) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void stopScroll() {
                photoListView.stopScroll();
            }
        });

        adapter.setItemClickListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setDataChangeListener(this);
        photoListView.setAdapter(adapter);
        // Keeps up to 40 spare holders for view type 1, the picture rows. A view cache of zero
        // sends off-screen rows straight to the pool, where the recycler listener below releases
        // their images.
        photoListView.getRecycledViewPool().setMaxRecycledViews(1, 40);
        photoListView.setItemViewCacheSize(0);
        photoListView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
                // Only picture holders have an image to clear. The call is skipped once
                // isActivityValid() is false, because Glide.with does not accept a destroyed
                // activity.
                if (viewHolder.getItemViewType() == 1) {
                    if (isActivityValid()) {
                        PhotoViewHolder2 photoViewHolder = (PhotoViewHolder2) viewHolder;
                        com.bumptech.glide.Glide.with(StoryDetailActivity.this).clear(photoViewHolder.imageView);
                    }
                }
            }
        });
        // Scrolling down fades floatLayout out. Scrolling up, a zero dy, or the list settling
        // fades it back in. Both animators are cancelled before either starts, so two fades never
        // run on the alpha at once.
        photoListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Brings the float buttons back when a downward fling ends, even if the user never
                // scrolls up again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !toolbarShown) {
                    toolbarShown = true;
                    fadeInAnimator.cancel();
                    fadeOutAnimator.cancel();
                    fadeInAnimator.start();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only a positive dy counts as scrolling down. dy equal to 0 takes the else branch
                // and shows the buttons.
                if (dy > 0) {
                    if (toolbarShown) {
                        toolbarShown = false;
                        fadeInAnimator.cancel();
                        fadeOutAnimator.cancel();
                        fadeOutAnimator.start();
                    }
                } else {
                    if (!toolbarShown) {
                        toolbarShown = true;
                        fadeInAnimator.cancel();
                        fadeOutAnimator.cancel();
                        fadeInAnimator.start();
                    }
                }
            }
        });

        setShadowAnimate(topBarShadowView);

        glidePreloader.attachPreloader(photoListView, adapter, adapter);

        // With change animations off, rows rebound through payload or refresh calls update in
        // place instead of cross-fading.
        if (photoListView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) photoListView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        topBarTitle.setText(title);
        // Both fades animate floatLayout's alpha over 300 ms. The scroll listener uses these
        // fields only on scroll events, which arrive after initViews has created them.
        fadeInAnimator = ObjectAnimator.ofFloat(floatLayout, "Alpha", 0, 1);
        fadeOutAnimator = ObjectAnimator.ofFloat(floatLayout, "Alpha", 1, 0);
        fadeInAnimator.setDuration(300);
        fadeOutAnimator.setDuration(300);

        // Passing false reuses the story already read in readIntent instead of querying
        // StoryDbManager again.
        loadStory(false);
    }


    /**
     * With needClone true, the story is read again from StoryDbManager before use. The images are
     * copied into a new list and sent as an "init" payload. An empty story sends nothing and
     * leaves the adapter empty, but updateSummary still runs and shows a zero photo count.
     */
    private void loadStory(boolean needClone) {
        ArrayList<ImageInfo> clonedList = new ArrayList<ImageInfo>();

        if (needClone) {
            story = StoryDbManager.getInstance().getStory(storyMonth, storyId);
        }

        adapter.setTitle(story.title);
        choiceButton.setVisibility(View.GONE);
        // The adapter gets its own ArrayList instead of the story.images list object itself.
        clonedList.addAll(story.images);

        if (clonedList.size() > 0) {
            ImageChangePayload<ImageInfo> payload = new ImageChangePayload<ImageInfo>(clonedList, "init");
            adapter.notifyChange(payload);
        }
        updateSummary();


    }


    // 模式与 ActionType 对应：3 UPLOAD，4 UPLOAD_ALL，5 NONE，6 REMOVE，15 SHARE，16 MOMENT_PLAYER
    private void setEditMode(int mode) {
        // The old mode is kept only to undo the switch when mode 4 is refused below. currentMode
        // is assigned even when the adapter is still null.
        int previousMode = currentMode;
        currentMode = mode;
        if (adapter == null) {
            return;
        }
        // Each editing branch swaps the normal top bar for the editor bar, clears the selection,
        // makes the adapter editable and sets its ActionType. refresh() at the end then redraws
        // the rows with that action's SectionHandler.
        switch (mode) {
            case 3:
                topBarView.setVisibility(View.INVISIBLE);
                editorTopBarView.setVisibility(View.VISIBLE);
                editorRightText.setVisibility(View.GONE);
                editorRightCopyText.setVisibility(View.VISIBLE);
                // Backup mode puts the bottom bar in its backup layout and gives it the selection
                // set, which has just been cleared.
                bottomEditorBar.setBackupMode(true);
                adapter.clearSelection();
                adapter.setEditable(true);
                adapter.setActionType(ActionType.UPLOAD);
                bottomEditorBar.setSelectedItems(adapter.getSelectedItems());
                setTopBarBackground(R.drawable.primary_white_gradient, true);
                floatLayout.setVisibility(View.INVISIBLE);
                bottomWideLayout.setVisibility(View.INVISIBLE);
                break;
            // Returning to browse mode restores the top bar and float buttons, resets the
            // select-all label and the bottom bar, and turns editing off.
            case 5:
                topBarView.setVisibility(View.VISIBLE);
                editorTopBarView.setVisibility(View.INVISIBLE);
                editorRightText.setVisibility(View.GONE);
                editorRightCopyText.setVisibility(View.VISIBLE);
                floatLayout.setVisibility(View.VISIBLE);
                bottomWideLayout.setVisibility(View.INVISIBLE);
                editorRightCopyText.setText(R.string.str_section_choose_all);
                bottomEditorBar.resetState();
                clearEditState();
                adapter.clearSelection();
                adapter.setEditable(false);
                adapter.setActionType(ActionType.NONE);

                break;

            case 4:
                // Mode 4 is refused when the adapter has no items. A toast is shown, currentMode
                // is restored, and the method returns before refresh(). onClick checks currentMode
                // afterwards for this reason.
                if (adapter.getItemCount() < 1) {
                    ToastUtils.showToast(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                    currentMode = previousMode;
                    return;
                }
                topBarView.setVisibility(View.INVISIBLE);
                editorTopBarView.setVisibility(View.VISIBLE);
                editorRightText.setVisibility(View.GONE);
                editorRightCopyText.setVisibility(View.VISIBLE);
                // Same layout as mode 3, except the bottom bar leaves backup mode.
                bottomEditorBar.setBackupMode(false);
                adapter.clearSelection();
                adapter.setEditable(true);
                adapter.setActionType(ActionType.UPLOAD_ALL);
                bottomEditorBar.setSelectedItems(adapter.getSelectedItems());
                setTopBarBackground(R.drawable.primary_white_gradient, true);
                floatLayout.setVisibility(View.INVISIBLE);
                bottomWideLayout.setVisibility(View.INVISIBLE);
                break;
            case 6:
                topBarView.setVisibility(View.INVISIBLE);
                editorTopBarView.setVisibility(View.VISIBLE);
                editorRightText.setVisibility(View.GONE);
                editorRightCopyText.setVisibility(View.VISIBLE);
                // Removal, share and moment modes reset the bottom bar instead of passing it the
                // selection set.
                bottomEditorBar.resetState();
                adapter.clearSelection();
                adapter.setEditable(true);
                adapter.setActionType(ActionType.REMOVE);
                setTopBarBackground(R.drawable.primary_white_gradient, true);
                floatLayout.setVisibility(View.INVISIBLE);
                bottomWideLayout.setVisibility(View.INVISIBLE);
                break;
            case 15:
                topBarView.setVisibility(View.INVISIBLE);
                editorTopBarView.setVisibility(View.VISIBLE);
                editorRightText.setVisibility(View.GONE);
                editorRightCopyText.setVisibility(View.VISIBLE);
                bottomEditorBar.resetState();
                adapter.clearSelection();
                adapter.setEditable(true);
                adapter.setActionType(ActionType.SHARE);
                setTopBarBackground(R.drawable.primary_white_gradient, true);
                floatLayout.setVisibility(View.INVISIBLE);
                // Share and moment modes show the wide bottom button. updateSelectionState writes
                // its label, and onClick acts on it as tv_bottom_wide.
                bottomWideLayout.setVisibility(View.VISIBLE);
                break;
            case 16:
                topBarView.setVisibility(View.INVISIBLE);
                editorTopBarView.setVisibility(View.VISIBLE);
                editorRightText.setVisibility(View.GONE);
                editorRightCopyText.setVisibility(View.VISIBLE);
                bottomEditorBar.resetState();
                adapter.clearSelection();
                adapter.setEditable(true);
                adapter.setActionType(ActionType.MOMENT_PLAYER);
                setTopBarBackground(R.drawable.primary_white_gradient, true);
                floatLayout.setVisibility(View.INVISIBLE);
                bottomWideLayout.setVisibility(View.VISIBLE);
                break;

        }
        // Runs for every mode that gets this far, including values with no case, so the rows are
        // always redrawn with the current ActionType.
        adapter.refresh();


    }


    /**
     * Called by the adapter's check listener. The first argument chooses between the select-all
     * and deselect-all labels, and the count drives the title. Example: 3 selected formats
     * select_count with 3; 0 selected hides the selection bar and shows the zero-selection tip.
     */
    private void updateSelectionState(boolean isAllSelected, int selectedCount) {
        if (selectedCount > 0) {
            bottomEditorBar.showSelection();
            editorTitle.setText(String.format(getString(R.string.select_count), selectedCount));
        } else {
            bottomEditorBar.hideSelection();
            editorTitle.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }
        if (isAllSelected) {
            editorRightText.setText(getString(R.string.choose_no_all));
            editorRightCopyText.setText(getString(R.string.choose_no_all));
        } else {
            editorRightText.setText(getString(R.string.str_section_choose_all));
            editorRightCopyText.setText(R.string.str_section_choose_all);
        }
        bottomEditorBar.refreshState();
        //重置分享条
        if (selectedCount == 0) {
            if (currentMode == 15) {
                bottomWideText.setText(R.string.story_share_photo_set);
            } else if (currentMode == 16) {
                bottomWideText.setText(R.string.story_make_moment_video);
            }
        } else if (selectedCount > 0) {
            if (currentMode == 15) {
                bottomWideText.setText(String.format(getString(R.string.story_share_photo_set_num), selectedCount));
            } else if (currentMode == 16) {
                bottomWideText.setText(String.format(getString(R.string.story_make_moment_video_num), selectedCount));
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_top_cloud:
                // The callback opens the cloud space screen for either login result, because it
                // does not read isLoginSuccess.
                LoginDialog.create(this).setMessage(Html.fromHtml(getString(R.string.dialog_login_msg_open_cloud))).setCallback(new LoginCallback() {
                    @Override
                    public void onResult(boolean isLoginSuccess) {
                        CloudSpaceMainActivity.start(StoryDetailActivity.this);
                    }
                });
                break;

            case R.id.tv_editor_right:
            case R.id.tv_editor_right_copy:
                // From browse mode, select-all first tries to enter mode 4. Because mode 4 is
                // refused for an empty list, currentMode is checked again before everything is
                // selected. In the other modes it toggles between all and none.
                if (currentMode == 5) {
                    setEditMode(4);
                    if (currentMode == 4) {
                        adapter.setAllSelected(true);
                    }
                } else {
                    if (adapter.isAllSelected()) {
                        adapter.setAllSelected(false);
                    } else {
                        adapter.setAllSelected(true);
                    }

                }
                StatReporter.report(83276);
                break;
            //上传位置
            case R.id.bottom_editor_bar_backup_layout:
                // backupStory copies the selection as soon as it is called. That copy matters
                // because setEditMode(5) clears the selection right after, before the login dialog
                // returns.
                backupStory();
                setEditMode(5);
                break;
            case R.id.detail_photo_remove_layout:
                // The delete helper receives a copy of the selection. The mode stays as it is
                // until the delete dialog is confirmed.
                if (adapter != null && adapter.getSelectedItems() != null && adapter.getSelectedItems().size() > 0) {
                    deletePhotos(new ArrayList<AbsImageInfo>(adapter.getSelectedItems()));
                }
                break;
            case R.id.detail_photo_beauty_layout: // 相片美化
                // Backs up only in the two upload modes. The activity then returns to browse mode
                // in every case.
                if (currentMode == 3 || currentMode == 4) {
                    backupStory();

                }
                setEditMode(5);
                break;

            case R.id.detail_photo_share_layout: // 相片分享
                if (adapter != null) {
                    // The selection is copied before setEditMode(5) clears it, and the share
                    // screen opens with that copy.
                    ArrayList<AbsImageInfo> list = new ArrayList<>(adapter.getSelectedItems());
                    setEditMode(5);
                    PhotoShareAndProcessActivity.start(this, list);
                }

                break;

            case R.id.detail_photo_moment_btn: // 时光故事
                // An empty selection returns without doing anything. A moment is made only while
                // the bottom bar is visible, and the edit mode is left as it is.
                Set<AbsImageInfo> set = adapter.getSelectedItems();
                if (CollectionUtils.isEmpty(set))
                    return;
                ArrayList<AbsImageInfo> list = new ArrayList<>();
                for (AbsImageInfo pInfo : set) {
                    list.add(pInfo);
                }
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    DpUtil.makeMoment(this, list);
                }
                break;
            case R.id.rl_bottom_editor_bar_lock_layout:
                lockSelected();
                break;
            // Collapses the bottom bar's expanded menu. The next case expands it. Both act only
            // while the bar is visible.
            case R.id.rl_photo_back_layout:
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setExpanded(false);
                    bottomEditorBar.dismissMenu();
                }
                break;

            case R.id.detail_photo_more_layout:
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setExpanded(true);
                }
                break;
            case R.id.rl_photo_favorite_layout:
                Logger.info("ClassifyDC", "batch save photo");
                // The selected items are copied into an ImageInfo list for DpUtil.batchSave. An
                // empty selection shows a toast and keeps the current mode.
                ArrayList<ImageInfo> selectedItems = new ArrayList<ImageInfo>();
                ArrayList<AbsImageInfo> selectedValues = new ArrayList<AbsImageInfo>(adapter.getSelectedItems());
                for (AbsImageInfo imageInfo : selectedValues) {
                    selectedItems.add((ImageInfo) imageInfo);
                }

                if (CollectionUtils.isEmpty(selectedItems)) {
                    String tip = getString(R.string.select_images_first);
                    ToastUtils.showToast(tip, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                String tipStr = DpUtil.batchSave(selectedItems);
                // A null tip shows no toast. Browse mode is restored either way.
                if (tipStr != null) {
                    ToastUtils.showToast(tipStr, ToastUtils.TipType.TYPE_GREEN);
                }
                setEditMode(5);

                break;
            case R.id.iv_more:
                showMenu(moreView);
                break;
            case R.id.menu_story_rename:
                menuPopup.dismiss();
                break;
            case R.id.menu_story_add:
                // Opens the picker with the adapter's current images, request code 22 and this
                // story's id.
                SelectActivity.start(this, adapter.getImageList(), 22, storyId);
                menuPopup.dismiss();
                break;

            case R.id.menu_story_remove:
                setEditMode(6);
                menuPopup.dismiss();
                break;

            case R.id.men_story_close:
                menuPopup.dismiss();
                break;
            case R.id.iv_close_editor:
                setEditMode(5);
                break;

            case R.id.iv_title_upload:
                // The upload icon enters backup mode and selects every row it allows, which means
                // only not-uploaded pictures. The stat code depends on whether the user is logged
                // in.
                setEditMode(3);
                adapter.setAllSelected(true);
                if (AccountManager.getInstance().isLogin()) {
                    StatReporter.report(80596);
                } else {
                    StatReporter.report(80597);
                }
                break;

            case R.id.float_share_tv:
                // Share and video both enter their mode with everything preselected, so the wide
                // button opens showing the full count.
                setEditMode(15);
                adapter.setAllSelected(true);
                StatReporter.report(83277);
                MomentStat.record(26, -1, 0);
                break;

            case R.id.float_video_tv:
                setEditMode(16);
                adapter.setAllSelected(true);
                StatReporter.report(83281);
                MomentStat.record(28, -1, 0);
                break;

            case R.id.tv_bottom_wide:
                // The wide button acts on a copy of the selection, or shows a toast when nothing
                // is selected. setEditMode(5) runs afterwards in every case, so an empty press
                // also leaves the mode.
                if (currentMode == 15) {
                    if (adapter != null && adapter.getSelectedCount() > 0) {
                        PhotoShareAndProcessActivity.start(this, new ArrayList<AbsImageInfo>(adapter.getSelectedItems()));
                    } else {
                        ToastUtils.showToast("请选择要分享的照片", ToastUtils.TipType.TYPE_ORANGE);
                    }

                } else if (currentMode == 16) {
                    if (adapter != null && adapter.getSelectedCount() > 0) {
                        DpUtil.makeMoment(this, new ArrayList<AbsImageInfo>(adapter.getSelectedItems()));
                    } else {
                        ToastUtils.showToast("请选择照片", ToastUtils.TipType.TYPE_ORANGE);
                    }
                }

                setEditMode(5);
                break;
        }
    }


    /**
     * Copies the selection into a list for DpUtil.lock. An empty selection returns before both the
     * lock and the stat report.
     */
    private void lockSelected() {
        Set<AbsImageInfo> set = adapter.getSelectedItems();
        if (CollectionUtils.isEmpty(set))
            return;
        ArrayList<AbsImageInfo> list = new ArrayList<>();
        for (AbsImageInfo pInfo : set) {
            list.add(pInfo);
        }
        DpUtil.lock(this, list);

        StatReporter.report(80659);
    }

    @Override
    public void onTitleUpdated(String s) {

    }

    @Override
    public void onTitleSaved(String s) {

    }


    @Override
    public void onDataChanged(String category) {
        if (isActivityValid()) {
            updateSummary();
        }

    }

    /**
     * Counts come from story.images, not from the adapter rows. The photo check runs first, and
     * items that are neither photo nor video are not counted. Example: 3 photos and 2 videos give
     * "共3张照片, 2个视频"; 5 photos and no videos give "共5张照片".
     */
    private void updateSummary() {
        int photoCount = 0;
        int videoCount = 0;
        for(ImageInfo imageInfo : story.images){
            if(ImageKindUtils.isPhoto(imageInfo)){
                photoCount++;
            }else if(ImageKindUtils.isVideo((AbsImageInfo) imageInfo)){
                videoCount++;
            }
        }

        String sum;
        // With no videos, even when there are also no photos, the photo-only text is used, so an
        // empty story reads "共0张照片".
        if (videoCount == 0){
            sum = String.format("共%d张照片", photoCount);
        } else if (photoCount == 0){
            sum = String.format("共%d个视频", videoCount);
        } else {
            sum = String.format("共%d张照片, %d个视频", photoCount, videoCount);
        }
        summaryText.setText(sum);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (null == adapter) {
            return;
        }

        int type = adapter.getItemType(position);
        if (adapter != null && adapter.isEditMode()) {
            View clickItem = view;
            // In edit mode, taps on the backup or remark views toggle the tapped position,
            // whatever its row type.
            if (clickItem.getId() == R.id.tv_backup || clickItem.getId() == R.id.remark_tv) {
                adapter.toggleSelection(position);
            }
            else if (1 == adapter.getItemType(position)) {
                // Tapping the check mark toggles the picture. Tapping anywhere else opens the
                // selectable previewer over only the picture rows.
                if (view.getId() == R.id.photo_thumb_mark_iv) {
                    adapter.toggleSelection(position);
                } else {
                    String path = adapter.getItem(position).imageInfo.getPath();
                    ArrayList<ListItem> clonedList = new ArrayList<>();
                    for (ListItem item : adapter.getItems()) {
                        if (item.type == 1) {
                            clonedList.add(item);
                        }
                    }
                    // Both flags are false only in UPLOAD mode. The callback maps the previewed
                    // path back to an adapter position with indexOf and toggles that row, so the
                    // grid and the preview stay in sync.
                    SelectCommonPhotoViewActivity.start(this, path, adapter.actionType == ActionType.UPLOAD ? false : true, adapter.actionType == ActionType.UPLOAD ? false : true, clonedList, new SelectCommonPhotoViewActivity.PhotoViewCallback() {
                        @Override
                        public void onCheckChanged(AbsImageInfo item, boolean bChecked) {
                            adapter.toggleSelection(adapter.indexOf(adapter.getItems(), item.getPath()));
                        }
                    });
                    return;
                }
                // In edit mode, taps on other views of non-picture rows do nothing.
                return;
            }
        } else if (adapter != null && type == 1) {
            try {
                StoryItem item = adapter.getItem(position);
                if (item != null) {
                    AbsImageInfo imageInfo = item.imageInfo;
                    // Glide's memory cache is emptied before the full-screen viewer opens.
                    com.bumptech.glide.Glide.get(getApplicationContext()).clearMemory();
                    String path = imageInfo.getPath();
                    // The viewer gets a copy of the adapter's image list, the top bar title and
                    // the same code 22 used elsewhere on this screen.
                    ArrayList<ImageInfo> placeList = new ArrayList<ImageInfo>(adapter.getImageList());
                    BigPhotoActivity.start(this, path, topBarTitle.getText().toString(), placeList,
                            22, false);


                }
            } catch (Exception e) {
                // An error while opening the viewer is only printed, and the list stays as it is.
                e.printStackTrace();
            }
        } else {
            if (adapter != null) {
                // Outside edit mode only tv_backup reacts on non-picture rows. It enters backup
                // mode and then toggles that position.
                if (view.getId() == R.id.tv_backup) {
                    setEditMode(3);
                    adapter.toggleSelection(position);
                }
            }
        }
    }


    @Override
    public void onItemLongClick(View view, int position) {
        if (adapter != null && !adapter.isEditMode()) {
            DpUtil.delay(100);

            setEditMode(4);
            adapter.toggleSelection(position);

        }
    }


    private void deletePhotos(ArrayList<AbsImageInfo> imageInfoList) {
        // The delete is refused while the adapter is still processing an earlier change.
        if (adapter.isProcessing()) {
            ToastUtils.showToast(R.string.str_classify_processing, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // The count is taken before the delete dialog.
        final int count = imageInfoList != null ? imageInfoList.size() : 0;
        // The helper shows its delete dialog and reports the confirmed items through onConfirm.
        getPhotoHelper().getDeleteHelper().delete(true, this, imageInfoList, new PhotoDeleteHelper.SelectionCallback() {
            @Override
            public void onConfirm(ArrayList<AbsImageInfo> selectedItems) {
                // An empty or null confirmation returns early and leaves edit mode as it was.
                if (selectedItems == null || selectedItems.size() < 1) {
                    return;
                }
                ArrayList<AbsImageInfo> deletedItems = new ArrayList<AbsImageInfo>(selectedItems);
                // Browse mode is restored first, clearing the selection. The "delete" payload is
                // sent next, and the deletion stat uses the story's groupId, or 0 when there is no
                // story.
                setEditMode(5);
                ImageChangePayload<AbsImageInfo> payload = new ImageChangePayload<AbsImageInfo>(deletedItems, "delete");
                adapter.notifyChange(payload);
                if (isActivityValid()) {
                    ClassifyStat.deleted(story != null ? story.groupId : 0, deletedItems.size());
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {

            }
        });
    }


    private void backupStory() {
        // The selection is copied immediately. The caller switches to mode 5 right after this
        // returns, and that clears the adapter's selection before the login result arrives.
        ArrayList<AbsImageInfo> selectedItems = new ArrayList<AbsImageInfo>(adapter.getSelectedItems());
        CloudAlbum item = new CloudAlbum();
        item.setAlbumType(0);
        item.setSourceType(1);
        item.setBackupType(0);
        // The cloud album is named after the top bar title, which may differ from story.title
        // after a header edit.
        item.setName(topBarTitle.getText().toString());

        LoginDialog.create(this).setMessage(getString(R.string.dialog_login_msg_backup)).setCallback(new LoginCallback() {
            @Override
            public void onResult(boolean isLoginSuccess) {
                // The callback starts the backup for either login result, because it does not read
                // isLoginSuccess. onStart reports the total it receives to the classify backup
                // stat.
                DpUtil.backup(StoryDetailActivity.this, item, selectedItems, 22, new DpUtil.BackupCallback() {
                    @Override
                    public void onStart(int total, long totalSize) {
                        ToastUtils.showToast(R.string.begin_backup, ToastUtils.TipType.TYPE_GREEN);
                        StatReporter.report(80639);
                        // 智能分类页备份统计
                        ClassifyStat.backup(story != null ? story.groupId : 0, total);
                    }
                });
            }
        });
    }


    private void showMenu(View v) {
        // The popup is inflated once, with this activity handling its four menu items. A
        // transparent background drawable together with focusable and outside-touchable lets a tap
        // outside dismiss it.
        if (menuPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_story_detail_menu, null);
            contentView.findViewById(R.id.menu_story_rename).setOnClickListener(this);
            contentView.findViewById(R.id.menu_story_add).setOnClickListener(this);
            contentView.findViewById(R.id.menu_story_remove).setOnClickListener(this);
            contentView.findViewById(R.id.men_story_close).setOnClickListener(this);
            menuPopup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            menuPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);
        }
        int width = getResources().getDimensionPixelSize(R.dimen.album_detail_popup_menu_width);
        // The popup is shifted left so it ends at two thirds of the anchor's width, and raised by
        // a third of its height. Example: width 300 and a 90 by 90 anchor give x = -(300 - 60) =
        // -240 and y = -30.
        menuPopup.showAsDropDown(v, -(width - v.getWidth() * 2 / 3), -v.getHeight() / 3);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        if (event != null && isActivityValid()) {
            if (event.type == 9) {
                if (event.id == storyId) {
                    if (isActivityValid()) {
                        ToastUtils.showToast(R.string.delete_story_if_photo_less_than_3, ToastUtils.TipType.TYPE_ORANGE);
                        finish();
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        if (isActivityValid()) {
            int action = event.getAction();
            if (action == 6) {
                if (event.images != null && event.images.size() > 0) {
                    List<ImageInfo> list = event.images;
                    for (int i = 0; i < list.size(); i++) {
                        ImageInfo item = list.get(i);
                        int position = adapter.indexOf(adapter.getItems(), item.getPath());
                        if (position >= 0) {
                            adapter.deselect(position);
                        }
                    }
                    adapter.removeItems(new ArrayList<AbsImageInfo>(list));
                }
            } else if (action == 4) {
                if (event.images != null && event.images.size() > 0) {
                    ArrayList<ImageInfo> deletedItems = new ArrayList<>();
                    deletedItems.addAll(event.images);
                    ImageChangePayload<ImageInfo> payload = new ImageChangePayload<ImageInfo>(deletedItems, "delete");
                    adapter.notifyChange(payload);
                }
            } else if (action == 3) {
                if (!adapter.isProcessing()) {
                     adapter.refresh();
                }
            }
        }
    }

    /**
     * Launches the screen with both id and month, the pair that readIntent needs for its
     * StoryDbManager lookup.
     */
    public static void start(Context context, int storyId, String storyMonth) {
        Intent intent = new Intent(context, StoryDetailActivity.class);
        intent.putExtra("key_staytime", "Story_Detail");
        intent.putExtra("extra_story_id", storyId);
        intent.putExtra("extra_story_month", storyMonth);
        context.startActivity(intent);

    }

    /**
     * Puts no month extra, so readIntent looks the story up with a null month, and it marks the
     * launch with "extra_come_outter".
     */
    public static void startFromOutside(Context context, int storyId) {
        Intent intent = new Intent(context, StoryDetailActivity.class);
        intent.putExtra("key_staytime", "Story_Detail");
        intent.putExtra("extra_story_id", storyId);
        intent.putExtra("extra_come_outter", true);

        context.startActivity(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (adapter != null && adapter.isEditMode()) {
                setEditMode(5);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
        if (photoListView != null) {
            photoListView.stopScroll();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        clearHeadTitleFocus();
        return super.onTouchEvent(event);
    }

    private void clearHeadTitleFocus() {
        // getChildAt(0) is the first laid-out child of the list, while getItem(0) is adapter
        // position 0. The title is written into the item only when that item has type 5, but the
        // top bar always takes the new text.
        int itemCount = adapter.getItemCount();
        if (itemCount > 0 && photoListView.getChildAt(0) != null) {
            EditText headTitleView = (EditText) photoListView.getChildAt(0).findViewById(R.id.et_head_title);
            if (headTitleView != null && headTitleView.isFocused()) {
                headTitleView.clearFocus();
                StoryItem headerItem = adapter.getItem(0);
                String newTitle = headTitleView.getText().toString();
                // 类型 5 为故事标题项
                if (headerItem.type == 5) {
                    headerItem.editing = false;
                    headerItem.title = newTitle;
                }
                headTitleView.setVisibility(View.INVISIBLE);
                topBarTitle.setText(newTitle);
            }
        }
    }


}
