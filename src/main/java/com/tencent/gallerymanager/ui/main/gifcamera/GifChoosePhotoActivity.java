/*
 * Lets the user pick between one and eight photos from the local timeline and turns them into a
 * GIF preview. onCreate builds the grid and adapter first; initData then reads the preview size
 * and hands the image list to the adapter as a load task, and the grid refreshes when that task
 * finishes. Taps toggle selection and enable the bottom button. Pressing the button keeps only
 * photos whose files still exist and passes them to a PreviewDecoder; its finish callback opens
 * ExcitingGifMakerActivity and closes this screen. An ImageListEvent with id 0 reloads the list
 * while the activity is alive.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ExtraItem;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.operation.CloudOperationReporter;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.GifSelectAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.PreviewDecoder;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.event2.ImageListEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GifChoosePhotoActivity extends BaseFragmentTintBarActivity
        implements ViewClickCallback, View.OnClickListener, DataLoadAdapter.TaskListener {
  private View topBar;
  private View chooseLayout;
  private RecyclerView recyclerView;
  private TextView titleView;
  private GifSelectAdapter adapter;
  private TextView bottomButton;
  /**
   * Holds the full list of local timeline images copied in loadImages, not the user's picks; the
   * selection lives in the adapter.
   */
  private ArrayList<AbsImageInfo> selectedImages = null;
  private GlideImageLoader<ExtraItem> preloader;
  private NCGridLayoutManager layoutManager;
  private ImageView backButton;
  /**
   * Taken from the "key_from" extra and passed on unchanged to ExcitingGifMakerActivity.
   */
  private int fromType;

  private void initData() {
    // The Handler binds to the main looper because initData runs from onCreate; the decoder's
    // finish callback posts its work onto it.
    handler = new Handler();
    try {
      // Falls back to 480 by 640 when an extra is missing; start already replaces a zero width or
      // height with the same pair.
      previewWidth = getIntent().getIntExtra("EXTRA_WIDTH", 480);
      previewHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 640);
    } catch (Throwable e) {
    }
    // Needs the adapter created in initViews, which is why onCreate calls initViews before
    // initData.
    loadImages();
  }

  private void initViews() {
    topBar = findViewById(R.id.main_top_bar);
    chooseLayout = findViewById(R.id.ly_choose);
    findViewById(R.id.bottom_editor_bar_backup_layout).setVisibility(View.GONE);

    titleView = (TextView) findViewById(R.id.main_title_tv);
    titleView.setText(R.string.choose_photo_make_gif_title);
    backButton = findViewById(R.id.main_title_back_btn);
    backButton.setOnClickListener(this);

    recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
    findViewById(R.id.bottom_editor_bar_wide_layout).setVisibility(View.VISIBLE);
    bottomButton = findViewById(R.id.tv_bottom_wide);
    bottomButton.setEnabled(false);//默认灰色
    bottomButton.setVisibility(View.VISIBLE);
    bottomButton.setText(R.string.make_gif);
    bottomButton.setOnClickListener(this);
    preloader = new GlideImageLoader<>(this);
    // The same ThumbLayoutConfig column count drives both the grid's span count and the full-row
    // span size below, so a full-row item always fills exactly one row.
    layoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnCount());
    layoutManager.setModuleName("gif_choose_photo");

    layoutManager.setOrientation(GridLayoutManager.VERTICAL);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // A position outside the adapter's range, or a call before the adapter exists, falls back
        // to one span instead of reaching getItem.
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
          return 1;
        }
        GalleryItem item = adapter.getItem(position);
        int thumbLayoutType = item.itemType;
        if (thumbLayoutType == 0 ||
                thumbLayoutType == 2) {
          //类型0和2的条目占满一整行
          return ThumbLayoutConfig.getInstance(GifChoosePhotoActivity.this).getColumnCount();
        }
        return 1;
      }
    });
    adapter = new GifSelectAdapter(this, preloader);
    // Under OptionType.NONE, any item carrying an imageInfo counts as a match; binding adds
    // nothing extra to the holder.
    adapter.putItemState(OptionType.NONE, new SelectionMatcher() {
      @Override
      public boolean matches(GalleryItem item, OptionType type) {
        if (item.imageInfo != null) {
          return true;
        } else {
          return false;
        }
      }

      @Override
      public void bindViewHolder(GalleryItem item, OptionType type, RecyclerView.ViewHolder riv) {


      }
    });
    adapter.setItemClickListener(this);
    adapter.setTaskListener(this);
    // With change animations off, a selection toggle rebinds the cell in place instead of
    // cross-fading it.
    if (recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator() instanceof
            SimpleItemAnimator) {
      ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getItemSpacing
            (), false));
    recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
      @Override
      public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // View type 1 is the photo cell held by a GifPhotoHolder; clearing its Glide request frees
        // the thumbnail as the view enters the pool. The alive check matters because Glide.with
        // refuses a destroyed activity.
        if (holder.getItemViewType() == 1) {
          if (isActivityAlive()) {
            GifPhotoHolder ivh = (GifPhotoHolder) holder;
            Glide.with(GifChoosePhotoActivity.this).clear(ivh.thumbView);
          }
        }
      }
    });
    // Sizes the photo-cell pool to three screens' worth, computed as rows per screen times columns
    // times three. With a 1920-pixel tall screen, 384-pixel items and 4 columns, integer division
    // gives 5 rows, so the pool keeps 4 × 5 × 3 = 60 views.
    int xAmount = getResources().getDisplayMetrics().heightPixels / ThumbLayoutConfig.getInstance(this)
            .getAlbumItemWidth();
    recyclerView.getRecycledViewPool()
            .setMaxRecycledViews(1, ThumbLayoutConfig.getInstance(this)
                    .getColumnCount() * xAmount * 3);
    // With no item view cache, every view leaving the screen goes straight into that enlarged
    // pool, where the recycler listener above clears its image.
    recyclerView.setItemViewCacheSize(0);
    preloader.attachPreloader(recyclerView, adapter, adapter);
  }

  private void loadImages() {
    // Copied into a new ArrayList so this activity holds its own list object.
    selectedImages = new ArrayList<>(
            ImageManager.getInstance().getLocalImages("xx_media_type_timeline_photo"));
    // The "option_common_init" tag names the task, and onTaskFinished refreshes the grid when the
    // adapter reports it done. Each call, including reloads from onEvent, queues another task.
    TaggedValue taggedValue = new TaggedValue<>(selectedImages, "option_common_init");
    adapter.addTask(taggedValue);
  }

  public static void start(Context context, int width, int height, int fromType) {
    // A zero in either dimension replaces both values. For example, start(ctx, 0, 720, t) launches
    // with 480 by 640 rather than mixing a default with the given height.
    if (0 == width || 0 == height) {
      width = 480;
      height = 640;
    }
    Intent intent = new Intent(context, GifChoosePhotoActivity.class);
    intent.putExtra("EXTRA_WIDTH", width);
    intent.putExtra("EXTRA_HEIGHT", height);
    intent.putExtra("key_from", fromType);
    context.startActivity(intent);
    ReportFacade.reportEvent(80973);
  }

  @Override
  public void onItemClick(View view, int position) {
    if (adapter == null) return;
    GalleryItem item = adapter.getItem(position);
    // Only type 1 items, the photo cells, can be selected; null positions and the full-row types 0
    // and 2 are ignored.
    if (item == null || item.itemType != 1) {
      return;
    }
    //判断是否超过选择张数
    if (!item.selected && adapter.getSelectedCount() >= 8) {
      ToastUtils.showTipText(GalleryActionUtils.getStringRes(R.string.at_most_8),
              ToastUtils.TipType.TYPE_GREEN);
      return;
    }
    adapter.toggleSelection(position);
    // The button follows the count after the toggle, so deselecting the last photo disables it
    // again.
    if (adapter.getSelectedCount() > 0) {
      setBottomEnabled(true);
    } else {
      setBottomEnabled(false);
    }
  }

  @Override
  public void onTaskPrepare(String taskName) {

  }

  @Override
  public void onTaskFinished(String taskName) {
    // Redraws the whole grid once a load task ends, but only while the activity is still alive.
    if (isActivityAlive()) {
      if (isActivityAlive()) {
        adapter.notifyDataSetChanged();
      }
    }
  }


  @Override
  public void onTaskRunning(String taskName) {

  }

  public void setBottomEnabled(boolean enabled) {
    if (enabled) {
      bottomButton.setEnabled(true);
    } else {
      bottomButton.setEnabled(false);
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    switch (id) {
      case R.id.iv_editor_center:
      case R.id.tv_bottom_wide:
        if (null == adapter) {
          return;
        }
        // This repeats the guard that the disabled button already provides, so a click with
        // nothing selected does nothing.
        if (adapter.getSelectedCount() > 0) {
          // Photos deleted from disk since loading are dropped here. If none remain, the user gets
          // a tip and no decoding starts.
          List<AbsImageInfo> selectedImages = new ArrayList<>();
          for (AbsImageInfo info : adapter.getSelectedImages()) {
            if (new File(info.path).exists()) {
              selectedImages.add(info);
            }
          }
          if (selectedImages.size() == 0) {
            ToastUtils.postTip(getString(R.string.choose_photo_has_been_deleted),
                    ToastUtils.TipType.TYPE_ORANGE);
            return;
          }
          // Counts the adapter's selection, not the filtered list, so three picks with two deleted
          // files still report as multiple.
          final boolean isSingle = (adapter.getSelectedCount()) == 1;
          showLoading(getString(R.string.load_gif));
          //生成gif
          CloudOperationReporter.getInstance().reportOperation(this, selectedImages, 2, 10);
          // Each press creates a new decoder in the field, and onDestroy releases whichever
          // decoder is current.
          gifMaker = new PreviewDecoder(this);
          gifMaker.setFinishListener(new PreviewDecoder.FinishListener() {
            @Override
            public void onFinish() {
              // onDestroy nulls the handler, so a finish that arrives after destruction is dropped
              // instead of opening the next screen.
              if (handler == null) {
                return;
              }
              handler.post(new Runnable() {
                @Override
                public void run() {
                  dismissLoadingDialog();
                  //进入gif预览
                  ExcitingGifMakerActivity.start(
                          GifChoosePhotoActivity.this, false, true, fromType);
                  // This screen closes once the preview activity is launched, so going back from
                  // the preview does not return here.
                  finish();
                  if (isSingle) {
                    ReportFacade.reportEvent(80974);
                  } else {
                    ReportFacade.reportEvent(80975);
                  }
                }
              });
            }
          });
          // The decoder gets the preview size read from the intent in initData.
          gifMaker.setImages(selectedImages, previewWidth, previewHeight);
        }
        break;
      case R.id.main_title_back_btn:
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gif_choose_photo);
    if (getIntent() != null) {
      try {
        fromType = getIntent().getIntExtra("key_from", 0);
      } catch (Throwable e) {
      }
    }
    initViews();
    initData();
    // The check prevents a second registration, which EventBus rejects for the same subscriber.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }


  private Handler handler;


  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the decoder and clears pending posts before nulling the handler, so a queued finish
    // cannot run against the destroyed activity.
    if (gifMaker != null) gifMaker.release();
    handler.removeCallbacksAndMessages(null);
    handler = null;
    if (null != adapter) {
      adapter.cancelTasks();
      adapter.clearItems();
    }
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  private PreviewDecoder gifMaker;
  private int previewWidth;
  private int previewHeight;

  /**
   * Delivered on the main thread, so loadImages reaches the adapter on the thread that owns it;
   * event ids other than 0 are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ImageListEvent event) {
    if (null != event && isActivityAlive()) {
      if (event.getEventId() == 0) {
        loadImages();
      }
    }
  }
}
