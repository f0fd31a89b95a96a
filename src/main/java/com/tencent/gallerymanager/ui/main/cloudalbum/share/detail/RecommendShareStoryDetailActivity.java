/*
 * Shows the still images of one stored story in a grid and lets the user post them to a shared
 * cloud album. onCreate reads the story id and month from the intent, looks the story up in
 * StoryManager, builds the views and adapter, and queues up to the first 20 static images as a
 * load task. Two modes, browsing (5) and selecting (4), switch the adapter between plain display
 * and batch selection; taps, long presses and back presses move between them. The save button
 * gathers images, asks for login, then either hands them to SendPhoto2ShareAlbumManager or creates
 * a new album through ShareAlbumRepository, whose result comes back through
 * onEvent(CloudAlbumEntry). EventBus events refresh, delete or close the story while the activity
 * is registered, from onCreate to onDestroy.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumShareActivity;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.database.StoryExtDao;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.ResultEvent;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.SpacingItemDecoration;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayView;
import com.tencent.gallerymanager.ui.holder.StoryCategoryHolder;
import com.tencent.gallerymanager.ui.holder.StoryPhotoHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.ShareAlbumRepository;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.recommend.SendPhoto2ShareAlbumManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.tabs.SelectTimelineFragment;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.story.object.StoryImageItem;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own task, item-click, long-click and view-click listener, so adapter
 * callbacks and header button taps all come back to the methods below.
 */
