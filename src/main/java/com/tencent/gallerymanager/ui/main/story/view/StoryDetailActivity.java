/*
 * Shows one story's photos and videos in a grid, with a browse mode and several selection modes
 * for backup, removal, sharing and building a moment video. The launchers put the story id and
 * month into the intent, and onCreate looks the story up through StoryManager, finishing at once
 * if none is found. Otherwise it builds the views and a StoryDetailAdapter whose per-mode
 * SelectionMatcher objects decide which items can be picked and how they are drawn. setEditMode is
 * the only place editMode changes: it swaps the top bars, the bottom bars and the float layout,
 * and pushes the matching OptionType into the adapter. Item changes reach the adapter as "init" or
 * "delete" tagged tasks queued from loadStory, onItemState and EventBus events, and each finished
 * task refreshes the summary line.
 */
package com.tencent.gallerymanager.ui.main.story.view;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.StoryDetailAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.SpacingItemDecoration;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayView;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.StoryCategoryHolder;
import com.tencent.gallerymanager.ui.holder.StoryPhotoHolder;
import com.tencent.gallerymanager.ui.main.SelectActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.classification.ClassifyReporter;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.story.object.StoryImageItem;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.CloudButton;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.ResultEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 故事详情页
 */
public class StoryDetailActivity extends BaseFragmentTintBarActivity implements DataLoadAdapter.TaskListener, ViewClickCallback, ViewLongClickCallback, View.OnClickListener, ItemActionCallback<AbsImageInfo> {

    /**
     * Set by the scroll listener in initViews to record whether floatLayout was last faded in
     * (true) or out (false), so each change of scroll direction starts one animation instead of
     * one per scroll event. It starts true because floatLayout begins fully visible.
     */
    protected boolean topBarVisible = true;
    /**
     * Alpha animators on floatLayout, 0 to 1 and 1 to 0 over 300 ms, created near the end of
     * initViews; the scroll listener cancels both before starting either one.
     */
    protected ObjectAnimator fadeInAnimator, fadeOutAnimator;
    private Context activityContext;
    private View rootView;
    private View topBarView;
    private View editorTopBarView;
    private TextView topBarTitle;
    private Button choiceButton;
    private View topBarShadow;
    private View backView;
    private View moreView;
    private View floatLayout;
    private View bottomWideLayout;
    private TwoWayView twoWayView;
    private TextView summaryTv;
    private View floatVideoView;
    private View floatShareView;
    private BottomEditorBar bottomEditorBar;
    private View closeEditorView;
    private TextView editorRight;
    private TextView editorRightCopy;
    private TextView editorTitle;
    private CloudButton cloudButton;
    /**
     * Glide loader created before the adapter, passed to its constructor and attached to
     * twoWayView, with a preload size of 10.
     */
    private GlideImageLoader<StoryImageItem> preloader;
    private StoryDetailAdapter storyAdapter;
    private View uploadTitleView;
    /**
     * Pixel gap from ThumbLayoutConfig, passed as both arguments of the grid's
     * SpacingItemDecoration.
     */
    private int spacing;
    /**
     * Together with storyMonth this is the key for StoryManager.getStory; it also filters
     * ResultEvent, goes to the adapter constructor and to SelectActivity, and is -1 when the extra
     * is missing.
     */
    private int storyId;
    private String storyMonth;
    /**
     * Story found by readIntent; onCreate finishes before initViews when it is null, so loadStory,
     * updateSummary and onItemAction rely on it being set.
     */
    private StoryDbItem storyItem;
    /**
     * Built lazily by showMenu on first use and reused afterwards; each popup menu click in
     * onClick dismisses it.
     */
    private PopupWindow popupMenu;
    /**
     * Current screen mode. 5 is browse mode (OptionType.NONE); 3, 4, 6, 15 and 16 are selection
     * modes mapped by setEditMode to UPLOAD, UPLOAD_ALL, REMOVE, SHARE and MOMENT_PLAYER. onClick
     * and updateSelectionUi read it to decide what the editor-right and wide bottom buttons do.
     */
    private int editMode = 5;
    private TextView bottomWideTv;

    /**
     * Plain launcher with the stay-time tag, story id and month; key_from is not set, so
     * readIntent leaves from at -1.
     */
    public static void start(Context context, int storyId, String storyMonth) {
        Intent intent = new Intent(context, StoryDetailActivity.class);
        intent.putExtra("key_staytime", "Story_Detail");
        intent.putExtra("extra_story_id", storyId);
        intent.putExtra("extra_story_month", storyMonth);
        context.startActivity(intent);
    }

    /**
     * Same as start plus key_from; onItemAction compares from against 117 to decide whether
     * AiTaskManager.reportStart is called.
     */
    public static void startWithFrom(Context context, int storyId, String storyMonth, int from) {
        Intent intent = new Intent(context, StoryDetailActivity.class);
        intent.putExtra("key_staytime", "Story_Detail");
        intent.putExtra("extra_story_id", storyId);
        intent.putExtra("key_from", from);
        intent.putExtra("extra_story_month", storyMonth);
        context.startActivity(intent);
    }

    /**
     * Launcher without a month extra, so readIntent passes a null storyMonth to
     * StoryManager.getStory for this launch.
     */
    public static void startFromOutside(Context context, int storyId) {
        Intent intent = new Intent(context, StoryDetailActivity.class);
        intent.putExtra("key_staytime", "Story_Detail");
        intent.putExtra("extra_story_id", storyId);
        intent.putExtra("extra_come_outter", true);
        context.startActivity(intent);
    }

