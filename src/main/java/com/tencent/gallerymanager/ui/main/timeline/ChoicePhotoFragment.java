/*
 * Shows local images in a two-column staggered grid, loaded from ImageManager and queued into
 * PhotoChoiceAdapter as tasks, and switches that grid between plain browsing and a selection
 * editor mode. In browsing mode a tap opens the large photo viewer. In editor mode a tap either
 * toggles a selection or opens a selectable preview whose callback toggles the same adapter slots.
 * If the host activity implements ResultCallback, it receives scroll positions, selection counts
 * and tip text. setEditorMode, the back key, onViewBound and onItemState move the adapter between
 * modes, while EventBus events delete, refresh or reload items as long as the view is alive.
 */
package com.tencent.gallerymanager.ui.main.timeline;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.SelectionEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.SimpleImageItem;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.PhotoChoiceAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.IndexCallback;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.PhotoChoiceItemHolder;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.view.StaggeredSpacingDecoration;
import com.tencent.gallerymanager.ui.view.TipsViewS3;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoicePhotoFragment extends BaseFragment2 implements ViewClickCallback,
    ViewLongClickCallback, View.OnClickListener,
    BaseTaskAdapter.TaskCallbacks, ItemActionCallback<AbsImageInfo> {
  private final String tag = ChoicePhotoFragment.class.getSimpleName();
  private RecyclerView recyclerView;
  private PhotoChoiceAdapter adapter;
  private StaggeredGridLayoutManager layoutManager;
  /**
   * Set in initViews only when the host activity implements ResultCallback. Every use checks it
   * for null, so the fragment still runs in hosts that don't implement it.
   */
  private ResultCallback editorCallback;
  private View gotoAllButton;
  private View emptyView;
  private TipsViewS3 tipsView;
  /**
   * Looked up lazily in the activity, not in the fragment layout, the first time the selection
   * state changes.
   */
  private TextView editorRightView;
  private GlideImageLoader<SimpleImageItem> preloader;
  /**
   * Makes the first-scroll report fire only once per fragment instance.
   */
  private boolean scrollReported = false;

  /**
   * Called from the adapter's state listener. Any selection gives a formatted count text and count
   * code 10; an empty selection gives the zero-selection tip and code 11. The editor's right
   * button then shows the opposite action: the choose_no_all text once everything is selected,
   * choose_all otherwise.
   */
  private void updateSelectState(boolean isAllSelected, int selectCount) {
    if (editorCallback == null || !isViewAlive()) {
      return;
    }

    if (selectCount > 0) {
      editorCallback.onTextResult(String.format(getString(R.string.select_count), selectCount),
          2);
      editorCallback.onCountChanged(10);
    } else {
      editorCallback.onCountChanged(11);
      editorCallback
          .onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips),
              2);
    }

    if (this.editorRightView == null) {
      editorRightView = (TextView) (getActivity().findViewById(R.id.tv_editor_right));
    }

    if (editorRightView != null) {
      if (isAllSelected) {
        editorRightView.setText(getString(R.string.choose_no_all));
      } else {
        editorRightView.setText(getString(R.string.choose_all));
      }
    }
  }

  /**
   * Negative positions are ignored, such as -1 passed by setEditorMode or the index for a key the
   * adapter can't find.
   */
  private void toggleSelect(int position) {
    if (position > -1) {
      adapter.toggleSelection(position);
    }
  }

  /**
   * A non-empty list is wrapped in an ItemTag named "init" and queued on the adapter. An empty
   * list goes straight to the empty view and nothing is queued. Also rerun when a SelectionEvent
   * with position 0 arrives.
   */
  private void loadData() {
    ArrayList<ImageInfo> list =
        ImageManager.getInstance().getLocalImages("xx_media_type_choice");

    if (list.size() > 0) {
      ItemTag itemTag = new ItemTag("init");
      itemTag.tag = list;
      adapter.enqueue(itemTag);
    } else {
      showEmptyView();
    }
  }

  /**
   * Builds the grid: two vertical staggered columns with 5dp spacing, no item animator, and a
   * Glide preloader attached to the adapter.
   */
  private void initViews(View rootView) {
    final FragmentActivity activity = getActivity();

    if (activity instanceof ResultCallback) {
      editorCallback = (ResultCallback) activity;
    }

    ViewStub tipsViewStub = (ViewStub) rootView.findViewById(R.id.vs_timeline_tips_view);
    emptyView = rootView.findViewById(R.id.layout_empty);
    gotoAllButton = rootView.findViewById(R.id.btn_goto_all);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    preloader = new GlideImageLoader<>(this);
    layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    adapter = new PhotoChoiceAdapter(getContext(), preloader, true);
    adapter.setClickListener(this);
    adapter.setLongClickListener(this);
    adapter.setCallbacks(this);
    recyclerView.addItemDecoration(
        new StaggeredSpacingDecoration(GalleryActionUtils.dpToPxNoActivity(5.0F)));
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(null);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
      @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();

        // Only view type 1 is a PhotoChoiceItemHolder. Clearing its Glide request stops a pending load
        // from landing in a reused view.
        if (type == 1 && isViewAlive()) {
          PhotoChoiceItemHolder h = (PhotoChoiceItemHolder) holder;
          Glide.with(ChoicePhotoFragment.this).clear(h.getThumbView());
        }
      }
    });
    // The pool keeps at most ten type-1 holders. With an item view cache of 0, every view that
    // leaves the screen passes through the pool, and so through onViewRecycled above, which clears
    // its Glide request.
    recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 10);
    recyclerView.setItemViewCacheSize(0);
    preloader.attachPreloader(recyclerView, adapter, adapter);
    adapter.setStateListener(new BaseTaskAdapter.StateListener() {
      @Override public void onStateChanged(boolean isEditing, int count) {
        // Selection counts reach the host only while an editor sort type is active.
        if (adapter.sortType != OptionType.NONE) {
          updateSelectState(isEditing, count);
        }
      }
    });
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Reaching idle is forwarded with zero deltas.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && editorCallback != null) {
          editorCallback.onResult(RecyclerView.SCROLL_STATE_IDLE, 0, 0);
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (!userVisibleHint || adapter == null || editorCallback == null) {
          return;
        }

        // Two calls follow. The first reports the raw scroll state. The second, with code 3,
        // carries the vertical position: outside selection mode it passes the estimated total
        // offset in place of dy, in selection mode the raw deltas.
        if (!adapter.isSelectionEnabled()) {
          editorCallback.onResult(recyclerView.getScrollState(), dx, dy);
          int it = computeScrollOffset();
          editorCallback.onResult(3, 0, it);
        } else {
          editorCallback.onResult(recyclerView.getScrollState(), dx, dy);
          editorCallback.onResult(3, dx, dy);
        }

        if (!scrollReported && Math.abs(dy) > 0) {
          scrollReported = true;
          ReportFacade.addItem(82118);
        }
      }

      // Estimates the vertical scroll distance from the first visible row and its height.
      private int computeScrollOffset() {
        if (recyclerView == null || layoutManager == null || adapter == null || adapter.getItemCount() <= 0) {
          return 0;
        }

        View firstVisibleView = recyclerView.getChildAt(0);

        if (firstVisibleView == null) {
          return 0;
        } else {
          int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);
          int visibleViewHeight = firstVisibleView.getHeight();
          int first = layoutManager.getDecoratedBottom(firstVisibleView);
          // Example: first visible position 4, row height 300 and decorated bottom 200 give
          // (4+1)*300-200 = 1300. Every earlier row is counted at the first visible view's height,
          // and only the first column's position is used. A negative result is clamped to 0.
          int offset = (firstVisibleItems[0] + 1) * visibleViewHeight - first;
          return offset > -1 ? offset : 0;
        }
      }
    });
    gotoAllButton.setOnClickListener(this);
  }

  private void showEmptyView() {
    // INVISIBLE hides the grid but keeps its place in the layout.
    recyclerView.setVisibility(View.INVISIBLE);
    emptyView.setVisibility(View.VISIBLE);
    ReportFacade.addItem(82129);
  }

  /**
   * Mode 4 enters editor mode with UPLOAD_ALL sorting and preselects sourceIndex, but refuses with
   * a toast when the grid is empty. Mode 3 enters editor mode with UPLOAD sorting and nothing
   * selected. Mode 5 leaves editor mode. Other modes only notify the host. The method does nothing
   * until initViews has created the adapter.
   */
  public void setEditorMode(int sourceIndex, int mode) {
    if (adapter == null) {
      return;
    }

    // The host gets the mode and the zero-selection tip before the switch, so it gets them even
    // when mode 4 then refuses an empty grid.
    if (editorCallback != null) {
      editorCallback.onCountChanged(mode);
      editorCallback
          .onTextResult(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips),
              2);
    }

    switch (mode) {
      case 4:

        if (adapter.getItemCount() < 1) {
          ToastUtils
              .showBottomTipByRes(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
          return;
        }

        if (tipsView != null) {
          // Remembers whether the tips view was showing so that mode 5 can restore it.
          tipsView.setTempVisibleState(tipsView.getVisibility() == View.VISIBLE);
          tipsView.setVisibility(View.GONE);
        }

        adapter.clearSelection();
        adapter.setSelectionEnabled(true);
        adapter.setSortType(OptionType.UPLOAD_ALL);
        toggleSelect(sourceIndex);
        break;
      case 3:

        if (tipsView != null) {
          tipsView.setTempVisibleState(tipsView.getVisibility() == View.VISIBLE);
          tipsView.setVisibility(View.GONE);
        }

        adapter.clearSelection();
        adapter.setSelectionEnabled(true);
        adapter.setSortType(OptionType.UPLOAD);
        break;
      case 5:

        if (tipsView != null && tipsView.isTempVisible()) {
          tipsView.setVisibility(View.VISIBLE);
        }

        adapter.setSelectionEnabled(false);
        adapter.setSortType(OptionType.NONE);
        break;
    }
  }

  /**
   * In selection mode, a tap on the selection mark toggles the item, and a tap anywhere else opens
   * a preview over a copy of all adapter items. The preview's listener maps each changed key back
   * to a slot and toggles it here, so both stay in step. Outside selection mode, a valid position
   * opens the large photo viewer over all images.
   */
  @Override public void onItemClick(View v, int position) {
    if (adapter != null && adapter.isSelectionEnabled()) {
      if (v.getId() == R.id.img_photo_select_mark) {
        toggleSelect(position);
      } else {
        String key = adapter.getItem(position).imageInfo.getKey();
        final ArrayList<GalleryItem> items = new ArrayList<>();
        ArrayList<SimpleImageItem>
            adapterItems =
            adapter.getItems();

        if (adapterItems != null) {
          for (SimpleImageItem item : adapterItems) {
            items.add(item);
          }
        }

        SelectCommonPhotoViewActivity.OnImageSelectListener listener =
            new SelectCommonPhotoViewActivity.OnImageSelectListener() {
              @Override public void onSelectionChanged(AbsImageInfo info, boolean isSelect) {
                toggleSelect(adapter.getSlotIndex(info.getKey()));
              }
            };
        // Both boolean flags are true unless the sort type is UPLOAD.
        SelectCommonPhotoViewActivity.startDefault(getActivity(), key, adapter.sortType != OptionType.UPLOAD, adapter.sortType != OptionType.UPLOAD, items, listener);
      }
    } else if (GalleryActionUtils.isValidIndex(position, adapter.getAllImages())) {
      String key = adapter.getItem(position).getImageInfo().getKey();
      BigPhotoActivity.startWithList(getActivity(), key, adapter.getAllImages(),
          65);
      ReportFacade.addItem(82125);
    }
  }

  /**
   * The right button's current text decides the action. toggleSelectAll runs only when the
   * adapter's state differs from the target, so the toggle can't invert an already matching
   * selection. The text then flips.
   */
  @Override public void onViewBound(View v) {
    switch (v.getId()) {
      case R.id.iv_close_editor:
        setEditorMode(-1, 5);
        break;
      case R.id.tv_editor_right:
        TextView btn = (TextView) v;

        if (btn.getText().equals(getString(R.string.choose_all))) {
          if (!adapter.isAllSelected()) {
            adapter.toggleSelectAll();
          }

          btn.setText(getString(R.string.choose_no_all));
        } else if (btn.getText().equals(getString(R.string.choose_no_all))) {
          if (adapter.isAllSelected()) {
            adapter.toggleSelectAll();
          }

          btn.setText(getString(R.string.choose_all));
        }

        break;
    }
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.btn_goto_all) {
      getActivity().finish();
    }
  }

  /**
   * After an adapter task finishes, the grid is shown if any items remain and the empty view
   * otherwise.
   */
  @Override public void onTaskComplete(String tag) {
    if (adapter.getItemCount() > 0) {
      recyclerView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.INVISIBLE);
    } else {
      showEmptyView();
    }
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_choice_photo, container, false);
  }

  @Override public void onDestroyView() {
    // Pairs with the registration in onViewCreated, so no events arrive after the view is gone.
    super.onDestroyView();

    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * Event 4 queues a "delete" task holding a copy of the event's list. Event 6 refreshes each
   * listed image still in the adapter and skips keys whose slot index is negative. Other ids, and
   * null or empty lists, are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ImageListEvent event) {
    if (event == null || !isViewAlive()) {
      return;
    }

    String msg = "onEventMainThread ImageModifyEvent event = " + event.getEventId();
    int eventId = event.getEventId();

    if (event.imageList != null) {
      ArrayList<ImageInfo> list = new ArrayList<>(event.imageList);

      if (list.size() > 0) {
        int position;

        if (eventId == 4) {
          ItemTag itemTag = new ItemTag("delete");
          itemTag.tag = list;
          adapter.enqueue(itemTag);
        } else if (eventId == 6) {
          for (int i = 0; i < event.imageList.size(); i++) {
            ImageInfo info = event.imageList.get(i);
            position = adapter.getSlotIndex(info.getKey());

            if (position >= 0) {
              adapter.notifyItemChanged(position);
            }
          }
        }
      }
    }
  }

  /**
   * Back during selection leaves editor mode and consumes the key. Returning false lets the host
   * handle it.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (adapter != null && adapter.isSelectionEnabled()) {
        setEditorMode(-1, 5);
        return true;
      }
    }

    return false;
  }

  /**
   * initViews must run before loadData, which queues into the adapter that initViews creates. The
   * isRegistered check prevents registering twice.
   */
  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
    loadData();

    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override public void markContentLoaded() {
    super.markContentLoaded();
    ReportFacade.addItem(82117);
  }

  @Override public void onTaskStart(String tag) {
  }

  @Override public void onItemLongClick(View view, int pos) {
  }

  // Returns true when the action is not handled specially here.
  @Override public boolean onItemAction(int action, ExportRequest request) {
    // The selected images are added to the request before the switch, so every action carries
    // them, handled or not. Action 2 marks the request private with order 1, and actions 4 and 16
    // set order 15.
    ArrayList<AbsImageInfo>
        images = adapter.getSelectedImages();
    request.addImages(getActivity(), new ArrayList<AbsImageInfo>(images));

    switch (action) {
      case 3: {
        ReportFacade.addItem(82323);
        return false;
      }
      case 16:
      case 4: {
        request.sortOrder = 15;
        return false;
      }
      case 6:
      case 7: {
        return false;
      }
      case 5: {
        return false;
      }
      case 2: {
        request.sortOrder = 1;
        request.isPrivate = true;
        return false;
      }
      default:
        break;
    }

    return true;
  }

  @Override public void onTaskRunning(String tag) {
  }

  /**
   * For most action ids, editor mode closes when state.position reaches a fixed value: 3 for ids 3
   * and 4, and 1 for ids 5, 6, 7 and 16.
   */
  @Override public void onItemState(int indexBar, ItemViewState state) {
    switch (indexBar) {
      case 3:
      case 4: {
        if (state != null && state.position == 3) {
          setEditorMode(-1, 5);
        }

        break;
      }
      case 16:
      case 6: {
        if (state != null && state.position == 1) {
          setEditorMode(-1, 5);
        }

        break;
      }
      case 5: {
        if (state != null && state.position == 1) {
          setEditorMode(-1, 5);
          ReportFacade.addItem(82322);
        }

        break;
      }
      case 7: {
        if (null != state && state.position == 1) {
          setEditorMode(-1, 5);
        }

        break;
      }
      case 2: {
        // For id 2, position 1 only reports (skipping headers) and returns. Position 3 requires
        // the host activity to implement IndexCallback: it passes spanSize as the page, then
        // resets the adapter fully before closing editor mode.
        if (state != null && state.position == 1) {
          if (!state.isHeader) {
            ReportFacade.addItem(82321);
          }
          return;
        } else if (state != null && state.position == 3) {
          ((IndexCallback) getActivity()).onPageChanged(state.spanSize);
          adapter.clearSelection();
          adapter.setSelectionEnabled(false);
          adapter.setSortType(OptionType.NONE);
          setEditorMode(-1, 5);
        }

        break;
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SelectionEvent event) {
    if (event == null || !isViewAlive()) {
      return;
    }

    // Position 0 reloads the whole local list.
    if (event.position == 0) {
      loadData();
    }
  }
}
