/*
 * Shows up to three stories in golden-ratio proportions. With three or more, a tall card sits on
 * the left and two stacked cards on the right; with two, the cards sit side by side; with one, a
 * single wide card fills the row. Only slot 0 plays its story through a StoryCardView, while the
 * other slots show a static rounded cover loaded by Glide. onMeasure computes slot sizes once the
 * width is known. Binding in refresh runs either posted after a width change or directly from
 * setStoryList once a width exists.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.util.DisplayUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaItemWithThumb;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.wechat.story.StoryListLoader;

import java.util.ArrayList;
import java.util.List;

public class StoryGoldRatioLayoutView extends LinearLayout {
    StoryCardView[] cardViews = new StoryCardView[3];
    StoryCardView.StoryPlayState[] states = new StoryCardView.StoryPlayState[3];
    /*
     * layout:
     *  big-left|small-top
     *          |small-bottom
     */
    ImageView[] images = new ImageView[3];
    TextView[] titles = new TextView[3];
    /**
     * Container for slots 1 and 2, shown only when there are two or more stories.
     */
    LinearLayout ratioLayout;
    int spacing;
    View[] items = new View[3];
    Context context;
    /**
     * Pixel sizes per slot from layoutSizes, used as Glide override sizes for slots 1 and 2.
     */
    int[] widths = new int[3];
    int[] heights = new int[3];

    /**
     * Stays -1 until the first measure; before then setStoryList only stores the list.
     */
    int lastWidth = -1;

    Handler handler = new Handler(Looper.getMainLooper());

    List<StoryListLoader.StoryEntry> stories = new ArrayList<>();

    public StoryGoldRatioLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = DisplayUtils.dpToPx(context, 10);
        this.context = context;
    }

    StoryListLoader.StoryEntry resolveMedia(StoryListLoader.StoryEntry entry) {
        // Requires at least one tag; the first tag is the cover url.
        String url = (String) entry.item.getTags().get(0);
        entry.media = toMedia(url);
        return entry;
    }

    WxMediaItemWithThumb toMedia(String filePath) {
        WxMediaItemWithThumb media = new WxMediaItemWithThumb();
        media.setFilePath(filePath);
        // Same type rule as StoryImageTarget: 2 for video, 1 otherwise.
        if (ImageInfoUtils.isVideo(filePath)) {
            media.setType(2);
        } else {
            media.setType(1);
        }
        return media;
    }

    /**
     * With spacing 10 and width 1000: slot 0 is (int)(618.03 - 5) = 613 wide and 1000 high, slot 1
     * is 377 wide and (int)(609.99 - 5) = 604 high, and slot 2 is 377 wide and 386 high. spacing /
     * 2 uses integer division.
     */
    void layoutSizes(int width) {
        if (stories.size() >= 3) {
            // big left, small top and small bottom
            float bigRatio = 1.618f;
            float ratioSum = 2.618f;
            widths[0] = (int) (bigRatio * width / ratioSum - spacing / 2);
            heights[0] = width;
            widths[1] = width - widths[0] - spacing;
            heights[1] = (int) (bigRatio * widths[1] - spacing / 2);
            // top and bottom has same width
            widths[2] = widths[1];
            heights[2] = width - heights[1] - spacing;
        } else {
            float ratio = 0.618f;
            // With fewer than three stories the row is width x 0.618 high, so 1000 gives 618. Two
            // stories split the row 613 and 377; one story takes the full 1000.
            int height = (int) (width * ratio);
            if (stories.size() == 2) {
                widths[0] = height - spacing / 2;
                heights[0] = height;
                widths[1] = width - widths[0] - spacing;
                heights[1] = height;
            } else {
                widths[0] = width;
                heights[0] = height;
            }
        }
    }

    /**
     * Tags the image with the media and the item with the entry, sets the title and builds a fresh
     * play state each time. Slot 0 hides its image and plays in its card view, whose -1 sizes mean
     * it draws at its own size without cropping. Other slots load the cover at the slot's computed
     * size with 5 dp corners.
     */
    void bindItem(int index) {
        StoryListLoader.StoryEntry entry = stories.get(index);
        resolveMedia(entry);
        images[index].setTag(entry.media);
        titles[index].setText(entry.item.name);
        items[index].setTag(entry);
        states[index] = new StoryCardView.StoryPlayState(entry.item);
        if (index == 0) {
            images[index].setVisibility(GONE);
            cardViews[index].setVisibility(VISIBLE);
            cardViews[index].setData(states[index]);
            cardViews[index].viewHeight = -1;
            cardViews[index].viewWidth = -1;
        } else {
            int radius = DisplayUtils.dpToPx(context, 5);
            RequestBuilder<Drawable> builder = Glide.with(getContext()).asDrawable().load(entry.media.filePath).apply(RequestOptions.bitmapTransform(new RoundedTransformation(getContext(), radius, radius, radius, radius))).override(widths[index], heights[index]);
            builder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(images[index]);
        }
    }

    /**
     * Requires at least one story. Margins are zeroed for hidden parts so that no gap remains
     * where they would be.
     */
    public void refresh() {
        int layout2Visibility = stories.size() >= 2 ? VISIBLE : GONE;
        ((ViewGroup.MarginLayoutParams) ratioLayout.getLayoutParams()).leftMargin = layout2Visibility == VISIBLE ? spacing : 0;
        ratioLayout.setVisibility(layout2Visibility);
        bindItem(0);
        if (layout2Visibility == VISIBLE) {
            ((ViewGroup.MarginLayoutParams) ratioLayout.getLayoutParams()).leftMargin = spacing;
            ratioLayout.setVisibility(VISIBLE);
            int bottomVisibility = stories.size() > 2 ? VISIBLE : GONE;
            items[2].setVisibility(bottomVisibility);
            ((ViewGroup.MarginLayoutParams) items[2].getLayoutParams()).topMargin = bottomVisibility == VISIBLE ? spacing : 0;
            // Changing a margin takes effect only after a new layout pass.
            items[2].requestLayout();
            bindItem(1);
            if (bottomVisibility == VISIBLE) {
                bindItem(2);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout layout1 = findViewById(R.id.layout1);
        ratioLayout = findViewById(R.id.layout2);
        items[0] = findViewById(R.id.item1);
        items[1] = findViewById(R.id.item2);
        items[2] = findViewById(R.id.item3);

        for (int i = 0; i < 3; i++) {
            images[i] = items[i].findViewById(R.id.imageView);
            titles[i] = items[i].findViewById(R.id.textView);
            cardViews[i] = items[i].findViewById(R.id.playView);
            cardViews[i].setControlByRecyclerView(true);
        }
        for (View item : items) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Measures once to learn the width. With two or fewer stories it measures again with the
     * height forced to width x 0.618.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int width = getMeasuredWidth();
        if (stories.size() <= 2) {
            float secondRatio = 0.618f;
            int firstHeight = (int) (width * secondRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(firstHeight, MeasureSpec.EXACTLY));
        }

        if (lastWidth != width) {
            lastWidth = width;
            layoutSizes(width);
            // Binding changes visibility and margins, so it is posted to run after this measure
            // pass instead of inside it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped until setStoryList has supplied stories, since refresh needs at
                    // least one.
                    if (!stories.isEmpty()) {
                        refresh();
                    }
                }
            });
        }


    }

    /**
     * The list is copied, so later changes to the caller's list do not affect it. Before the first
     * measure, the refresh posted by onMeasure does the binding.
     */
    public void setStoryList(List<StoryListLoader.StoryEntry> storyList) {
        this.stories.clear();
        this.stories.addAll(storyList);
        if (lastWidth != -1) {
            layoutSizes(lastWidth);
            refresh();
        }
    }


}