    /**
     * Dispatches a tap on a grid item according to the adapter's state. In select mode, a tap on
     * the backup or remark view, or on a photo's check mark, toggles the item. A tap elsewhere on
     * a photo opens SelectCommonPhotoViewActivity over all photo items, and selection changes made
     * there are mapped back to adapter positions by key. In browse mode a photo tap opens
     * BigPhotoActivity, and a tap on tv_backup of a non-photo item starts mode 3 and toggles that
     * item.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (storyAdapter == null) {
            return;
        }
        final int itemViewType = storyAdapter.getItemViewType(position);
        if (storyAdapter != null && storyAdapter.isSelectMode()) {
            if (view.getId() == R.id.tv_backup || view.getId() == R.id.remark_tv) {
                storyAdapter.toggleItem(position);
            } else {
                if (1 == storyAdapter.getItemViewType(position)) {
                    // 图片
                    if (view.getId() == R.id.photo_thumb_mark_iv) {
                        storyAdapter.toggleItem(position);
                    } else {
                        // Key of the tapped photo, used by the viewer as its starting item within
                        // imageList.
                        final String path = storyAdapter.getItemAt(position).imageInfo3.getKey();
                        ArrayList<GalleryItem> imageList = new ArrayList<>();
                        // Only type-1 items are handed over, so the viewer pages through photos
                        // and leaves out other item types such as the type-0 StoryCategoryHolder
                        // rows.
                        for (GalleryItem item : storyAdapter.getItems()) {
                            if (item.itemType == 1) {
                                imageList.add(item);
                            }
                        }
                        // Both boolean flags are false in UPLOAD mode and true in the other select
                        // modes.
                        SelectCommonPhotoViewActivity.startDefault(this, path, storyAdapter.sectionMode != OptionType.UPLOAD, storyAdapter.sectionMode != OptionType.UPLOAD, imageList, new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                            @Override
                            public void onSelectionChanged(AbsImageInfo imageInfo, boolean isChecked) {
                                // The isChecked argument is not read: the photo found by key is
                                // toggled, which flips whatever selection state it has in the
                                // adapter.
                                storyAdapter.toggleItem(storyAdapter.indexOfPath(storyAdapter.getItems(), imageInfo.getKey()));
                            }
                        });
                    }
                }
            }
        } else {
            if (storyAdapter != null && itemViewType == 1) {
                try {
                    StoryImageItem storyImageItem = storyAdapter.getItemAt(position);
                    if (storyImageItem != null) {
                        AbsImageInfo absImageInfo = storyImageItem.imageInfo3;
                        // Clears Glide's in-memory cache before the full-screen viewer opens.
                        Glide.get(getApplicationContext()).clearMemory();
                        String path = absImageInfo.getKey();
                        // The list from getSelectedImages is copied into a new list for the
                        // viewer, and the current top bar title text is passed along with it.
                        ArrayList<AbsImageInfo> arrayList = new ArrayList<AbsImageInfo>(storyAdapter.getSelectedImages());
                        BigPhotoActivity.startViewer(this, path, topBarTitle.getText().toString(), arrayList, 22, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (storyAdapter != null && view.getId() == R.id.tv_backup) {
                // Entering mode 3 clears the selection first, so the toggle that follows applies
                // to a fresh selection.
                setEditMode(3);
                storyAdapter.toggleItem(position);
            }
        }
    }

    @Override
    public void onTaskRunning(String tag) {

    }

    @Override
    public void onTaskPrepare(String tag) {

    }

    /**
     * Called when an adapter task completes; the summary is recounted from storyItem.images unless
     * the activity is already going away.
     */
    @Override
    public void onTaskFinished(String tag) {
        if (!isActivityAlive()) {
            return;
        }
        updateSummary();
    }

    /**
     * A long press in browse mode vibrates for 100 ms, enters mode 4 and toggles the pressed item;
     * while a selection mode is active, the long press does nothing.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        if (storyAdapter != null && !storyAdapter.isSelectMode()) {
            GalleryActionUtils.vibrate(100L);
            setEditMode(4);
            storyAdapter.toggleItem(position);
        }
    }

    /**
     * Reacts to the outcome reported back for a bottom-bar action. For result codes 3, 4 and 6 the
     * screen returns to browse mode when itemViewState.position is 3, and for 16, 7 and 2 when it
     * is 1. Result 2 with position 3 instead shows the begin_backup tip and reports the story
     * size. Result 5 with position 1 turns the removed items into a delete task.
     */
    @Override
    public void onItemState(int resultCode, ItemViewState itemViewState) {
        if (resultCode == 3 || resultCode == 4 || resultCode == 6) {
            if (itemViewState != null && itemViewState.position == 3) {
                setEditMode(5);
            }
        } else if (resultCode == 16) {
            if (itemViewState != null && itemViewState.position == 1) {
                setEditMode(5);
            }
        } else if (resultCode == 7) {
            if (itemViewState != null && itemViewState.position == 1) {
                ReportFacade.addItem(80659);
                setEditMode(5);
            }
        } else if (resultCode == 2) {
            if (itemViewState != null && itemViewState.position == 1) {
                setEditMode(5);
            } else if (itemViewState != null && itemViewState.position == 3) {
                ToastUtils.showBottomTipByRes(R.string.begin_backup, ToastUtils.TipType.TYPE_GREEN);
                ReportFacade.addItem(80639);
                // storyItem.total falls back to 0, so the report call does not depend on the story
                // being loaded.
                int totalNum = storyItem != null ? storyItem.total : 0;
                ClassifyReporter.reportBackupStory(totalNum, itemViewState.spanSize);
            }
        } else if (resultCode == 5) {
            ArrayList<GalleryItem> removeItems = new ArrayList<GalleryItem>();

            if (itemViewState != null && itemViewState.position == 1) {
                Object object = itemViewState.tag;
                // The tag is used only when it is an ArrayList; otherwise the empty list created
                // above stays, and the size check below returns early.
                if (object != null && object instanceof ArrayList) {
                    removeItems = (ArrayList<GalleryItem>) object;
                }
                if (removeItems == null || removeItems.size() < 1) {
                    return;
                }
                ArrayList<AbsImageInfo> newArrayList = new ArrayList<AbsImageInfo>();
                // Elements are walked as Object, so the tag list may hold GalleryItem wrappers,
                // whose imageInfo is taken, or bare AbsImageInfo; anything else is skipped.
                for (Object removed : removeItems) {
                    if (removed instanceof GalleryItem) {
                        newArrayList.add(((GalleryItem) removed).imageInfo);
                    } else if (removed instanceof AbsImageInfo) {
                        newArrayList.add((AbsImageInfo) removed);
                    }
                }
                // Browse mode is restored before the delete task is queued, so the selection the
                // user built is cleared first.
                setEditMode(5);
                // Same shape as the ImageListEvent case 4 path: a list of AbsImageInfo tagged
                // "delete" and handed to addTask.
                TaggedValue<ArrayList<AbsImageInfo>> deleteTV = new TaggedValue<ArrayList<AbsImageInfo>>(newArrayList, "delete");
                storyAdapter.addTask(deleteTV);
            } else if (itemViewState != null && itemViewState.position == 3 && isActivityAlive()) {
                int totalNum = storyItem != null ? storyItem.total : 0;
                ClassifyReporter.reportDeleteStory(totalNum, removeItems.size());
            }
        }
    }

