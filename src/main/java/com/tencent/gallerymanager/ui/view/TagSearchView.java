/*
 * Shows a grid of tag search results in which each FileKey with sourceType 1 is a section header
 * spanning the full row, each sourceType 2 item is a one-cell tag, and setData appends one
 * sourceType 3 item at the end. The view's height is set by hand rather than by wrap_content:
 * updateTargetHeight estimates the content height, capped at 350dp, and showWithAnimation or
 * hideWithAnimation animate the layout-params height between 0 and that value. Clicks on tags
 * update each item's selected flag and the shared selectedTags list, and report to
 * dataChangeListener, unless one-click mode forwards the item directly. allItems holds the first
 * data set given, while displayItems is the list the adapter currently shows.
 */
package com.tencent.gallerymanager.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.ui.adapter.TagAdapter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TagSearchView extends RecyclerView {
    private NCGridLayoutManager gridLayoutManager;

    private TagAdapter adapter;
    // 所有数据
    private ArrayList<FileKey> allItems;
    // 当前显示数据
    private ArrayList<FileKey> displayItems;
    // 已选择标签
    private ArrayList<String> selectedTags;
    /**
     * Section index map passed through to the adapter by setResourceMap.
     */
    private HashMap<Integer, Integer> resourceMap;

    private Context context;

    private TagAdapter.OnTagSelectListener dataChangeListener;

    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    private AnimationCallback animListener;
    /**
     * True when the last height estimate exceeded the 350dp cap, meaning the content is taller
     * than the area shown.
     */
    private boolean expanded = false;
    /**
     * True from an animation's start callback to its end callback; exposed through isAnimating.
     */
    private boolean animating = false;
    /**
     * When true, tag clicks are forwarded to dataChangeListener without changing any selection
     * state.
     */
    private boolean oneClick = false;

    public static abstract class AnimationCallback {

        public abstract void onShowStart();

        public abstract void onShowEnd();

        public abstract void onHideStart();

        public abstract void onHideEnd();
    }

    public void setAnimListener(AnimationCallback animListener) {
    }

    /**
     * Height the show and hide animations run to or from, in pixels; recomputed by
     * updateTargetHeight before each animation.
     */
    private int targetHeight;

    public TagSearchView(Context context) {
        super(context);
        initView();
    }

    public TagSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Caps the padded content height at 350dp and records whether the cap applied; for example
     * 420dp of content gives a 350dp target with expanded true, and 195dp gives 195dp with
     * expanded false.
     */
    private void updateTargetHeight() {
        int h = measureContentHeight(true);

        int dp350 = GalleryActionUtils.dpToPxNoActivity(350f);

        if (h > dp350) {
            expanded = true;

        } else {
            expanded = false;
        }
        targetHeight = h > dp350 ? dp350 : h;
    }

    public boolean isShowingContent() {
        // A view that is visible but collapsed to height 0 by hideWithAnimation counts as not
        // showing.
        return getVisibility() == View.VISIBLE && getHeight() > 0;
    }

    /**
     * Counts the tag items (sourceType 2) in the first data set, not in the current display list;
     * returns 0 before setData has stored any data.
     */
    public int getItemTypeTagCount() {
        int count = 0;
        if (allItems != null) {
            for (FileKey item : allItems) {
                if (item.sourceType == 2) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts rows the way measureContentHeight does, packing up to four tags per row and starting
     * a new row after each header. For example, header, 5 tags, header, 2 tags gives 1 + 2 + 1 + 1
     * = 5 rows.
     */
    public int getLineCount() {
        if (displayItems == null || displayItems.size() < 1) {
            return 0;
        }

        // 每行最多4个标签
        int spanCount = 4;
        int count;
        int lines = 0;
        int tagLines = 0;

        for (FileKey item : displayItems) {
            if (item.sourceType == 1) {
                lines++;
                tagLines = 0;
            } else if (item.sourceType == 2) {
                if (tagLines == 0) {
                    lines++;
                }

                tagLines++;
                count = tagLines;
                if (count == spanCount) {
                    tagLines = 0;
                }
            }
        }
        return lines;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Looks up a tag by its thumbPath in the first data set; header and trailing items are
     * skipped, and null is returned when nothing matches.
     */
    public FileKey findTagItem(String tag) {
        for (FileKey item : allItems) {
            if (item.sourceType == 2 && item.thumbPath.equals(tag)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Runs from every constructor. The adapter is created only once and shares the displayItems
     * list, and the starting list is empty, so the initial target height is 0.
     */
    public void initView() {
        if (context == null) {
            context = getContext();
        }

        if (displayItems == null) {
            displayItems = new ArrayList<>();
        }
        selectedTags = new ArrayList<>();
        gridLayoutManager = new NCGridLayoutManager(context, ThumbLayoutConfig.getInstance(context).getSpanCount());
        gridLayoutManager.setModuleName("tag_search");
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take all the spans of the configured grid, so each one sits alone on its
                // row, and tags take one cell each.
                if (adapter.getItem(position).sourceType == 1) {
                    return ThumbLayoutConfig.getInstance(context).getSpanCount();
                }
                return 1;
            }
        });

        setLayoutManager(gridLayoutManager);
        setHasFixedSize(true);
        UniformSpacingDecoration uniformSpacingDecoration = new UniformSpacingDecoration(context);
        addItemDecoration(uniformSpacingDecoration);

        if (adapter == null) {
            adapter = new TagAdapter(context, displayItems);
            adapter.setSectionIndexes(resourceMap);
            adapter.setListener(new ViewClickCallback() {
                @Override
                public void onItemClick(View v, int position) {
                    // Only tag rows (type 2) react. In one-click mode the item goes to the
                    // listener with a null selection list and no state changes. Otherwise the
                    // first click on a visible tag selects it and adds its thumbPath once.
                    // Clicking a selected or hidden tag clears its selected flag and removes its
                    // thumbPath from the selection.
                    int type = adapter.getItemViewType(position);
                    if (type == 2) {
                        // Indexing displayItems by adapter position works because every new
                        // displayItems list is also handed to adapter.setItems.
                        FileKey item = displayItems.get(position);
                        if (oneClick && dataChangeListener != null) {
                            // 单击选择模式
                            dataChangeListener.onTagSelected(null, item);
                            return;
                        }
                        if (item.visible && !item.selected) {
                            item.selected = true;
                            if (!selectedTags.contains(item.thumbPath)) {
                                //当前未选择，则修改状态
                                selectedTags.add(item.thumbPath);
                                if (dataChangeListener != null) {
                                    dataChangeListener.onTagSelected(selectedTags, item);
                                }
                            }
                        } else {
                            //当前已选择，则修改状态
                            item.selected = false;
                            selectedTags.remove(item.thumbPath);
                        }
                    }
                }
            });
        }
        setAdapter(adapter);
        updateTargetHeight();
    }

    /**
     * Estimates the pixel height from the display list, assuming four tags per row: 30dp per
     * header, 40dp per started tag row, plus 15dp when padding is requested. For example, header,
     * 5 tags, header, 2 tags gives 30 + 40 + 40 + 30 + 40 = 180dp, or 195dp with padding. The
     * trailing sourceType 3 item adds nothing.
     */
    public int measureContentHeight(boolean withPadding) {
        if (displayItems == null || displayItems.size() < 1) return 0;

        int tagLines = 0;
        int count;

        // 每行最多4个标签
        int spanCount = 4;

        int itemHeight = GalleryActionUtils.dpToPxNoActivity(40f);
        int sectionHeight = GalleryActionUtils.dpToPxNoActivity(30f);
        int h = 0;

        for (FileKey item : displayItems) {
            if (item.sourceType == 1) {
                h += sectionHeight;
                tagLines = 0;
            } else if (item.sourceType == 2) {
                if (tagLines == 0) {
                    h += itemHeight;
                }

                tagLines++;
                count = tagLines;
                if (count == spanCount) {
                    tagLines = 0;
                }
            }
        }

        if (displayItems.size() > 0 && withPadding) {
            // 额外留出15dp
            h += GalleryActionUtils.dpToPxNoActivity(15f);
        }
        return h;
    }

    /**
     * Collapses the view from its current target height to 0 over 500ms with deceleration,
     * resizing through the layout params on each frame. Visibility is left unchanged, so the view
     * stays VISIBLE at height 0.
     */
    public void hideWithAnimation() {

        updateTargetHeight();

        // A running show animation is cancelled first so the two animators do not write the height
        // at the same time; a cancelled Animator still delivers onAnimationEnd, which clears the
        // animating flag.
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        hideAnimator = ValueAnimator.ofInt(targetHeight, 0);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (int) animation.getAnimatedValue();
                TagSearchView.this.getLayoutParams().height = h;
                TagSearchView.this.requestLayout();
            }
        });
        hideAnimator.setDuration(500);
        hideAnimator.setInterpolator(new DecelerateInterpolator());
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animListener != null) {
                    animListener.onHideStart();
                }
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animListener != null) {
                    animListener.onHideEnd();
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.start();
    }

    /**
     * Expands the view from 0 to the target height over 500ms. The overshoot interpolator briefly
     * goes past the target before settling on it.
     */
    public void showWithAnimation() {

        updateTargetHeight();

        if (hideAnimator != null) {
            hideAnimator.cancel();
        }

        // Visibility is set before the animation starts so the per-frame height changes are laid
        // out and drawn.
        this.setVisibility(VISIBLE);
        showAnimator = ValueAnimator.ofInt(0, targetHeight);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (int) animation.getAnimatedValue();
                TagSearchView.this.getLayoutParams().height = h;
                TagSearchView.this.requestLayout();
            }
        });
        showAnimator.setDuration(500);
        showAnimator.setInterpolator(new OvershootInterpolator());
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animListener != null) {
                    animListener.onShowStart();
                }
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animListener != null) {
                    animListener.onShowEnd();
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimator.start();
    }

    public void setDataChangeListener(TagAdapter.OnTagSelectListener listener) {
        this.dataChangeListener = listener;
    }


    /**
     * Reports this view's own height animations instead of RecyclerView's item animations.
     */
    @Override
    public boolean isAnimating() {
        return animating;
    }

    public void setOneClick(boolean oneClick) {
        this.oneClick = oneClick;
    }

    /**
     * Passed through to the adapter; has no effect before the adapter exists, though initView
     * always creates one.
     */
    public void setFooterHeight(int extraHeight) {
        if (adapter != null) {
            adapter.setExtraHeight(extraHeight);
        }
    }

    public void setResourceMap(HashMap<Integer, Integer> resourceMap) {
        this.resourceMap = resourceMap;
        if (adapter != null) {
            adapter.setSectionIndexes(resourceMap);
        }
    }

    /**
     * A null or empty list leaves the displayed items as they were, but the adapter is still
     * notified and the target height is still reset.
     */
    public void setData(ArrayList<FileKey> allItems) {
        if (context == null) {
            context = getContext();
        }
        if (allItems != null && allItems.size() >= 1) {
            displayItems = new ArrayList<>(allItems);
            // allItems is filled only on the first non-empty call, so later calls change what is
            // shown but not what getItemTypeTagCount and findTagItem search.
            if (this.allItems == null) {
                this.allItems = new ArrayList<>(allItems);
            }

            // The list here is always non-empty, so one sourceType 3 item is appended after the
            // real items every time.
            if (!CollectionUtils.isCollectionEmpty(displayItems)) {
                FileKey item = new FileKey();
                item.sourceType = 3;
                displayItems.add(item);
            }
            adapter.setItems(displayItems);
        }
        adapter.notifyDataSetChanged();
        // A fixed 200dp placeholder that the next show or hide replaces with a measured value
        // through updateTargetHeight.
        targetHeight = GalleryActionUtils.dpToPxNoActivity(200f);
    }

    /**
     * Replaces the displayed items without adding the trailing sourceType 3 item. The height is
     * applied at once, without animation, and only while the view is visible with a non-zero
     * height; a collapsed view picks up the new size at its next showWithAnimation.
     */
    public void setItems(ArrayList<FileKey> items) {
        displayItems = new ArrayList<>(items);
        adapter.setItems(displayItems);
        adapter.notifyDataSetChanged();

        if (isShowingContent()) {
            updateTargetHeight();
            getLayoutParams().height = targetHeight;
            invalidate();
        }
    }

}
