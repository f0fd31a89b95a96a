/*
 * Shows one row of up to two story cards, sized from the measured width. setStoryList copies the
 * entries. Once a width is known, calcItemSize derives the card size and refreshLayout sets the
 * margins, hides the second slot when there is only one entry, and binds each slot. The first slot
 * plays the story through its StoryCardView, and the second shows a rounded Glide cover of the
 * story's first tagged file. onMeasure forces the row height to one two-column card width and
 * posts a refresh to the main thread when the width changes, while a tap collects the card's
 * tagged files that still exist and opens StoryMomentActivity with them.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.util.DisplayUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaItemWithThumb;
import com.tencent.gallerymanager.business.wechatmedia.model.WxStoryItem;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.classify.model.IntBox;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MulPhotosMomentInfo;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.wechat.story.StoryListLoader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorySquareRowLayout extends LinearLayout {

    /**
     * Per-slot views, index 0 for the left item and 1 for the right; onFinishInflate fills them.
     */
    View[] itemViews;
    ImageView[] imageViews;
    TextView[] textViews;

    Context context;

    /**
     * Pixel sizes converted from dp: sideMargin is the outer margin on each edge of the row,
     * gapWidth the space between the two cards.
     */
    int sideMargin;
    int gapWidth;
    /**
     * Target size for the Glide cover, set by calcItemSize before any bind.
     */
    int imageWidth;

    int imageHeight;

    /**
     * The view's own list: setStoryList replaces its contents instead of keeping the caller's
     * list. Only the first two entries are ever bound.
     */
    List<StoryListLoader.StoryEntry> storyList = new ArrayList<>();

    StoryCardView[] playViews;

    /**
     * Play state rebuilt for each slot on every bind and handed to that slot's StoryCardView.
     */
    StoryCardView.StoryPlayState[] cardDataArray;

    public StorySquareRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.itemViews = new View[2];
        this.imageViews = new ImageView[2];
        this.textViews = new TextView[2];
        this.playViews = new StoryCardView[2];
        this.cardDataArray = new StoryCardView.StoryPlayState[2];
        this.context = context;
        sideMargin = DisplayUtils.dip2px(context, 13.0f);
        this.gapWidth = DisplayUtils.dip2px(this.context, 10.0f);
    }

    /**
     * Uses the first tag path as the entry's media, so the item's tags must hold at least one
     * path.
     */
    StoryListLoader.StoryEntry attachCoverInfo(StoryListLoader.StoryEntry storyEntry) {
        storyEntry.media = buildMediaInfo((String) storyEntry.item.getTags().get(0));
        return storyEntry;
    }

    /**
     * Fills the slot with the entry at the same index. The item view's tag carries the entry that
     * the click handler later reads back.
     */
    void bindItem(int idx) {
        StoryListLoader.StoryEntry entry = storyList.get(idx);
        attachCoverInfo(entry);

        imageViews[idx].setTag(entry.media);
        String text = entry.item.name;
        if (!TextUtils.isEmpty(text)) {
            // A name that splits into exactly two parts on the middle dot becomes two lines, so
            // "A·B" shows as "A" over "B". A name with no dot, or with more than one, is shown
            // unchanged.
            String[] parts = text.split("·");
            if (parts != null && parts.length == 2) {
                text = parts[0] + "\n" + parts[1];
            }
        } else {
            text = "";
        }
        textViews[idx].setText(text);
        itemViews[idx].setTag(entry);

        cardDataArray[idx] = new StoryCardView.StoryPlayState(entry.item);

        // Slot 0 hides its still image and plays the story in the card view instead; viewHeight
        // and viewWidth are set to -1 after setData.
        if (idx == 0) {
            imageViews[idx].setVisibility(GONE);
            playViews[idx].setVisibility(VISIBLE);
            playViews[idx].setData(cardDataArray[idx]);
            playViews[idx].viewHeight = -1;
            playViews[idx].viewWidth = -1;
        } else {

            // Slot 1 loads the cover file with 5 dp rounded corners at the size from calcItemSize.
            // It caches the source data on disk and cross-fades the image in.
            int round = DisplayUtils.dip2px(this.context, 5.0f);
            Glide.with(getContext())
                    .asDrawable()
                    .load(entry.media.filePath)
                    .apply(RequestOptions.bitmapTransform(
                            new RoundedTransformation(getContext(), round, round, round, round)))
                    .override(imageWidth, imageHeight)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(imageViews[idx]);
        }
    }

    /**
     * Type 2 marks a path that ImageInfoUtils treats as video, and type 1 any other path.
     */
    WxMediaItemWithThumb buildMediaInfo(String path) {
        WxMediaItemWithThumb mediaEle = new WxMediaItemWithThumb();
        mediaEle.setFilePath(path);
        if (ImageInfoUtils.isVideoPath(path)) {
            mediaEle.setType(2);
        } else {
            mediaEle.setType(1);
        }
        return mediaEle;
    }

    /**
     * Two entries split the width left between the margins and the gap. One entry takes the full
     * inner width but keeps the two-column height. With sideMargin 39 px and gapWidth 30 px, a
     * 1080 px width gives 486 x 486 for two entries and 1002 x 486 for one.
     */
    void calcItemSize(int measuredWidth) {
        if (storyList.size() >= 2) {
            imageHeight =
                    imageWidth =
                            (measuredWidth - this.sideMargin * 2 - this.gapWidth) / 2;
        } else {
            imageWidth = measuredWidth - this.sideMargin * 2;
            imageHeight =
                    (measuredWidth - this.sideMargin * 2 - this.gapWidth) / 2;
        }
    }

    /**
     * With two entries, the left card gets margins side/0 and the right card gap/side. With one
     * entry, the left card gets side margins on both edges and the right card is gone. bindItem(0)
     * runs unconditionally, so at least one entry must be present here.
     */
    public void refreshLayout() {
        boolean right2Click = true;
        if (storyList.size() < 2) {
            right2Click = false;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams1 =
                (ViewGroup.MarginLayoutParams) itemViews[0].getLayoutParams();
        marginLayoutParams1.leftMargin = sideMargin;
        marginLayoutParams1.rightMargin = right2Click ? 0 : sideMargin;
        itemViews[0].requestLayout();
        ViewGroup.MarginLayoutParams marginLayoutParams2 =
                (ViewGroup.MarginLayoutParams) itemViews[1].getLayoutParams();
        marginLayoutParams2.leftMargin = right2Click ? gapWidth : 0;
        marginLayoutParams2.rightMargin = right2Click ? sideMargin : 0;
        itemViews[1].setVisibility(right2Click ? VISIBLE : GONE);
        itemViews[1].requestLayout();
        bindItem(0);
        if (right2Click) bindItem(1);
    }

    @Override
    protected void onFinishInflate() {
        // Both item containers must contain imageView, textView and playView children, or the
        // lookups below fail.
        super.onFinishInflate();
        itemViews[0] = findViewById(R.id.item1);
        itemViews[1] = findViewById(R.id.item2);
        for (int i = 0; i < 2; ++i) {
            imageViews[i] = itemViews[i].findViewById(R.id.imageView);
            textViews[i] = itemViews[i].findViewById(R.id.textView);
            playViews[i] = itemViews[i].findViewById(R.id.playView);
            // Play views keep playing when handed equal data and leave playback control to the
            // enclosing RecyclerView.
            playViews[i].setContinueToPlayIfSetDataSame(true);
            playViews[i].setControlByRecyclerView(true);
        }
        for (View itemView : itemViews) {
            itemView.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The report item is recorded before the tag checks, so taps on cards
                            // without an entry are counted too.
                            ReportFacade.addItem(83760);
                            StoryListLoader.StoryEntry entry =
                                    (StoryListLoader.StoryEntry) v.getTag();
                            if (entry == null) return;
                            WxStoryItem storyItem = entry.item;
                            if (storyItem == null) return;
                            // Only tagged paths whose file still exists become ImageInfo entries,
                            // each with extra set to 1 and its metadata loaded.
                            List<String> wxOrganModelList = storyItem.tags;
                            ArrayList<ImageInfo> list = new ArrayList<>();
                            if (wxOrganModelList != null) {
                                String msg = "wxOrganModelList:" + wxOrganModelList.size();
                                for (String wxOrganModel : wxOrganModelList) {
                                    File file = new File(wxOrganModel);
                                    if (!file.exists()) {
                                        continue;
                                    }
                                    msg = "path=" + wxOrganModel;
                                    ImageInfo absImageInfo = new ImageInfo();
                                    absImageInfo.path = wxOrganModel;
                                    absImageInfo.extra = 1;
                                    ImageInfoUtils.loadMetadata(absImageInfo, true);
                                    list.add(absImageInfo);
                                }
                            }
                            // When every file is gone, this posts IntBox(2) on the default
                            // EventBus and shows a bottom tip instead of opening the viewer.
                            if (list.isEmpty()) {
                                EventBus.getDefault().post(new IntBox(2));
                                ToastUtils.showBottomTip("回忆图片已删除", ToastUtils.TipType.TYPE_GREEN);
                                return;
                            }
                            Intent intent = new Intent(v.getContext(), StoryMomentActivity.class);
                            intent.putExtra("extra_scene_from", 6);
                            // The photo list reaches StoryMomentActivity through its static
                            // currentMomentInfo, so it must be set before startActivity. mode
                            // carries the story's mediaId.
                            StoryMomentActivity.currentMomentInfo =
                                    new MulPhotosMomentInfo(list);
                            ((MulPhotosMomentInfo) StoryMomentActivity.currentMomentInfo).mode =
                                    entry.item.mediaId;
                            v.getContext().startActivity(intent);
                        }
                    });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The first pass finds the width. The second pass fixes the height at one two-column card
        // width, with a floor of 10 px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int size = Math.max((measuredWidth - this.sideMargin * 2 - this.gapWidth) / 2, 10);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        int lastMeasuredWidth = this.lastMeasuredWidth;
        // Sizes are recomputed only when the width changes. refreshLayout edits child margins and
        // calls requestLayout, so it is posted to run after this measure pass rather than inside
        // it.
        if (measuredWidth != lastMeasuredWidth) {
            this.lastMeasuredWidth = measuredWidth;
            calcItemSize(measuredWidth);
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() != null) refreshLayout();
                        }
                    });
        }
    }

    public void setStoryList(List<StoryListLoader.StoryEntry> storyList) {
        this.storyList.clear();
        this.storyList.addAll(storyList);
        // Before the first measure lastMeasuredWidth is -1, so the list is only stored; the first
        // onMeasure then sizes and binds it.
        if (this.lastMeasuredWidth == -1) return;
        calcItemSize(this.lastMeasuredWidth);
        refreshLayout();
    }

    /**
     * -1 means the view has not been measured yet.
     */
    int lastMeasuredWidth = -1;

    /**
     * Main-thread handler used to move refreshLayout out of onMeasure.
     */
    Handler handler = new Handler(Looper.getMainLooper());
}