    /**
     * Fills the export request before a bottom-bar action runs. The current selection is added
     * first whenever the adapter exists, and then request fields are set according to the result
     * code. Codes 2, 3, 4, 5, 6, 7 and 16 return false; every other code returns true.
     */
    @Override
    public boolean onItemAction(int resultCode, ExportRequest exportRequest) {
        if (storyAdapter != null) {
            // A copy of the selected set is passed, so later selection changes do not alter the
            // list given to the request.
            exportRequest.addImages(StoryDetailActivity.this, new ArrayList<>(storyAdapter.getSelectedSet()));
        }
        // from comes from key_from, which only startWithFrom sets; it is -1 for the other
        // launchers.
        if (from == 117) {
            AiTaskManager.getInstance().reportStart();
        }
        if (resultCode == 3 || resultCode == 6 || resultCode == 5 || resultCode == 7) {
            return false;
        }
        if (resultCode == 16 || resultCode == 4) {
            // Codes 16 and 4 share sortOrder 7.
            exportRequest.sortOrder = 7;
            return false;
        }
        if (resultCode == 2) {
            // Result 2 builds a CloudAlbum object named after the story title, with album id 0,
            // share count 1 and type 0, and marks the request private with sortOrder 22. storyItem
            // is non-null here because onCreate finishes otherwise.
            CloudAlbum cloudAlbum = new CloudAlbum();
            cloudAlbum.setAlbumId(0);
            cloudAlbum.setShareCount(1);
            cloudAlbum.setAlbumType(0);
            cloudAlbum.setAlbumName(storyItem.title);
            exportRequest.cloudAlbum = cloudAlbum;
            exportRequest.isPrivate = true;
            exportRequest.sortOrder = 22;
            return false;
        }
        return true;
    }

    /**
     * Single click handler for the top bars, editor bar, bottom bar menus, popup menu and float
     * buttons, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_close_editor:
                // 退出编辑
                setEditMode(5);
                break;
            case R.id.tv_editor_right:
            case R.id.tv_editor_right_copy:
                // In browse mode this button enters mode 4 and selects everything. In any select
                // mode it toggles between selecting all and clearing all, based on isAllSelected.
                if (editMode == 5) {
                    setEditMode(4);
                    // setEditMode(4) puts editMode back when the adapter has no items, so this
                    // recheck decides whether selectAll may run; for an empty grid nothing is
                    // selected and the screen stays in mode 5.
                    if (editMode == 4) {
                        storyAdapter.selectAll(true);
                    }
                } else {
                    if (storyAdapter.isAllSelected()) {
                        storyAdapter.selectAll(false);
                    } else {
                        storyAdapter.selectAll(true);
                    }
                }
                ReportFacade.addItem(83276);
                break;
            case R.id.iv_title_upload:
                // 开始备份流程
                setEditMode(3);
                storyAdapter.selectAll(true);
                // Login state only chooses which report id is sent; the flow is otherwise the
                // same.
                if (AccountInfoManager.getInstance().isLoggedIn()) {
                    ReportFacade.addItem(80596);
                } else {
                    ReportFacade.addItem(80597);
                }
                break;
            case R.id.iv_more:
                showMenu(moreView);
                break;
            case R.id.btn_top_cloud:
                LoginPrompt loginPrompt = LoginPrompt.fromActivity(this);
                loginPrompt.setTitle(Html.fromHtml(getString(R.string.dialog_login_msg_open_cloud)));
                // The callback opens the cloud space screen whatever value isLoggedIn carries.
                loginPrompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean isLoggedIn) {
                        CloudSpaceMainActivity.start(StoryDetailActivity.this);
                    }
                });
                break;
            case R.id.bottom_bar_menu_id_11:
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(true);
                }
                break;
            case R.id.bottom_bar_menu_id_16:
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(false);
                    bottomEditorBar.clearState();
                }
                break;
            case R.id.menu_story_rename:
                popupMenu.dismiss();
                break;
            case R.id.menu_story_add:
                SelectActivity.startSelect(this, storyAdapter.getSelectedImages(), 22, storyId);
                popupMenu.dismiss();
                break;
            case R.id.menu_story_remove:
                // Remove mode 6 is entered before the popup is dismissed; the rename and close
                // entries only dismiss it.
                setEditMode(6);
                popupMenu.dismiss();
                break;
            case R.id.men_story_close:
                popupMenu.dismiss();
                break;
            case R.id.tv_bottom_wide:
                // The wide bottom button acts on the selection only in modes 15 and 16, and shows
                // a tip instead when nothing is selected. In every case the screen then returns to
                // browse mode 5, which clears the selection after the next screen has been given
                // its own copy.
                if (editMode == 15) {
                    if (storyAdapter != null && storyAdapter.getSelectedCount() > 0) {
                        PhotoShareAndProcessActivity.startShare(StoryDetailActivity.this, new ArrayList<>(storyAdapter.getSelectedSet()));
                    } else {
                        ToastUtils.showBottomTip("请选择要分享的照片", ToastUtils.TipType.TYPE_ORANGE);
                    }
                } else if (editMode == 16) {
                    if (storyAdapter != null && storyAdapter.getSelectedCount() > 0) {
                        GalleryActionUtils.startStoryMomentForImages(StoryDetailActivity.this, new ArrayList<>(storyAdapter.getSelectedSet()), 14);
                    } else {
                        ToastUtils.showBottomTip("请选择照片", ToastUtils.TipType.TYPE_ORANGE);
                    }
                }
                setEditMode(5);
                break;
            case R.id.float_video_tv:
                // Each float button enters a selection mode and preselects everything; the choice
                // is confirmed later through the wide bottom button, handled above.
                setEditMode(16);
                storyAdapter.selectAll(true);
                ReportFacade.addItem(83281);
                StoryReport.reportTemplateOperation(28, -1, 0, "");
                break;
            case R.id.float_share_tv:
                setEditMode(15);
                storyAdapter.selectAll(true);
                ReportFacade.addItem(83277);
                StoryReport.reportTemplateOperation(26, -1, 0, "");
                break;
            default:
                break;
        }
    }

    /**
     * readIntent must run before the null check because it is where storyItem is looked up. When
     * no story is found the activity finishes before initViews, so the adapter and views stay
     * null, and onDestroy and onKeyDown handle that through their own null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.activity_classify_detail);
        readIntent();
        if (storyItem == null) {
            ToastUtils.showBottomTip("故事不存在", ToastUtils.TipType.TYPE_ORANGE);
            finish();
            return;
        }

        initViews();
        // Registration comes after initViews, so the event handlers, which use storyAdapter
        // without a null check, receive events only once it exists. The isRegistered guard avoids
        // EventBus's exception on a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ReportFacade.addItem(83275);
        TaskManager.getInstance().recordShow(3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending adapter tasks and any running fling are stopped; each step checks for null
        // because onCreate may have finished before initViews.
        if (storyAdapter != null) {
            storyAdapter.cancelTasks();
        }
        if (twoWayView != null) {
            twoWayView.stopScroll();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Closes the screen, after showing the delete_story_if_photo_less_than_3 tip, when a
     * ResultEvent with eventId 9 carries this story's id in retCode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResultEvent event) {
        if (event == null) {
            return;
        }
        if (!isActivityAlive()) {
            return;
        }
        if (event.eventId == 9 && event.retCode == storyId) {
            if (isActivityAlive()) {
                ToastUtils.showBottomTipByRes(R.string.delete_story_if_photo_less_than_3, ToastUtils.TipType.TYPE_ORANGE);
                finish();
            }
        }
    }

    /**
     * Keeps the grid in step with image changes reported through EventBus. Case 4 queues the
     * listed images as a "delete" task. Case 3 redraws the grid unless the adapter is still
     * loading. Case 6 rebinds each listed image still present in the grid, found by key, and then
     * recomputes the section counts once for the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        if (!isActivityAlive()) {
            return;
        }
        switch (event.getEventId()) {
            case 4:
                if (event.imageList != null && event.imageList.size() > 0) {
                    ArrayList<ImageInfo> itemList = new ArrayList<ImageInfo>();
                    // Copied, so the queued task does not share the event's list.
                    itemList.addAll(event.imageList);
                    TaggedValue<ArrayList<AbsImageInfo>> deleteTV = new TaggedValue<ArrayList<AbsImageInfo>>(new ArrayList<AbsImageInfo>(itemList), "delete");
                    storyAdapter.addTask(deleteTV);
                }
                break;
            case 3:
                if (!storyAdapter.isLoading()) {
                    storyAdapter.notifyDataSetChanged();
                }
                break;
            case 6:
                if (event.imageList != null && event.imageList.size() > 0) {
                    for (int i = 0; i < event.imageList.size(); i++) {
                        final AbsImageInfo imageInfo = event.imageList.get(i);
                        int orignPosition = storyAdapter.indexOfPath(storyAdapter.getItems(), imageInfo.getKey());
                        // Images not in this story give a negative index and are skipped.
                        if (orignPosition >= 0) {
                            storyAdapter.refreshItem(orignPosition);
                        }
                    }
                    storyAdapter.updateSectionCounts(new ArrayList<>(event.imageList));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back in any select mode returns to browse mode and consumes the key; otherwise the key goes
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 返回键用于退出编辑模式
            if (storyAdapter != null && storyAdapter.isSelectMode()) {
                setEditMode(5);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Everything in outState is cleared, including the view and fragment state that the super
        // call just saved, so a recreated activity starts from the intent extras alone and looks
        // the story up again.
        outState.clear();
    }

    /**
     * A touch that reaches the activity, meaning no child view consumed it, first commits any
     * pending title edit.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        commitTitleEdit();
        return super.onTouchEvent(event);
    }

    /**
     * Finishes an in-place title edit. It looks for et_head_title inside the first attached child
     * of the grid and acts only if that field has focus. The text is copied into adapter item 0
     * when that item has type 5, with selected2 reset to false; then the field is hidden and the
     * top bar shows the new title.
     */
    private void commitTitleEdit() {
        if (storyAdapter.getItemCount() > 0 && twoWayView.getChildAt(0) != null) {
            final EditText editText = (EditText) twoWayView.getChildAt(0).findViewById(R.id.et_head_title);
            if (editText != null && editText.isFocused()) {
                editText.clearFocus();
                StoryImageItem storyImageItem = storyAdapter.getItemAt(0);
                String title = editText.getText().toString();
                if (storyImageItem.itemType == 5) {
                    storyImageItem.selected2 = false;
                    storyImageItem.title6 = title;
                }
                editText.setVisibility(View.INVISIBLE);
                topBarTitle.setText(title);
            }
        }
    }