public class RecommendShareStoryDetailActivity extends BaseFragmentTintBarActivity
    implements DataLoadAdapter.TaskListener, ViewClickCallback, ViewLongClickCallback, View.OnClickListener{

  private static final String TAG = RecommendShareStoryDetailActivity.class.getSimpleName();
  /**
   * Set to the activity itself in onCreate; the selection matchers use it to look up section
   * header strings.
   */
  private Context appContext;

  private View rootView;
  private View backView;
  private TextView titleView;
  private ImageView headBgView;
  private TextView saveAlbumView;
  private View nonePhotoView;

  /**
   * Read from ThumbLayoutConfig in initViews and used as both the horizontal and vertical gap
   * between grid cells.
   */
  private int itemSpacing;
  /**
   * Stays -1 when the intent has no story id; with storyMonth it is the key for StoryManager
   * lookups, and onEvent(ResultEvent) compares it with retCode.
   */
  private int storyId;
  private String storyMonth;
  /**
   * The empty default is replaced in readIntent by the intent extra, which is null when the extra
   * is missing; it is then added to the report sent after an album is created.
   */
  private String recommendTag = "";
  /**
   * Looked up in readIntent and, on reload, in loadStoryItems; when it is null, onCreate finishes
   * the activity before any view is built.
   */
  private StoryDbItem storyItem;
  private TwoWayView recyclerView;
  private ShareDetailAdapter adapter;
  private GlideImageLoader<StoryImageItem> imageLoader;
  // 5: browsing, 4: selecting photos to post
  private int mode = 5;
  /**
   * Header backgrounds; initViews picks one from the hash of the story title, so a given title
   * always gets the same background.
   */
  private final int[] bgResIds =
      new int[] {
        R.drawable.bg_nor01,
        R.drawable.bg_nor02,
        R.drawable.bg_nor03,
        R.drawable.bg_nor04,
        R.drawable.bg_nor05,
        R.drawable.bg_nor06,
        R.drawable.bg_nor07,
        R.drawable.bg_nor08
      };

  // 建立相册
  private ShareAlbumRepository uploadManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appContext = this;
    // The repository is built from the application object, not from the activity.
    uploadManager = new ShareAlbumRepository(AppManager.getInstance().application);
    setContentView(R.layout.activity_recommend_share_detail);
    setStatusBarTransparent(null);

    // readIntent must run before initViews, because initViews reads storyItem for the title and
    // loadStoryItems needs it to queue images.
    readIntent();
    // This path finishes before views, the adapter and EventBus registration exist, which is why
    // onDestroy checks adapter and recyclerView for null and checks registration before
    // unregistering.
    if (storyItem == null) {
      ToastUtils.showBottomTip("故事不存在", ToastUtils.TipType.TYPE_ORANGE);
      finish();
      return;
    }
    initViews();

    // EventBus throws if the same subscriber is registered twice, so registration is guarded.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    // Records a fixed analytics item on each successful open.
    ReportFacade.addItem(83275);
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
  protected void onDestroy() {
    super.onDestroy();
    // Stops any queued load or delete tasks so they don't report back to a destroyed activity.
    if (adapter != null) {
      adapter.cancelTasks();
    }
    if (recyclerView != null) {
      recyclerView.stopScroll();
    }

    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Clears everything the superclass wrote to the bundle, so a recreated activity gets no saved
    // view or fragment state and rebuilds itself from the intent.
    outState.clear();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return super.onTouchEvent(event);
  }

  /**
   * Registers one SelectionMatcher for each display mode the adapter can take. For each mode,
   * matches decides whether an item is selectable, and bindViewHolder draws the image mask or the
   * section header label. Must run after imageLoader is created, since the adapter is built with
   * it; initViews keeps that order.
   */
  private void setupAdapter() {
    adapter = new ShareDetailAdapter(this, imageLoader, storyId);
    adapter.setStateListener(
        new DataLoadAdapter.StateListener() {
          @Override
          public void onStateChanged(boolean loading, int emptyCode) {}
        });
    // Browsing mode: any image item that carries image info matches, and images are drawn without
    // a mask.
    adapter.putItemState(
        OptionType.NONE,
        new SelectionMatcher() {

          @Override
          public boolean matches(GalleryItem item, OptionType state) {
            if (adapter == null) {
              return false;
            }
            if (item == null) {
              return false;
            }
            return item.itemType == adapter.ITEM_TYPE_IMAGE && item.imageInfo != null;
          }

          @Override
          public void bindViewHolder(
              GalleryItem item, OptionType displayMode, RecyclerView.ViewHolder holder) {
            if (item.itemType == adapter.ITEM_TYPE_IMAGE) {
              ((StoryPhotoHolder) holder).setMaskState(false, "");
            }
            if (item.itemType == adapter.ITEM_TYPE_SECTION) {
              // True when the mode count differs from flaggedCount; with flaggedCount 6, a mode
              // count of 4 gives true and a mode count of 6 gives false.
              boolean isSelectAll = item.checkedState.getCountForKey(displayMode) != item.checkedState.flaggedCount;
              String showText = "";
              // In NONE mode the label is always choose-all. In any other mode it becomes
              // choose-none once the mode count plus selectedCount equals flaggedCount; for
              // example 4 + 2 == 6 gives choose-none, and 3 + 2 gives choose-all.
              switch (displayMode) {
                case NONE:
                  showText = appContext.getString(R.string.str_section_choose_all);
                  break;
                default:
                  boolean isSelectNone =
                      item.checkedState.getCountForKey(displayMode) + item.checkedState.selectedCount
                          == item.checkedState.flaggedCount;

                  showText =
                      isSelectNone
                          ? appContext.getString(R.string.str_section_choose_none)
                          : appContext.getString(R.string.str_section_choose_all);
                  break;
              }
              ((StoryCategoryHolder) holder).updateBackup(isSelectAll, showText);
            }
          }
        });
    // Upload mode: only images whose status is -1 can be selected; every other image gets a
    // shadow.
    adapter.putItemState(
        OptionType.UPLOAD,
        new SelectionMatcher() {
          @Override
          public boolean matches(GalleryItem item, OptionType state) {
            if (adapter == null) {
              return false;
            }
            return item != null
                && item.itemType == adapter.ITEM_TYPE_IMAGE
                && item.imageInfo != null
                && item.imageInfo.status == -1;
          }

          @Override
          public void bindViewHolder(
              GalleryItem item, OptionType displayMode, RecyclerView.ViewHolder holder) {
            if (item == null) {
              return;
            }
            if (item.itemType == adapter.ITEM_TYPE_IMAGE) {
              boolean isSelect = matches(item, displayMode);

              // 显示蒙层和文字
              String maskText = "";
              // Mask text by status: -1 or 3 show no text, 2 shows the had-backup string, and 0, 1
              // or 4 show the in-queue string; any other value also leaves the text empty.
              int state = item.imageInfo.status;
              if (state == -1
                  || state == 3) {
                maskText = "";
              } else if (state == 2) {
                maskText = getString(R.string.had_backup);
              } else if (state == 0
                  || state == 1
                  || state == 4) {
                maskText = getString(R.string.in_backup_queue);
              }
              // The shadow marks items that don't match. For example, an image with status 2 fails
              // matches, so it is dimmed and shows the had-backup text.
              boolean isShowShadow = !isSelect;
              ((StoryPhotoHolder) holder).setMaskState(isShowShadow, maskText);
            }
            if (item.itemType == adapter.ITEM_TYPE_SECTION) {
              boolean isSelectAll = item.checkedState.getCountForKey(displayMode) != item.checkedState.flaggedCount;
              String showText = "";
              switch (displayMode) {
                case NONE:
                  showText = appContext.getString(R.string.str_section_choose_all);
                  break;
                default:
                  boolean isSelectNone =
                      item.checkedState.getCountForKey(displayMode) + item.checkedState.selectedCount
                          == item.checkedState.flaggedCount;

                  showText =
                      isSelectNone
                          ? appContext.getString(R.string.str_section_choose_none)
                          : appContext.getString(R.string.str_section_choose_all);
                  break;
              }
              // Unlike the NONE binder, this one checks the holder type before casting.
              if (holder instanceof StoryCategoryHolder) {
                ((StoryCategoryHolder) holder).updateBackup(isSelectAll, showText);
              }
            }
          }
        });
    // Upload-all mode, which setMode(4) uses: every image item matches, even one without image
    // info, so no image is shadowed while selecting.
    adapter.putItemState(
        OptionType.UPLOAD_ALL,
        new SelectionMatcher() {
          @Override
          public boolean matches(GalleryItem item, OptionType state) {
            if (item == null || adapter == null) {
              return false;
            }
            return item.itemType == adapter.ITEM_TYPE_IMAGE;
          }

          @Override
          public void bindViewHolder(
              GalleryItem item, OptionType displayMode, RecyclerView.ViewHolder holder) {
            if (item == null) {
              return;
            }
            if (item.itemType == adapter.ITEM_TYPE_IMAGE) {
              boolean isSelect = matches(item, displayMode);
              boolean isShowShadow = !isSelect;
              ((StoryPhotoHolder) holder).setMaskState(isShowShadow, "");
            }
            if (item.itemType == adapter.ITEM_TYPE_SECTION) {
              boolean isSelectAll = item.checkedState.getCountForKey(displayMode) != item.checkedState.flaggedCount;
              String showText = "";
              switch (displayMode) {
                case NONE:
                  showText = appContext.getString(R.string.str_section_choose_all);
                  break;
                default:
                  boolean isSelectNone =
                      item.checkedState.getCountForKey(displayMode) + item.checkedState.selectedCount
                          == item.checkedState.flaggedCount;

                  showText =
                      isSelectNone
                          ? appContext.getString(R.string.str_section_choose_none)
                          : appContext.getString(R.string.str_section_choose_all);
                  break;
              }
              if (holder instanceof StoryCategoryHolder) {
                ((StoryCategoryHolder) holder).updateBackup(isSelectAll, showText);
              }
            }
          }
        });
    // Remove mode uses the same rule as upload-all: every image item is selectable and unshadowed.
    adapter.putItemState(
        OptionType.REMOVE,
        new SelectionMatcher() {
          @Override
          public boolean matches(GalleryItem item, OptionType state) {
            if (adapter == null) {
              return false;
            }
            return item != null && item.itemType == adapter.ITEM_TYPE_IMAGE;
          }

          @Override
          public void bindViewHolder(
              GalleryItem item, OptionType displayMode, RecyclerView.ViewHolder holder) {
            if (item.itemType == adapter.ITEM_TYPE_IMAGE) {
              boolean isSelect = matches(item, displayMode);
              boolean isShowShadow = !isSelect;
              ((StoryPhotoHolder) holder).setMaskState(isShowShadow, "");
            }
            if (item.itemType == adapter.ITEM_TYPE_SECTION) {
              boolean isSelectAll = item.checkedState.getCountForKey(displayMode) != item.checkedState.flaggedCount;
              String showText = "";
              switch (displayMode) {
                case NONE:
                  showText = appContext.getString(R.string.str_section_choose_all);
                  break;
                default:
                  boolean isSelectNone =
                      item.checkedState.getCountForKey(displayMode) + item.checkedState.selectedCount
                          == item.checkedState.flaggedCount;

                  showText =
                      isSelectNone
                          ? appContext.getString(R.string.str_section_choose_none)
                          : appContext.getString(R.string.str_section_choose_all);
                  break;
              }
              if (holder instanceof StoryCategoryHolder) {
                ((StoryCategoryHolder) holder).updateBackup(isSelectAll, showText);
              }
            }
          }
        });

    // Share mode matches every image item, the same as remove mode.
    adapter.putItemState(
        OptionType.SHARE,
        new SelectionMatcher() {
          @Override
          public boolean matches(GalleryItem item, OptionType state) {
            return adapter != null && item != null && item.itemType == adapter.ITEM_TYPE_IMAGE;
          }

          @Override
          public void bindViewHolder(
              GalleryItem item, OptionType displayMode, RecyclerView.ViewHolder holder) {
            if (item.itemType == adapter.ITEM_TYPE_IMAGE) {
              boolean isSelect = matches(item, displayMode);
              boolean isShowShadow = !isSelect;
              ((StoryPhotoHolder) holder).setMaskState(isShowShadow, "");
            }
            if (item.itemType == adapter.ITEM_TYPE_SECTION) {
              boolean isSelectAll = item.checkedState.getCountForKey(displayMode) != item.checkedState.flaggedCount;
              String showText = "";
              switch (displayMode) {
                case NONE:
                  showText = appContext.getString(R.string.str_section_choose_all);
                  break;
                default:
                  boolean isSelectNone =
                      item.checkedState.getCountForKey(displayMode) + item.checkedState.selectedCount
                          == item.checkedState.flaggedCount;

                  showText =
                      isSelectNone
                          ? appContext.getString(R.string.str_section_choose_none)
                          : appContext.getString(R.string.str_section_choose_all);
                  break;
              }
              if (holder instanceof StoryCategoryHolder) {
                ((StoryCategoryHolder) holder).updateBackup(isSelectAll, showText);
              }
            }
          }
        });

    // Moment-player mode also matches every image item; its binder is the same as share mode's.
    adapter.putItemState(
        OptionType.MOMENT_PLAYER,
        new SelectionMatcher() {
          @Override
          public boolean matches(GalleryItem item, OptionType state) {
            return adapter != null && item != null && item.itemType == adapter.ITEM_TYPE_IMAGE;
          }

          @Override
          public void bindViewHolder(
              GalleryItem item, OptionType displayMode, RecyclerView.ViewHolder holder) {
            if (item.itemType == adapter.ITEM_TYPE_IMAGE) {
              boolean isSelect = matches(item, displayMode);
              boolean isShowShadow = !isSelect;
              ((StoryPhotoHolder) holder).setMaskState(isShowShadow, "");
            }
            if (item.itemType == adapter.ITEM_TYPE_SECTION) {
              boolean isSelectAll = item.checkedState.getCountForKey(displayMode) != item.checkedState.flaggedCount;
              String showText = "";
              switch (displayMode) {
                case NONE:
                  showText = appContext.getString(R.string.str_section_choose_all);
                  break;
                default:
                  boolean isSelectNone =
                      item.checkedState.getCountForKey(displayMode) + item.checkedState.selectedCount
                          == item.checkedState.flaggedCount;

                  showText =
                      isSelectNone
                          ? appContext.getString(R.string.str_section_choose_none)
                          : appContext.getString(R.string.str_section_choose_all);
                  break;
              }
              if (holder instanceof StoryCategoryHolder) {
                ((StoryCategoryHolder) holder).updateBackup(isSelectAll, showText);
              }
            }
          }
        });
    // The adapter asks whether a position is in the visible window before doing work on it. With
    // the first visible position at 3 and the last at 14, position 10 is in range and 15 is not.
    // Any layout manager other than SpannableGridLayoutManager gives false for every position.
    adapter.setSafeRangeListener(
        new DataLoadAdapter.SafeRangeListener() {
          @Override
          public void onSafeRangeChanged() {
            // When the adapter reports a change in the visible range, scrolling is stopped so the
            // first and last visible positions stay fixed.
            recyclerView.stopScroll();
          }

          @Override
          public boolean isItemSafe(int position) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (null != layoutManager && layoutManager instanceof SpannableGridLayoutManager) {
              SpannableGridLayoutManager lm =
                  (SpannableGridLayoutManager) recyclerView.getLayoutManager();
              int firstVisibleItemPosC = lm.findFirstVisiblePosition();
              int lastVisibleItemPosC = lm.findLastVisiblePosition();
              return position >= firstVisibleItemPosC && position <= lastVisibleItemPosC;
            }
            return false;
          }
        });
    // These three registrations send load-task progress, taps and long presses to this activity.
    adapter.setTaskListener(this);
    adapter.setItemClickListener(this);
    adapter.setItemLongClickListener(this);
  }

  /**
   * Queues the story's images for the adapter. With reload true it fetches the story again first;
   * otherwise it uses the storyItem from readIntent. It keeps only static images and at most the
   * first 20. For example, 30 images of which 25 are static give the first 20 static images in
   * story order. If no static image is left, no task is queued.
   */
  private void loadStoryItems(boolean reload) {
    if (reload) {
      storyItem = StoryManager.getInstance().getStory(storyMonth, storyId);
    }
    if (storyItem == null || adapter == null) {
      return;
    }
    // The story title goes to the adapter before the image task is queued.
    adapter.onStateChanged(storyItem.title);
    List<ImageInfo> list = new ArrayList<>();
    // A copy, so removing non-static images below leaves storyItem.images untouched.
    List<ImageInfo> items = new ArrayList<>(storyItem.images);

    Iterator<ImageInfo> storyImageItemIterator = items.iterator();
    while (storyImageItemIterator.hasNext()) {
      if (!ImageInfoUtils.isStaticImage(storyImageItemIterator.next())) {
        storyImageItemIterator.remove();
      }
    }
    if (!items.isEmpty()) {
      if (items.size() <= 20) {
        list.addAll(items);
      } else {
        list.addAll(items.subList(0, 20));
      }
    }
    if (list.size() > 0) {
      // The tag "init" tells the adapter this is the initial fill; onEvent(ImageListEvent) queues
      // "delete" tasks the same way.
      TaggedValue<ArrayList<AbsImageInfo>> task = new TaggedValue<>(new ArrayList<AbsImageInfo>(list), "init");
      adapter.addTask(task);
    }
  }

  /**
   * Only reached through onTaskFinished. It shows the empty placeholder when the adapter has no
   * items and hides the save button with INVISIBLE, which keeps its layout space.
   */
  private void updateEmptyView() {
    if (adapter.getItemCount() <= 0) {
      nonePhotoView.setVisibility(View.VISIBLE);
      saveAlbumView.setVisibility(View.INVISIBLE);
    } else {
      nonePhotoView.setVisibility(View.GONE);
      saveAlbumView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Missing extras leave storyId at -1 and storyMonth and recommendTag null. Any exception thrown
   * while reading is swallowed, so storyItem stays null and onCreate closes the screen.
   */
  private void readIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      try {
        storyId = intent.getIntExtra("extra_story_id", -1);
        from = intent.getIntExtra("key_from", -1);
        storyMonth = intent.getStringExtra("extra_story_month");
        recommendTag = intent.getStringExtra("extra_story_recommend_tag");
        storyItem = StoryManager.getInstance().getStory(storyMonth, storyId);
        intent.getBooleanExtra("extra_come_outter", false);
      } catch (Throwable e) {
      }
    }
  }

  /**
   * Builds the header and grid and wires the adapter. It ends by loading the story's images, so it
   * needs storyItem already set.
   */
  private void initViews() {
    itemSpacing = ThumbLayoutConfig.getInstance(this).getSpacing();

    rootView = findViewById(R.id.rl_root);
    backView = findViewById(R.id.iv_back);
    backView.setOnClickListener(this);

    titleView = (TextView) findViewById(R.id.tv_head_title);
    String title = "";
    if (storyItem != null && !TextUtils.isEmpty(storyItem.title)) {
      title = storyItem.title;
    }
    titleView.setText(title);

    headBgView = (ImageView) findViewById(R.id.iv_head_bg);
    // The remainder can be negative, so abs keeps the index in 0..7. A hash of -13 gives -13 % 8 =
    // -5, so index 5 (bg_nor06); an empty title hashes to 0, so index 0.
    int resId = bgResIds[Math.abs(title.hashCode() % bgResIds.length)];
    headBgView.setImageResource(resId);

    saveAlbumView = (TextView) findViewById(R.id.tv_save_album);
    saveAlbumView.setOnClickListener(this);

    nonePhotoView = findViewById(R.id.rl_none_photo);

    recyclerView = (TwoWayView) findViewById(R.id.two_way_view);

    recyclerView.addItemDecoration(new SpacingItemDecoration(itemSpacing, itemSpacing));
    recyclerView.setHasFixedSize(true);
    recyclerView.setLongClickable(true);
    recyclerView.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);

    imageLoader = new GlideImageLoader<>(this);

    imageLoader.setPreloadSize(10);

    // The adapter must exist before setAdapter and before the recycler listener and preloader
    // below use it.
    setupAdapter();
    recyclerView.setAdapter(adapter);

    // View type 1 is pooled up to 40 holders. With no item view cache, holders that scroll off go
    // straight to the pool and through the recycler listener below.
    recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 40);
    recyclerView.setItemViewCacheSize(0);
    // When an image holder is recycled, its pending Glide load is cleared so a late image doesn't
    // land on a reused cell. This is skipped once the activity is no longer alive, because
    // Glide.with rejects a destroyed activity.
    recyclerView.setRecyclerListener(
        new RecyclerView.RecyclerListener() {
          @Override
          public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() == adapter.ITEM_TYPE_IMAGE) {
              if (isActivityAlive()) {
                StoryPhotoHolder storyImageHolder = (StoryPhotoHolder) holder;
                Glide.with(RecommendShareStoryDetailActivity.this).clear(storyImageHolder.thumbView);
              }
            }
          }
        });

    recyclerView.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(
              @NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
          }

          @Override
          public void onScrolled(
              @NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
          }
        });

    // The adapter fills both preloader roles; it is attached after setAdapter so the preloader
    // sees the same adapter the grid uses.
    imageLoader.attachPreloader(recyclerView, adapter, adapter);
    // Turning off change animations stops selection and mask refreshes from cross-fading each
    // cell.
    if(recyclerView.getItemAnimator() instanceof  SimpleItemAnimator){
      ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    // The initial load uses the storyItem found in readIntent without looking it up again.
    loadStoryItems(false);
  }

  /**
   * Opens the screen with a from value of -1, which matches neither 117 check in this class.
   */
  public static void start(Context context, int storyId, String storyMonth, String recommendTag) {
    startWithFrom(context, storyId, storyMonth, recommendTag, -1);
  }

  /**
   * The extra keys must match the ones readIntent reads; key_staytime is not read by this class.
   */
  public static void startWithFrom(
      Context context, int storyId, String storyMonth, String recommendTag, int from) {
    Intent intent = new Intent(context, RecommendShareStoryDetailActivity.class);
    intent.putExtra("key_staytime", "Story_Detail");
    intent.putExtra("extra_story_id", storyId);
    intent.putExtra("extra_story_month", storyMonth);
    intent.putExtra("key_from", from);
    intent.putExtra("extra_story_recommend_tag", recommendTag);
    context.startActivity(intent);
  }

  @Override
  public void onTaskPrepare(String reason) {}

  @Override
  public void onTaskRunning(String reason) {}

  /**
   * Posts the empty-view update to the UI thread, so the visibility change runs there whichever
   * thread the adapter reports from. Nothing is done once the activity is no longer alive.
   */
  @Override
  public void onTaskFinished(String reason) {
    if(isActivityAlive()){
      runOnUiThread(
          () ->
              updateEmptyView());
    }

  }

  /**
   * In batch mode, the section buttons (tv_backup, remark_tv) toggle their section. On an image
   * row the check mark toggles that image, and any other tap opens SelectCommonPhotoViewActivity.
   * Outside batch mode, a tap on an image opens BigPhotoActivity, and a tap on a section's
   * tv_backup starts selection mode.
   */
  @Override
  public void onItemClick(View view, int position) {
    if (adapter == null) {
      return;
    }
    int type = adapter.getItemViewType(position);

    if (adapter != null && adapter.getBatchMode()) {
      if (view.getId() == R.id.tv_backup || view.getId() == R.id.remark_tv) {
        adapter.toggleSelection(position);
      } else if (1 == adapter.getItemViewType(position)) {
        if (view.getId() == R.id.photo_thumb_mark_iv) {
          adapter.toggleSelection(position);
        } else {

          // Only screens opened with a from value of 117 start the AI task report here.
          if (from == 117) {
            AiTaskManager.getInstance().reportStart();
          }

          String currentShowImagePathKey = adapter.getItemAt(position).imageInfo3.getKey();

          // The viewer gets every type-1 item, not just the selected ones, so the user can page
          // through the whole story and select from there.
          ArrayList<GalleryItem> selectableItems = new ArrayList<>();
          for (GalleryItem item : adapter.getItems()) {
            if (item.itemType == 1) {
              selectableItems.add(item);
            }
          }
          // Both flags are true in every display mode except UPLOAD; setMode(4) uses UPLOAD_ALL,
          // so both are true when this screen enters selection mode.
          SelectCommonPhotoViewActivity.startDefault(
              this,
              currentShowImagePathKey,
              adapter.displayMode != OptionType.UPLOAD,
              adapter.displayMode != OptionType.UPLOAD,
              selectableItems,
              new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                @Override
                public void onSelectionChanged(AbsImageInfo imageInfo, boolean selected) {
                  // Selection changes in the viewer come back by key. indexOfPath finds the
                  // adapter position, so grid and viewer stay in step.
                  adapter.toggleSelection(adapter.indexOfPath(adapter.getItems(), imageInfo.getKey()));
                }
              });
        }
      }
    } else {
      if (adapter != null && type == 1) {
        try {
          StoryImageItem storyImageItem = adapter.getItemAt(position);
          if (storyImageItem == null) {
            return;
          }

          AbsImageInfo imageInfo = storyImageItem.imageInfo3;

          // Glide's memory cache is cleared before the full-size viewer opens.
          Glide.get(getApplicationContext()).clearMemory();
          ArrayList<AbsImageInfo> items = new ArrayList<>(adapter.getSelectedItems());

          BigPhotoActivity.startViewer(this, imageInfo.getKey(),"测试名称",items,22,false);

        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (adapter != null && view.getId() == R.id.tv_backup) {
        // setMode(4) clears the selection first, so after the toggle the tapped section is the
        // only thing selected.
        setMode(4);
        adapter.toggleSelection(position);
      }
    }
  }

  /**
   * Mode 5 returns to browsing: it clears the selection, leaves batch mode, shows every image
   * unmasked and restores the tint. Mode 4 refuses to start on an empty grid; otherwise it enters
   * batch mode with UPLOAD_ALL, so every image is selectable. A full refresh follows because each
   * cell's mask depends on the display mode.
   */
  private void setMode(int targetMode) {
    mode = targetMode;
    if (adapter != null) {
      switch (targetMode) {
        case 5:
          saveAlbumView.setText(R.string.save_this_album);
          updateTintColor();
          adapter.clearSelection();
          adapter.setBatchMode(false);
          adapter.setDisplayMode(OptionType.NONE);
          break;
        case 4:
          // The empty check returns before notifyDataSetChanged, so the adapter keeps its browsing
          // state.
          if (adapter.getItemCount() < 1) {
            ToastUtils.showBottomTipByRes(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
            return;
          }

        saveAlbumView.setText(R.string.post_to_share);
          adapter.clearSelection();
          adapter.setBatchMode(true);
          adapter.setDisplayMode(OptionType.UPLOAD_ALL);
          setTintDrawable(R.drawable.primary_white_gradient, true);
          break;
        default:
          break;
      }
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * A long press only acts outside batch mode. It enters selection mode and selects the pressed
   * item, in the same clear-then-toggle order as the tv_backup tap.
   */
  @Override
  public void onItemLongClick(View view, int position) {
    if (adapter != null && !adapter.getBatchMode()) {
      GalleryActionUtils.vibrate(100);
      setMode(4);
      adapter.toggleSelection(position);
    }
  }

  @Override
  public void onBackPressed() {
    // In batch mode, back leaves selection mode instead of closing the screen.
    if (adapter != null && adapter.getBatchMode()) {
      setMode(5);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_back:
        onBackPressed();
        break;
      // Save flow: it checks the network, collects images, asks for login, sorts them, then either
      // adds them to an existing share album or creates a new one.
      case R.id.tv_save_album:
        ReportFacade.addItem(84567);
        ReportFacade.addItem(84418);
        // With no network, the tip is shown and nothing is collected or sent.
        if (!NetworkUtils.isNetConnected(this)) {
          ToastUtils.showTopTipByRes(R.string.no_network_go_to_check, ToastUtils.TipType.TYPE_ORANGE);
          return;
        }

        if (from == 117) {
          AiTaskManager.getInstance().reportStart();
        }
        final List<AbsImageInfo>selectedItems = new ArrayList<>();

        // In browsing mode the images come from getSelectedItems; in selection mode they come from
        // getSelectedImages. An empty result stops with a tip.
        if (mode == 5) {
          List<AbsImageInfo> albumList = adapter.getSelectedItems();
          selectedItems.addAll(albumList);
        } else {
          selectedItems.addAll(adapter.getSelectedImages());
        }
        if (selectedItems.isEmpty()) {
          ToastUtils.showBottomTipByRes(R.string.no_photo_selected, ToastUtils.TipType.TYPE_ORANGE);
          return;
        }
        LoginPrompt.fromActivity(this)
            .show(new LoginCallback() {
              @Override public void onLoginResult(boolean success) {
                String title = storyItem != null ? storyItem.title : "";
                //创建相册
                CloudAlbum cloudAlbum = new CloudAlbum();
                cloudAlbum.setCoverId("");
                cloudAlbum.setCoverPath("");

                cloudAlbum.setAlbumType(6);
                cloudAlbum.setOwnerUin(AccountInfoManager.getInstance().getUin());
                cloudAlbum.setAlbumName(title);

                // Sorts newest first by comparing the sign of the long difference, not by casting
                // it to int, which could overflow. Times 100, 300 and 200 come out as 300, 200,
                // 100.
                Collections.sort(selectedItems, (o1, o2) -> {
                  long l = o1.createTime - o2.createTime;
                  if (l > 0) {
                    return -1;
                  }
                  if (l < 0) {
                    return 1;
                  }
                  return 0;
                });

                // If the user already has any share album, the images go to
                // SendPhoto2ShareAlbumManager and no new album is created here.
                if (!uploadManager.getAllShareAlbums().isEmpty()) {
                  SendPhoto2ShareAlbumManager.INSTANCE
                      .addToShareAlbum(RecommendShareStoryDetailActivity.this, selectedItems, title, true,
                              FeedSource.RECOMMEND
                      );
                  return;
                }
                Set<AbsImageInfo> set = new HashSet<>(selectedItems.size());
                set.addAll(selectedItems);
                // When this check returns true the flow stops, without a loading dialog or upload.
                if (SelectTimelineFragment.checkAlbumUploadAllowed(RecommendShareStoryDetailActivity.this,
                    0L, false, cloudAlbum, true, false, set)) {
                  return;
                }
                // The loading dialog stays up until onEvent(CloudAlbumEntry) dismisses it.
                showLoading("正在上传");
                uploadManager.shareImages(RecommendShareStoryDetailActivity.this,
                    3, "", 0L, selectedItems, 0L, 0,
                        FeedSource.RECOMMEND, title,
                        (aBoolean, album) -> {
                          // The upload result is passed straight to onEvent(CloudAlbumEntry) on
                          // the UI thread, not posted through EventBus. So type 3 there handles
                          // both success and failure.
                          runOnUiThread(() -> {
                            RecommendShareStoryDetailActivity.this.onEvent(new CloudAlbumEntry(3, album));
                          });
                          return null;
                        }
                );
              }
            });
      default:
        break;
    }
  }

  /**
   * Event 9 whose retCode equals this storyId means this story was removed; the screen shows a tip
   * and closes.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ResultEvent event) {
    if (event == null || !isActivityAlive()) {
      return;
    }
    switch (event.eventId) {
      case 9:
        if (event.retCode == storyId) {
          if (isActivityAlive()) {
            ToastUtils.showBottomTipByRes(R.string.delete_story_if_photo_less_than_3, ToastUtils.TipType.TYPE_ORANGE);
            finish();
          }
        }
        break;
      default:
        break;
    }
  }

  // 界面事件响应
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ImageListEvent event) {
    if (!isActivityAlive()) {
      return;
    }
    int command = event.getEventId();
    if (6 == command) {
      ArrayList<ImageInfo> list = event.imageList;
      if (list != null && list.size() > 0) {
        for (int i = 0; i < event.imageList.size(); i++) {
          AbsImageInfo tmp = event.imageList.get(i);
          // A negative index means the image is not in this story's grid, so it is skipped.
          int index = adapter.indexOfPath(adapter.getItems(), tmp.getKey());
          if (index >= 0) {
            adapter.refreshItem(index);
          }
        }
        ArrayList<AbsImageInfo> catalogs = new ArrayList<>(event.imageList);
        adapter.refreshSectionCount(catalogs);
      }
    } else if (4 == command) {
      ArrayList<ImageInfo> list = event.imageList;
      if (list != null && list.size() > 0) {
        ArrayList<AbsImageInfo> tasks = new ArrayList<>();
        tasks.addAll(event.imageList);
        TaggedValue<ArrayList<AbsImageInfo>> task = new TaggedValue<>(tasks, "delete");
        adapter.addTask(task);
      }
    } else if (3 == command) {
      if (adapter.isLoading()) {
        return;
      }
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * A type-3 entry with an album means the upload succeeded. The story is saved as a share target,
   * a type-1 entry is posted, a report is sent, and the matching album screen opens: the baby
   * share screen when babyStatus is 1, otherwise the album detail. Then this screen closes. A
   * type-3 entry without an album only dismisses the loading dialog.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(CloudAlbumEntry event) {
    if (event.type == 3 && event.album != null) {
      ShareTarget target = ShareTarget.fromStoryItem(storyItem);
      StoryExtDao.getInstance().save(target);
      // This type-1 entry also reaches this subscriber, where it matches neither branch and is
      // ignored.
      EventBus.getDefault().post(new CloudAlbumEntry(1));

      // The report value is the story's total followed by a semicolon and the recommend tag; a
      // null tag is appended as "null".
      ReportFacade.addParamValues(84438, storyItem.total +";"+recommendTag);

      if (event.album instanceof ShareAlbum && ((ShareAlbum) event.album).getBabyStatus() == 1) {
        BabyAlbumShareActivity.start(this, event.album.getOwnerUin(),event.album.getAlbumId());
      } else {
        ShareAlbumDetailActivity.start(this, event.album.getOwnerUin(), event.album.getAlbumId());
      }
      dismissLoadingDialog();
      finish();
    } else if (event.type == 3) {
      dismissLoadingDialog();
    }
  }
}