    /**
     * Feeds the story's images into the adapter as an "init" task. With showEmpty true the story
     * is fetched again from StoryManager first; initViews passes false and reuses the object
     * readIntent found. The title is pushed and the choice button hidden in both cases. The
     * summary is refreshed even for a story with no images, which queues no task and shows
     * "共0张照片".
     */
    private void loadStory(boolean showEmpty) {
        final ArrayList<ImageInfo> itemList = new ArrayList<>();

        if (showEmpty) {
            this.storyItem = StoryManager.getInstance().getStory(storyMonth, storyId);
        }
        storyAdapter.onUpdate(storyItem.title);
        choiceButton.setVisibility(View.GONE);
        itemList.addAll(storyItem.images);
        if (itemList.size() > 0) {
            TaggedValue<ArrayList<AbsImageInfo>> initTV = new TaggedValue<ArrayList<AbsImageInfo>>(new ArrayList<AbsImageInfo>(itemList), "init");
            storyAdapter.addTask(initTV);
        }
        updateSummary();
    }

    /**
     * Refreshes the editor texts after each selection change reported by the adapter's
     * StateListener. The count drives the editor title and whether the bottom bar menus are
     * enabled. The boolean picks between the choose_no_all and str_section_choose_all labels on
     * both editor-right views. For example, 7 selected in mode 15 enables the menus and sets the
     * wide button to story_share_photo_set_num formatted with 7.
     */
    private void updateSelectionUi(boolean isAllSelected, int selectCount) {
        if (selectCount > 0) {
            bottomEditorBar.enableAllMenus();
            editorTitle.setText(String.format(getString(R.string.select_count), selectCount));
        } else {
            bottomEditorBar.disableAllMenus();
            editorTitle.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }
        if (isAllSelected) {
            editorRight.setText(this.getString(R.string.choose_no_all));
            editorRightCopy.setText(this.getString(R.string.choose_no_all));
        } else {
            editorRight.setText(this.getString(R.string.str_section_choose_all));
            editorRightCopy.setText(R.string.str_section_choose_all);
        }
        bottomEditorBar.updateRomText();
        // In modes other than 15 and 16 the wide button text is left as it is, and a negative
        // count matches neither branch.
        if (selectCount == 0) {
            if (editMode == 15) {
                bottomWideTv.setText(R.string.story_share_photo_set);
            } else if (editMode == 16) {
                bottomWideTv.setText(R.string.story_make_moment_video);
            }
        } else if (selectCount > 0) {
            if (editMode == 15) {
                bottomWideTv.setText(String.format(getString(R.string.story_share_photo_set_num), selectCount));
            } else if (editMode == 16) {
                bottomWideTv.setText(String.format(getString(R.string.story_make_moment_video_num), selectCount));
            }
        }
    }

    /**
     * Counts an item of storyItem.images as a photo when ImageInfoUtils.isStaticImage is true,
     * otherwise as a video when isVideo is true; an item matching neither is not counted. The text
     * names only the kinds that are present: 5 photos and 0 videos give "共5张照片", 0 and 2 give
     * "共2个视频", and 3 and 2 give "共3张照片, 2个视频". With nothing counted, the photo form with 0 is
     * used.
     */
    private void updateSummary() {
        final ArrayList<ImageInfo> itemList = new ArrayList<>();

        itemList.addAll(storyItem.images);
        int videoCount = 0;
        int photoCount = 0;
        for (ImageInfo imageInfo : itemList) {
            if (ImageInfoUtils.isStaticImage(imageInfo)) {
                // 图片
                photoCount++;
            } else if (ImageInfoUtils.isVideo(imageInfo)) {
                videoCount++;
            }
        }
        String summary;
        if (videoCount == 0) {
            summary = String.format("共%d张照片", photoCount);
        } else if (photoCount == 0) {
            summary = String.format("共%d个视频", videoCount);
        } else {
            summary = String.format("共%d张照片, %d个视频", photoCount, videoCount);
        }
        summaryTv.setText(summary);
    }

    /**
     * Switches the screen between browse mode 5 and the selection modes. Each listed mode clears
     * the adapter's selection before setting the select flag and the OptionType whose matcher then
     * governs selection and drawing, and it swaps the normal and editor top bars, the float layout
     * and the wide bottom layout. Modes 3 and 4 show bottomEditorBar, with true and false
     * respectively, and hand it the adapter's selected set, while modes 6, 15 and 16 hide it. An
     * unlisted mode only changes editMode, and without an adapter the field changes but the UI
     * does not.
     */
    private void setEditMode(int mode) {
        int previousMode = editMode;
        editMode = mode;
        if (storyAdapter != null) {
            switch (mode) {
                case 15: // 分享
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBarView.setVisibility(View.VISIBLE);
                    editorRight.setVisibility(View.GONE);
                    editorRightCopy.setVisibility(View.VISIBLE);
                    bottomEditorBar.hideBar();
                    storyAdapter.clearSelection();
                    storyAdapter.setSelectMode(true);
                    storyAdapter.setSectionMode(OptionType.SHARE);
                    setTintDrawable(R.drawable.primary_white_gradient, true);
                    floatLayout.setVisibility(View.INVISIBLE);
                    bottomWideLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // 上传所有未备份的
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBarView.setVisibility(View.VISIBLE);
                    editorRight.setVisibility(View.GONE);
                    editorRightCopy.setVisibility(View.VISIBLE);
                    bottomEditorBar.showBar(true);
                    storyAdapter.clearSelection();
                    storyAdapter.setSelectMode(true);
                    storyAdapter.setSectionMode(OptionType.UPLOAD);
                    bottomEditorBar.setSelectedItems(storyAdapter.getSelectedSet());
                    setTintDrawable(R.drawable.primary_white_gradient, true);
                    floatLayout.setVisibility(View.INVISIBLE);
                    bottomWideLayout.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    // Mode 4 is refused on an empty grid: a tip is shown, editMode goes back to
                    // its previous value, and the method returns without touching the UI or
                    // notifying the adapter. onClick rechecks editMode afterwards for exactly this
                    // case.
                    if (storyAdapter.getItemCount() < 1) {
                        ToastUtils.showBottomTipByRes(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                        editMode = previousMode;
                        return;
                    }
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBarView.setVisibility(View.VISIBLE);
                    editorRight.setVisibility(View.GONE);
                    editorRightCopy.setVisibility(View.VISIBLE);
                    bottomEditorBar.showBar(false);
                    storyAdapter.clearSelection();
                    storyAdapter.setSelectMode(true);
                    storyAdapter.setSectionMode(OptionType.UPLOAD_ALL);
                    bottomEditorBar.setSelectedItems(storyAdapter.getSelectedSet());
                    setTintDrawable(R.drawable.primary_white_gradient, true);
                    floatLayout.setVisibility(View.INVISIBLE);
                    bottomWideLayout.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBarView.setVisibility(View.VISIBLE);
                    editorRight.setVisibility(View.GONE);
                    editorRightCopy.setVisibility(View.VISIBLE);
                    bottomEditorBar.hideBar();
                    storyAdapter.clearSelection();
                    storyAdapter.setSelectMode(true);
                    storyAdapter.setSectionMode(OptionType.REMOVE);
                    setTintDrawable(R.drawable.primary_white_gradient, true);
                    floatLayout.setVisibility(View.INVISIBLE);
                    bottomWideLayout.setVisibility(View.INVISIBLE);
                    break;
                case 16: // 故事视频
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBarView.setVisibility(View.VISIBLE);
                    editorRight.setVisibility(View.GONE);
                    editorRightCopy.setVisibility(View.VISIBLE);
                    bottomEditorBar.hideBar();
                    storyAdapter.clearSelection();
                    storyAdapter.setSelectMode(true);
                    storyAdapter.setSectionMode(OptionType.MOMENT_PLAYER);
                    setTintDrawable(R.drawable.primary_white_gradient, true);
                    floatLayout.setVisibility(View.INVISIBLE);
                    bottomWideLayout.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    // 普通浏览模式
                    topBarView.setVisibility(View.VISIBLE);
                    editorTopBarView.setVisibility(View.INVISIBLE);
                    editorRight.setVisibility(View.GONE);
                    editorRightCopy.setVisibility(View.VISIBLE);
                    editorRightCopy.setText(R.string.str_section_choose_all);
                    bottomEditorBar.hideBar();
                    // Browse mode restores the normal tint through updateTintColor instead of the
                    // white gradient the select modes use, and resets the copy button's label to
                    // choose-all.
                    updateTintColor();
                    storyAdapter.clearSelection();
                    storyAdapter.setSelectMode(false);
                    storyAdapter.setSectionMode(OptionType.NONE);
                    floatLayout.setVisibility(View.VISIBLE);
                    bottomWideLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            // Rebinds every holder, so the matcher for the new OptionType redraws masks and
            // section tips.
            storyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any Throwable while reading extras or looking up the story leaves storyItem null. The
     * defaults are -1 for storyId and from, and storyMonth stays null when started through
     * startFromOutside.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                storyId = intent.getIntExtra("extra_story_id", -1);
                from = intent.getIntExtra("key_from", -1);
                storyMonth = intent.getStringExtra("extra_story_month");
                this.storyItem = StoryManager.getInstance().getStory(storyMonth, storyId);
                intent.getBooleanExtra("extra_come_outter", false);
            } catch (Throwable e) {
                // 读取参数失败时忽略，由 onCreate 处理空故事
            }
        }

    }

    /**
     * Binds the views and listeners, builds the adapter with one SelectionMatcher per OptionType,
     * and sets up the grid's recycling, scroll fading and preloading. It then creates the
     * float-layout animators and finally loads the story. loadStory runs last, so the adapter
     * already has its matchers, listeners and title when the init task is queued.
     */
    private void initViews() {
        // The title falls back to an empty string when the story has none; it is used for both the
        // adapter and the top bar.
        String title = "";
        if (this.storyItem != null && !TextUtils.isEmpty(storyItem.title)) {
            title = storyItem.title;
        }
        spacing = ThumbLayoutConfig.getInstance(this).getSpacing();
        rootView = findViewById(R.id.rl_root);
        topBarView = findViewById(R.id.include_top_bar);
        editorTopBarView = findViewById(R.id.include_editor_top_bar);
        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        topBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        editorTitle = (TextView) findViewById(R.id.tv_editor_title);
        editorRight = (TextView) findViewById(R.id.tv_editor_right);
        editorRightCopy = (TextView) findViewById(R.id.tv_editor_right_copy);
        uploadTitleView = findViewById(R.id.iv_title_upload);
        backView = findViewById(R.id.iv_back);
        bottomEditorBar = (BottomEditorBar) findViewById(R.id.bottom_editor_bar);
        closeEditorView = findViewById(R.id.iv_close_editor);
        bottomWideTv = (TextView) findViewById(R.id.tv_bottom_wide);
        bottomWideTv.setOnClickListener(this);
        bottomEditorBar.updateItemAt(2007, 111);
        bottomWideLayout = findViewById(R.id.ly_bottom_wide);
        moreView = findViewById(R.id.iv_more);
        cloudButton = (CloudButton) findViewById(R.id.btn_top_cloud);
        moreView.setVisibility(View.GONE);
        summaryTv = (TextView) findViewById(R.id.top_summary_tv);
        floatLayout = findViewById(R.id.float_ly);
        floatLayout.setOnClickListener(this);
        floatVideoView = findViewById(R.id.float_video_tv);
        floatVideoView.setOnClickListener(this);
        floatShareView = findViewById(R.id.float_share_tv);
        floatShareView.setOnClickListener(this);
        twoWayView = (TwoWayView) findViewById(R.id.two_way_view);
        choiceButton = (Button) findViewById(R.id.choice_btn);

        backView.setOnClickListener(this);
        editorRight.setOnClickListener(this);
        editorRightCopy.setOnClickListener(this);
        bottomEditorBar.setOnClickListener(this);
        bottomEditorBar.setOnMenuItemClickListener(this);
        closeEditorView.setOnClickListener(this);

        moreView.setOnClickListener(this);
        cloudButton.setOnClickListener(this);
        cloudButton.setNeedHide(true);
        uploadTitleView.setOnClickListener(this);
        uploadTitleView.setVisibility(View.GONE);
        choiceButton.setOnClickListener(this);

        twoWayView = (TwoWayView) findViewById(R.id.two_way_view);
        twoWayView.addItemDecoration(new SpacingItemDecoration(spacing, spacing));
        twoWayView.setHasFixedSize(true);
        twoWayView.setLongClickable(true);
        twoWayView.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);

        preloader = new GlideImageLoader<StoryImageItem>(this);
        preloader.setPreloadSize(10);

        storyAdapter = new StoryDetailAdapter(StoryDetailActivity.this, preloader, storyId);
        // The adapter reports each selection change here with a flag and the selected count.
        storyAdapter.setStateListener(new DataLoadAdapter.StateListener() {
            @Override
            public void onStateChanged(boolean isSelectMode, int selectCount) {
                updateSelectionUi(isSelectMode, selectCount);
            }
        });

        // NONE matcher for browse mode: any photo item that has image info matches. Photos are
        // drawn without a mask or remark, and section rows show the backup text tip.
        storyAdapter.putItemState(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem galleryItem, OptionType sectionMode) {
                if (storyAdapter == null) {
                    return false;
                } else {
                    if (galleryItem == null) {
                        return false;
                    }
                    if (galleryItem.itemType == 1 && galleryItem.imageInfo != null) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType sectionMode, RecyclerView.ViewHolder holder) {
                // Holders are cast directly here, so a type-1 item must be bound to a
                // StoryPhotoHolder and a type-0 item to a StoryCategoryHolder.
                if (galleryItem.itemType == 1) {
                    ((StoryPhotoHolder) holder).setMaskState(false, "");
                }

                if (galleryItem.itemType == 0) {
                    SelectionCounter counter = galleryItem.checkedState;
                    // Section row rule, shared by every matcher below: canSelect is false once the
                    // count stored for this mode equals flaggedCount, and the tip is choose-none
                    // when that count plus selectedCount equals flaggedCount, else choose-all. For
                    // example, with flaggedCount 10 and a mode count of 4, selecting 6 gives 10
                    // and choose-none, while selecting 3 gives 7 and choose-all.
                    boolean canSelect = counter.getCountForKey(sectionMode) != counter.flaggedCount;
                    String tip = "";
                    switch (sectionMode) {
                        case NONE:
                            tip = activityContext.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            final int tipStrRes = (counter.getCountForKey(sectionMode) + counter.selectedCount == counter.flaggedCount) ? R.string.str_section_choose_none : R.string.str_section_choose_all;
                            tip = activityContext.getString(tipStrRes);
                            break;
                    }
                    ((StoryCategoryHolder) holder).updateBackup(canSelect, tip);
                }
            }
        });

        // UPLOAD matcher for mode 3: only photos whose imageInfo.status is -1 can be selected; the
        // others are masked and carry a status remark.
        storyAdapter.putItemState(OptionType.UPLOAD, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem galleryItem, OptionType sectionMode) {
                if (storyAdapter == null) {
                    return false;
                }
                if (galleryItem == null) {
                    return false;
                }
                if (galleryItem.itemType != 1) {
                    return false;
                }
                if (galleryItem.imageInfo == null) {
                    return false;
                }
                int status = galleryItem.imageInfo.status;
                return status == -1;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType sectionMode, RecyclerView.ViewHolder holder) {
                if (galleryItem != null && galleryItem.itemType == 1) {
                    boolean canSelect = matches(galleryItem, sectionMode);
                    int status = galleryItem.imageInfo.status;
                    String remark = "";
                    // Remark by status: -1 and 3 show none, 0, 1 and 4 show in_backup_queue, and 2
                    // shows had_backup; any other status keeps the empty remark. Since -1 is the
                    // only selectable status, a status-3 photo is masked with no remark.
                    if (status == -1 || status == 3) {
                        remark = "";
                    } else if (status == 0 || status == 1 || status == 4) {
                        remark = getString(R.string.in_backup_queue);
                    } else if (status == 2) {
                        remark = getString(R.string.had_backup);
                    }

                    ((StoryPhotoHolder) holder).setMaskState(!canSelect, remark);
                }
                if (galleryItem != null && galleryItem.itemType == 0) {
                    SelectionCounter counter = galleryItem.checkedState;
                    boolean canSelect = counter.getCountForKey(sectionMode) != counter.flaggedCount;
                    String tip = "";
                    switch (sectionMode) {
                        case NONE:
                            tip = activityContext.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            final int tipStrRes = (counter.getCountForKey(sectionMode) + counter.selectedCount == counter.flaggedCount) ? R.string.str_section_choose_none : R.string.str_section_choose_all;
                            tip = activityContext.getString(tipStrRes);
                            break;
                    }
                    // The instanceof check skips holders of another class instead of casting them.
                    if (holder instanceof StoryCategoryHolder) {
                        ((StoryCategoryHolder) holder).updateBackup(canSelect, tip);
                    }
                }
            }
        });

        // UPLOAD_ALL matcher for mode 4: every photo item is selectable whatever its status, so
        // photo masks are cleared; items of other types do not match.
        storyAdapter.putItemState(OptionType.UPLOAD_ALL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem galleryItem, OptionType sectionMode) {
                if (storyAdapter == null) {
                    return false;
                }
                if (galleryItem == null) {
                    return false;
                }
                if (galleryItem.itemType != 1) {
                    return false;
                }

                return true;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType sectionMode, RecyclerView.ViewHolder holder) {
                if (galleryItem != null && galleryItem.itemType == 1) {
                    boolean canSelect = matches(galleryItem, sectionMode);
                    ((StoryPhotoHolder) holder).setMaskState(!canSelect, "");
                }
                if (galleryItem != null && galleryItem.itemType == 0) {
                    SelectionCounter counter = galleryItem.checkedState;
                    boolean canSelect = counter.getCountForKey(sectionMode) != counter.flaggedCount;
                    String tip = "";
                    switch (sectionMode) {
                        case NONE:
                            tip = activityContext.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            final int tipStrRes = (counter.getCountForKey(sectionMode) + counter.selectedCount == counter.flaggedCount) ? R.string.str_section_choose_none : R.string.str_section_choose_all;
                            tip = activityContext.getString(tipStrRes);
                            break;
                    }
                    if (holder instanceof StoryCategoryHolder) {
                        ((StoryCategoryHolder) holder).updateBackup(canSelect, tip);
                    }
                }
            }
        });

        // REMOVE matcher for mode 6: the same rule as UPLOAD_ALL, so any photo item can be
        // selected.
        storyAdapter.putItemState(OptionType.REMOVE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem galleryItem, OptionType sectionMode) {
                if (storyAdapter == null) {
                    return false;
                }
                if (galleryItem == null) {
                    return false;
                }
                if (galleryItem.itemType != 1) {
                    return false;
                }

                return true;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType sectionMode, RecyclerView.ViewHolder holder) {
                if (galleryItem.itemType == 1) {
                    boolean canSelect = matches(galleryItem, sectionMode);
                    ((StoryPhotoHolder) holder).setMaskState(!canSelect, "");
                }
                if (galleryItem.itemType == 0) {
                    SelectionCounter counter = galleryItem.checkedState;
                    boolean canSelect = counter.getCountForKey(sectionMode) != counter.flaggedCount;
                    String tip = "";
                    switch (sectionMode) {
                        case NONE:
                            tip = activityContext.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            final int tipStrRes = (counter.getCountForKey(sectionMode) + counter.selectedCount == counter.flaggedCount) ? R.string.str_section_choose_none : R.string.str_section_choose_all;
                            tip = activityContext.getString(tipStrRes);
                            break;
                    }
                    if (holder instanceof StoryCategoryHolder) {
                        ((StoryCategoryHolder) holder).updateBackup(canSelect, tip);
                    }
                }
            }
        });

        // SHARE matcher for mode 15: any photo item matches, whether or not it has image info.
        storyAdapter.putItemState(OptionType.SHARE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem galleryItem, OptionType sectionMode) {
                if (storyAdapter == null) {
                    return false;
                }
                if (galleryItem == null) {
                    return false;
                }
                return galleryItem.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType sectionMode, RecyclerView.ViewHolder holder) {
                if (galleryItem.itemType == 1) {
                    boolean canSelect = matches(galleryItem, sectionMode);
                    ((StoryPhotoHolder) holder).setMaskState(!canSelect, "");
                }
                if (galleryItem.itemType == 0) {
                    SelectionCounter counter = galleryItem.checkedState;
                    boolean canSelect = counter.getCountForKey(sectionMode) != counter.flaggedCount;
                    String tip = "";
                    switch (sectionMode) {
                        case NONE:
                            tip = activityContext.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            final int tipStrRes = (counter.getCountForKey(sectionMode) + counter.selectedCount == counter.flaggedCount) ? R.string.str_section_choose_none : R.string.str_section_choose_all;
                            tip = activityContext.getString(tipStrRes);
                            break;
                    }
                    if (holder instanceof StoryCategoryHolder) {
                        ((StoryCategoryHolder) holder).updateBackup(canSelect, tip);
                    }
                }
            }
        });

        // MOMENT_PLAYER matcher for mode 16: the same rule as SHARE.
        storyAdapter.putItemState(OptionType.MOMENT_PLAYER, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem galleryItem, OptionType sectionMode) {
                if (storyAdapter == null) {
                    return false;
                }
                if (galleryItem == null) {
                    return false;
                }
                return galleryItem.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType sectionMode, RecyclerView.ViewHolder holder) {
                if (galleryItem.itemType == 1) {
                    boolean canSelect = matches(galleryItem, sectionMode);
                    ((StoryPhotoHolder) holder).setMaskState(!canSelect, "");
                }
                if (galleryItem.itemType == 0) {
                    SelectionCounter counter = galleryItem.checkedState;
                    boolean canSelect = counter.getCountForKey(sectionMode) != counter.flaggedCount;
                    String tip = "";
                    switch (sectionMode) {
                        case NONE:
                            tip = activityContext.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            final int tipStrRes = (counter.getCountForKey(sectionMode) + counter.selectedCount == counter.flaggedCount) ? R.string.str_section_choose_none : R.string.str_section_choose_all;
                            tip = activityContext.getString(tipStrRes);
                            break;
                    }
                    if (holder instanceof StoryCategoryHolder) {
                        ((StoryCategoryHolder) holder).updateBackup(canSelect, tip);
                    }
                }
            }
        });

        // The title is pushed before any data loads; loadStory pushes storyItem.title again.
        storyAdapter.onUpdate(title);

        // An item counts as safe only while its position lies between the first and last visible
        // positions inclusive; for example, with positions 4 to 19 visible, 10 is safe and 25 is
        // not. Any layout manager other than SpannableGridLayoutManager, or none at all, makes
        // every position unsafe. When the adapter reports that the range changed, scrolling is
        // stopped.
        storyAdapter.setSafeRangeListener(new DataLoadAdapter.SafeRangeListener() {
            @Override
            public void onSafeRangeChanged() {
                twoWayView.stopScroll();
            }

            @Override
            public boolean isItemSafe(int position) {
                RecyclerView.LayoutManager layoutManager = twoWayView.getLayoutManager();
                if (layoutManager == null || !(layoutManager instanceof SpannableGridLayoutManager)) {
                    return false;
                }
                TwoWayLayoutManager layoutManager1 = (SpannableGridLayoutManager) twoWayView.getLayoutManager();
                int firstVisiblePosition = layoutManager1.findFirstVisiblePosition();
                int lastVisiblePosition = layoutManager1.findLastVisiblePosition();
                if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                    return true;
                }
                return false;
            }
        });

        // The activity itself receives the adapter's task, click and long-click callbacks.
        storyAdapter.setTaskListener(this);
        storyAdapter.setItemClickListener(this);
        storyAdapter.setItemLongClickListener(this);
        twoWayView.setAdapter(storyAdapter);

        // The pool for view type 1 holds up to 40 holders, and the view cache size is 0, so
        // off-screen photos go straight to the pool and are rebound when they scroll back.
        twoWayView.getRecycledViewPool().setMaxRecycledViews(1, 40);

        twoWayView.setItemViewCacheSize(0);

        // A recycled photo holder has its Glide request cleared, so a late load cannot land in a
        // reused thumbnail; the alive check matters because Glide.with throws for a destroyed
        // activity.
        twoWayView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder.getItemViewType() == 1 && isActivityAlive()) {
                    StoryPhotoHolder thumbHolder = (StoryPhotoHolder) holder;
                    Glide.with(StoryDetailActivity.this).clear(thumbHolder.thumbView);
                }
            }

        });
        // Fades floatLayout by scroll direction: dy > 0 fades it out, dy <= 0 fades it back in,
        // and reaching the idle state restores it. Because topBarVisible flips on the first event,
        // three consecutive events with dy 12 start the fade-out only once.
        twoWayView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !topBarVisible) {
                    topBarVisible = true;
                    // Both animators are cancelled before starting one; fadeInAnimator has an
                    // explicit start value of 0, so a layout caught mid fade-out jumps to 0 and
                    // then fades in.
                    fadeInAnimator.cancel();
                    fadeOutAnimator.cancel();
                    fadeInAnimator.start();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 && topBarVisible) {
                    topBarVisible = false;
                    fadeInAnimator.cancel();
                    fadeOutAnimator.cancel();
                    fadeOutAnimator.start();

                } else if (dy <= 0 && !topBarVisible) {
                    topBarVisible = true;
                    fadeInAnimator.cancel();
                    fadeOutAnimator.cancel();
                    fadeInAnimator.start();
                }
            }
        });

        setShadowAnimate(topBarShadow);
        preloader.attachPreloader(twoWayView, storyAdapter, storyAdapter);
        // Change animations are turned off, so item change notifications rebind holders in place
        // instead of crossfading old and new views.
        if (twoWayView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) twoWayView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        topBarTitle.setText(title);
        // The animators are created before loadStory queues data, and the scroll listener above
        // only uses them once scrolling happens.
        fadeInAnimator = ObjectAnimator.ofFloat(floatLayout, "Alpha", 0, 1.0f);
        fadeOutAnimator = ObjectAnimator.ofFloat(floatLayout, "Alpha", 1.0f, 0);
        fadeInAnimator.setDuration(300);
        fadeOutAnimator.setDuration(300);
        loadStory(false);
    }

    /**
     * Builds the popup once and shows it as a dropdown under v, shifted left by the menu width
     * minus two thirds of v's width and raised by a third of v's height. For example, a 300 px
     * menu width on a 90 by 60 px anchor gives x = -(300 - 60) = -240 and y = -20, using integer
     * division.
     */
    private void showMenu(View v) {
        if (popupMenu == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_story_detail_menu, null);
            contentView.findViewById(R.id.menu_story_rename).setOnClickListener(this);
            contentView.findViewById(R.id.menu_story_add).setOnClickListener(this);
            contentView.findViewById(R.id.menu_story_remove).setOnClickListener(this);
            contentView.findViewById(R.id.men_story_close).setOnClickListener(this);
            popupMenu = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // The transparent background means only the inflated layout is drawn; with focusable
            // and outside-touchable set, a touch outside the popup or the back key can dismiss it.
            popupMenu.setBackgroundDrawable(new ColorDrawable(0x0));
            popupMenu.setFocusable(true);
            popupMenu.setOutsideTouchable(true);
        }
        int width = getResources().getDimensionPixelSize(R.dimen.album_detail_popup_menu_width);
        popupMenu.showAsDropDown(v, -(width - v.getWidth() * 2 / 3), -v.getHeight() / 3);
    }
}
