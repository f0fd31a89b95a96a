/*
 * Shows a horizontal strip of thumbnails for a list of content items, with optional blank items
 * half a screen wide at each end. setContentList splits each content's duration into thumbnails
 * that each cover scale seconds; video frames come from VideoThumbnailRetriever, both at once and
 * later through a callback that patches the shared items list. Player progress, the initial frame
 * and item clicks all go through the adapter's selectItem, which posts messages to a main-looper
 * Handler that scrolls the chosen thumbnail to screen centre and redraws the selection masks.
 * After every layout pass and scroll, the pixel span of all content thumbnails is recomputed and
 * reported to an OnRangeChangedListener.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.StyleableAttrs;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.ui.main.moment.PlayerCallback;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.preview.VideoThumbnailRetriever;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoThumbnailRecyclerView extends RecyclerView {

    /**
     * Message codes for the main-looper handler; posting them lets list refreshes, mask redraws
     * and scrolls requested from any caller run later on the main thread.
     */
    private static final int MSG_THUMBNAIL_REFRESH = 100;
    private static final int MSG_SELECT_THUMBNAIL = 101;
    private static final int MSG_SCROLL_TO_CENTER_POSITION = 102;

    /**
     * Item kinds: the two padding kinds are transparent spacers, and only TYPE_CONTENT items can
     * be selected.
     */
    private static final int TYPE_PADDING_HEAD = 1;
    private static final int TYPE_CONTENT = 2;
    private static final int TYPE_PADDING_TAIL = 3;

    private int screenWidth;
    private float scale = 1.0f; //每个缩略图对应时长的系数
    public float thumbnailWidth; //thumbnail的宽度
    public float thumbnailHeight; //thumbnail的高度
    private boolean clickEnabled = false;
    /**
     * A time value to select once after the next completed layout; -1 means nothing is pending.
     */
    private int initialSelectedFrame = -1;
    private boolean needPaddingStartAndEnd = true;
    private OnRangeChangedListener rangeChangedListener;
    private OnItemClickListener itemClickListener;
    private int wholeLeft; //记录当前内容的左边界
    private int wholeRight;
    private int totalDurMills; //整个时间轴的时长

    /**
     * Created lazily by getThumbnailAt and then reused, so both ends keep the width they had when
     * first requested.
     */
    private ThumbnailItem headPaddingItem;
    private ThumbnailItem tailPaddingItem;
    private Context context;
    private Handler handler;
    private GlideImageLoader imageLoader;
    private ThumbnailLayoutManager layoutManager;
    private ThumbnailAdapter adapter;
    private PlayerCallback momentPlayerCallBack;
    private ArrayList<ThumbnailItem> items; //存放每个bitmap的数据（不包含头尾空白填充）

    /**
     * Receives the left and right pixel edges of the whole content run, measured in this view's
     * coordinates; called only when either edge changes.
     */
    public interface OnRangeChangedListener {
        void onRangeChanged(int leftPx, int rightPx);
    }

    /**
     * Receives position times scale times 30 for a clicked content thumbnail.
     */
    public interface OnItemClickListener {
        void onItemClick(int seekMills);
    }

    public VideoThumbnailRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * 滚动到某一位置
     *
     * @param time :时间
     */
    private void seekToOffset(int time) {
        // Inverse of the mapping in onClick: the value is divided by 30 and by scale, then shifted
        // past the head padding. Example: scale 1, time 95 gives index 3, or 4 with padding.
        int index = (int) (time / 30.0f / scale);
        if (needPaddingStartAndEnd) {
            index = index + 1;
        }
        // Clamping keeps the index on content items only; with an empty list and padding, count is
        // 2, so the index is clamped to 1 and then to 0, and with 0 content items and no padding
        // it becomes -1 and returns.
        int count = adapter.getItemCount();
        if (needPaddingStartAndEnd) {
            index = (index < 1) ? 1 : index;
            index = (index > count - 2) ? count - 2 : index;
        } else {
            index = (index < 0) ? 0 : index;
            index = (index > count - 1) ? count - 1 : index;
        }
        // A negative index means there is no content item to select.
        if (index < 0) {
            return;
        }
        adapter.selectItem(index);
    }

    /**
     * 通知外部当前内容左右边界的位置
     */
    private void dispatchRangeChanged() {
        // With padding, two items means there is no content at all; without padding, lists of one
        // or two items are not reported either.
        int itemCount = adapter.getItemCount();
        if (itemCount <= 2) {
            return;
        }
        int leftBound = 0; //左边界
        int rightBound = 0; //右边界
        // One fully visible view is the reference point; the bounds of all other items are derived
        // from its edges plus the stored widths, because off-screen items have no views.
        int viewPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        ThumbnailViewHolder holder = getViewHolderAt(viewPosition);
        if (holder == null) {
            return;
        }
        // The head padding is fully visible, so content starts at its right edge.
        if (viewPosition == 0 && needPaddingStartAndEnd) {
            leftBound = holder.itemView.getRight();
        } else {
            leftBound = holder.itemView.getLeft();
            // Walking back to the first content index subtracts the widths of content items
            // scrolled off to the left. Example: reference left 40 and two earlier items 160 wide
            // give leftBound -280.
            for (int i = viewPosition - 1, start = (needPaddingStartAndEnd ? 1 : 0); i >= start; i--) {
                ThumbnailItem item = adapter.getThumbnailAt(i);
                if (item != null) {
                    leftBound -= item.width;
                }
            }
        }
        // Only the tail padding is fully visible, so content ends at its left edge.
        if (viewPosition == itemCount - 1 && needPaddingStartAndEnd) {
            rightBound = holder.itemView.getLeft();
        } else {
            rightBound = holder.itemView.getRight();
            // Widths of all later content items up to the last content index are added, so the
            // tail padding is never counted.
            for (int i = viewPosition + 1, end = (needPaddingStartAndEnd) ? itemCount - 2 : itemCount - 1; i <= end; i++) {
                ThumbnailItem item = adapter.getThumbnailAt(i);
                if (item != null) {
                    rightBound += item.width;
                }
            }
        }

        // Caching the last edges avoids calling the listener on scrolls or layouts that leave the
        // span unchanged.
        if (leftBound != wholeLeft || rightBound != wholeRight) {
            wholeLeft = leftBound;
            wholeRight = rightBound;
            if (rangeChangedListener != null) {
                rangeChangedListener.onRangeChanged(leftBound, rightBound);
            }
        }
    }

    /**
     * 创建对应的ThumbnailItem
     *
     * @param content       :内容类型数据
     * @param startPosition :这些ThumbnailItem在items中的起始位置
     * @param count         :需要添加几个ThumbnailItem
     */
    @RequiresApi(api = 17)
    private ArrayList<ThumbnailItem> createThumbnails(ContentInfo content, final int startPosition,
                                                      final int count) {
        // Selected content, null content and a non-positive count all produce no items, yet
        // setContentList still counts their time.
        if (content == null || content.selected || count <= 0) {
            return new ArrayList<ThumbnailItem>();
        }
        ArrayList<ThumbnailItem> ret = new ArrayList<ThumbnailItem>(count);
        AbsImageInfo mediaInfo = content.getImageInfo();
        if (mediaInfo == null) {
            return ret;
        }
        if (ImageInfoUtils.isVideo(mediaInfo)) {
            String videoPath = mediaInfo.path; //视频路径
            // Duration is startIndex frames at 30 per second converted to milliseconds, the same
            // formula as setContentList; the start passed to the retriever is content.type divided
            // by 1000.
            int iDuration = Math.round(content.startIndex * 1000f / 30f);
            int iStartTime = content.type / 1000;
            // Later results are written into items at startPosition onward, not into ret, so they
            // only apply once setContentList has added ret to items.
            VideoThumbnailRetriever.ThumbnailCallback callback = new VideoThumbnailRetriever.ThumbnailCallback() {
                @Override
                public void onThumbnailsReady(String path, List<String> thumbnail) {
                    if (thumbnail == null || thumbnail.isEmpty()) {
                        return;
                    }
                    // If fewer paths arrive than slots, the last path is repeated for the rest.
                    for (int i = 0; i < count; i++) {
                        String thumb = null;
                        if (i < thumbnail.size()) {
                            thumb = thumbnail.get(i);
                        } else {
                            thumb = thumbnail.get(thumbnail.size() - 1);
                        }
                        int index = startPosition + i;
                        // Slots cut off by maxNum, or not yet added, are out of range and are
                        // skipped.
                        if (index >= 0 && index < items.size()) {
                            ThumbnailItem item = items.get(index);
                            if (item == null) {
                                item = new ThumbnailItem();
                            }
                            if (item.imageInfo == null) {
                                item.imageInfo = new ImageInfo();
                            }
                            // An unchanged path is skipped so identical results cause no rebind.
                            if (TextUtils.equals(item.imageInfo.path, thumb)) {
                                continue;
                            }
                            item.imageInfo.path = thumb;
                            items.set(index, item);
                            // The select message is reused to rebind this one slot; its adapter
                            // position includes the head padding offset.
                            Message msg = Message.obtain();
                            msg.what = MSG_SELECT_THUMBNAIL;
                            msg.arg1 = needPaddingStartAndEnd ? index + 1 : index;
                            msg.arg2 = -1;
                            handler.sendMessage(msg);
                        }
                    }
                }
            };
            // The list returned right away fills as many slots as it can; the for-each loop needs
            // it to be non-null.
            List<String> thumbnail = VideoThumbnailRetriever.getInstance().getThumbnailsAtRate(videoPath, iStartTime, iStartTime + iDuration, callback, scale);
            int i = 0;
            for (String thumb : thumbnail) {
                if (i >= count) {
                    break;
                }
                ThumbnailItem item = new ThumbnailItem();
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.path = thumb;
                item.imageInfo = imageInfo;
                ret.add(item);
                i++;
            }
            // Slots with no path yet have no imageInfo, so onBindViewHolder draws only the gray
            // background until the callback fills them.
            for (; i < count; i++) {
                ret.add(new ThumbnailItem());
            }
        } else {
            // For non-video content, every slot shares the same media info object and shows the
            // same image.
            for (int i = 0; i < count; i++) {
                ThumbnailItem thumb = new ThumbnailItem();
                thumb.imageInfo = mediaInfo;
                ret.add(thumb);
            }
        }
        return ret;
    }

    /**
     * 创建空填充Item
     *
     * @param isHead true：头部填充，false：尾部填充
     */
    private ThumbnailItem createPaddingItem(boolean isHead) {
        ThumbnailItem item = new ThumbnailItem();
        item.imageInfo = null;
        // Half a screen wide, so the first and last content thumbnails can still be scrolled to
        // the screen centre by selectItem.
        item.width = screenWidth / 2;
        if (isHead) {
            item.type = TYPE_PADDING_HEAD;
        } else {
            item.type = TYPE_PADDING_TAIL;
        }
        return item;
    }

    /**
     * 获取指定位置的viewHolder
     *
     * @param position :指定位置
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private ThumbnailViewHolder getViewHolderAt(int position) {
        // Returns null when the position has no attached view, such as one scrolled off screen.
        return (ThumbnailViewHolder) findViewHolderForAdapterPosition(position);
    }

    /**
     * Inner class, so the default width is read from thumbnailWidth when each item is created;
     * changing the width later does not resize existing items.
     */
    public class ThumbnailItem {
        public AbsImageInfo imageInfo = null; //图片信息
        public int width = Math.round(thumbnailWidth); //默认宽度
        public int type = TYPE_CONTENT;
    }

    private class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {
        private int selectedPosition = -1;

        @Override
        public int getItemCount() {
            // Two extra adapter positions hold the head and tail padding.
            return needPaddingStartAndEnd ? items.size() + 2 : items.size();
        }

        public ThumbnailItem getThumbnailAt(int pos) {
            // Without padding, adapter positions equal indexes in items and an out-of-range
            // position throws from ArrayList.get.
            if (!needPaddingStartAndEnd) {
                return items.get(pos);
            }
            ThumbnailItem thumb = null;
            if (pos == 0) {
                if (headPaddingItem == null) {
                    headPaddingItem = createPaddingItem(true);
                }
                thumb = headPaddingItem;
            } else if (pos == getItemCount() - 1) {
                if (tailPaddingItem == null) {
                    tailPaddingItem = createPaddingItem(false);
                }
                thumb = tailPaddingItem;
            } else {
                thumb = items.get(pos - 1);
            }
            return thumb;
        }

        @Override
        public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
            ThumbnailItem thumb = getThumbnailAt(position);
            if (thumb == null) {
                return;
            }
            // Padding items stay transparent with no image, so the strip looks empty at each end.
            if (thumb.type == TYPE_PADDING_HEAD || thumb.type == TYPE_PADDING_TAIL) {
                holder.thumbnailView.setBackgroundColor(GalleryActionUtils.getColorCompat(R.color.transparent));
                holder.thumbnailView.setImageDrawable(null);
            } else {
                holder.thumbnailView.setBackgroundColor(GalleryActionUtils.getColorCompat(R.color.gray_bg_color));
                if (thumb.imageInfo != null) {
                    imageLoader.displayThumbnail(holder.thumbnailView, thumb.imageInfo);
                }
            }
            int height = Math.round(thumbnailHeight);
            //item的width是代码动态计算出来，所以要在代码动态设置params
            RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(thumb.width, height);
            // Width differs per item, so fresh params are applied on every bind instead of relying
            // on the inflated layout.
            lllp.topMargin = GalleryActionUtils.dpToPxNoActivity(3.0f);
            holder.thumbnailView.setLayoutParams(lllp);
            ViewGroup.LayoutParams lp = holder.maskView.getLayoutParams();
            lp.width = thumb.width;
            // The mask is 6dp taller than the thumbnail, which itself sits 3dp from the top.
            lp.height = GalleryActionUtils.dpToPxNoActivity(6.0f) + height;
            holder.maskView.setLayoutParams(lp);
            // Only the item at selectedPosition shows the mask; the others hide it, so a recycled
            // view never keeps an old mask.
            if (selectedPosition == position) {
                holder.maskView.setVisibility(VISIBLE);
            } else {
                holder.maskView.setVisibility(GONE);
            }
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent, so the root's layout params from XML are not used; the
            // child sizes set in onBindViewHolder apply instead.
            View rootView = inflater.inflate(R.layout.moment_edit_video_thumbnail_item, null);
            return new ThumbnailViewHolder(rootView);
        }

        /**
         * 选中一个缩略图
         *
         * @param position :选中缩略图的位置
         */
        public boolean selectItem(int position) {
            // Selecting the current position again does nothing, so repeated player progress on
            // the same thumbnail causes no extra scroll.
            if (position == selectedPosition) {
                return false;
            }
            ThumbnailItem item = getThumbnailAt(position);
            if (item == null || item.type == TYPE_PADDING_HEAD || item.type == TYPE_PADDING_TAIL) {
                return false;
            }
            // The target's pixel bounds are found in current scroll coordinates; for off-screen
            // targets they are built from the nearest visible edge plus stored widths.
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int leftBound = 0;
            int rightBound = 0;
            if (position < firstPosition) {
                ThumbnailViewHolder holder = getViewHolderAt(firstPosition);
                if (holder != null && holder.itemView != null) {
                    leftBound = holder.itemView.getLeft();
                    // Walking left from the first visible view, rightBound is taken just before
                    // the target's width is subtracted. Example: first visible left -20, target
                    // two positions back, widths 160: leftBound goes to -180, then rightBound -180
                    // and leftBound -340.
                    for (int i = firstPosition - 1; i >= position; i--) {
                        ThumbnailItem itemTemp = adapter.getThumbnailAt(i);
                        if (itemTemp == null) {
                            continue;
                        }
                        if (i == position) {
                            rightBound = leftBound;
                        }
                        leftBound -= itemTemp.width;
                    }
                }
            } else if (position > lastPosition) {
                // Mirror of the case above: walking right from the last visible view, leftBound is
                // taken before the target's width is added.
                ThumbnailViewHolder holder2 = getViewHolderAt(lastPosition);
                if (holder2 != null && holder2.itemView != null) {
                    rightBound = holder2.itemView.getRight();
                    for (int i = lastPosition + 1; i <= position; i++) {
                        ThumbnailItem itemTemp = adapter.getThumbnailAt(i);
                        if (itemTemp == null) {
                            continue;
                        }
                        if (i == position) {
                            leftBound = rightBound;
                        }
                        rightBound += itemTemp.width;
                    }
                }
            } else {
                // A visible target uses its own view edges.
                ThumbnailViewHolder holder = getViewHolderAt(position);
                if (holder != null && holder.itemView != null) {
                    leftBound = holder.itemView.getLeft();
                    rightBound = holder.itemView.getRight();
                }
            }
            //计算中间View的坐标
            int centerPx = (leftBound + rightBound) / 2;
            int halfScreen = screenWidth / 2;
            // 应该滚动的距离
            Message scrollMsg = Message.obtain();
            // Scroll distance puts the target's centre at the screen centre. Example: bounds 500
            // and 680 on a 1080 px screen give centre 590 and a scroll of 50.
            scrollMsg.what = MSG_SCROLL_TO_CENTER_POSITION;
            scrollMsg.arg1 = centerPx - halfScreen;
            handler.sendMessage(scrollMsg);

            // 选择一项
            Message msg = Message.obtain();
            // Both the old and the new positions are rebound so one mask hides and the other
            // shows.
            msg.what = MSG_SELECT_THUMBNAIL;
            msg.arg1 = selectedPosition;
            msg.arg2 = position;
            handler.sendMessage(msg);

            // Updated only after posting, so the message still carries the old position.
            selectedPosition = position;
            return true;
        }
    }

    private class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnailView;
        public View maskView;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                thumbnailView = (ImageView) itemView.findViewById(R.id.video_thumbnail);
                maskView = itemView.findViewById(R.id.mask);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until setIsItemClickEnable(true); the default is false.
            if (!clickEnabled) {
                return;
            }
            // The listener is called only when the selection actually changes, so clicking the
            // selected item reports nothing.
            int position = getLayoutPosition();
            if (adapter.selectItem(position)) {
                if (itemClickListener != null) {
                    int millsRealPosition = needPaddingStartAndEnd ? position - 1 : position;
                    // Example: padding on, position 4, scale 0.5 gives content index 3 and reports
                    // 3 * 0.5 * 30 = 45.
                    int time = (int) (millsRealPosition * scale * 30);
                    itemClickListener.onItemClick(time);
                }
            }
        }
    }

    private class ThumbnailLayoutManager extends LinearLayoutManager {
        public ThumbnailLayoutManager(Context context) {
            super(context);
            setOrientation(RecyclerView.HORIZONTAL);
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);
            // Layout is the first point where visible positions and holders exist, which both the
            // range and the initial selection need.
            dispatchRangeChanged();
            // The initial frame is applied once and cleared, so later layouts do not pull the
            // selection back.
            if (initialSelectedFrame >= 0) {
                seekToOffset(initialSelectedFrame);
                initialSelectedFrame = -1;
            }
        }
    }

    private void initViews() {
        // items must exist before the adapter is attached, since getItemCount reads it.
        items = new ArrayList<ThumbnailItem>();
        layoutManager = new ThumbnailLayoutManager(context);
        setLayoutManager(layoutManager);
        adapter = new ThumbnailAdapter();
        setAdapter(adapter);

        imageLoader = new GlideImageLoader<>(context);
        // Only progress messages move the selection; the existing comment gives the meaning of
        // what 0 and arg1.
        momentPlayerCallBack = new PlayerCallback() {
            @Override
            public void onMessage(MomentVideoPlayer player, Message msg) {
                // 0: 播放进度变化，arg1为当前时间
                if (msg.what == 0) {
                    int time = msg.arg1;
                    seekToOffset(time);
                }
            }
        };
        // Bound to the main looper, so updates posted from retriever callbacks or player messages
        // touch views only on the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_THUMBNAIL_REFRESH :
                        //刷新界面
                        adapter.notifyDataSetChanged();
                        break;
                    case MSG_SELECT_THUMBNAIL :
                        // 刷新前后选中的item
                        adapter.notifyItemChanged(msg.arg1);
                        // scrollBy(0, 0) follows the rebind of both positions.
                        adapter.notifyItemChanged(msg.arg2);

                        scrollBy(0, 0);
                        break;
                    case MSG_SCROLL_TO_CENTER_POSITION :
                        // 滚动！
                        scrollBy(msg.arg1, 0);
                        break;
                    default :
                        break;
                }
            }
        };
        // Set here, before any layout, because padding widths and centring both use half of it.
        screenWidth = ScreenUtils.getScreenWidth();
    }

    /**
     * 设置MomentContent数据,带scale值
     *
     * @param list：内容列表
     * @param scale：速率降低系数
     */
    @RequiresApi(api = 17)
    public void setDataWithScale(ArrayList<ContentInfo> list, float scale, float thumbnailWidth, int maxNum) {
        // Non-positive arguments keep the current values; both must be set before setContentList,
        // since item widths and counts are fixed when items are built.
        if (scale > 0) {
            this.scale = scale;
        }
        if (thumbnailWidth > 0.0f) {
            this.thumbnailWidth = thumbnailWidth;
        }
        setContentList(list, maxNum);
    }

    @RequiresApi(api = 17)
    public void setContentList(ArrayList<ContentInfo> list, int maxNum) {
        // Rebuilds everything from scratch; selectedPosition is not reset here.
        items.clear();
        totalDurMills = 0;
        if (list != null && !list.isEmpty()) {
            //已生成的缩略图覆盖到的时间
            int preTimeMills = 0;
            for (ContentInfo content : list) {
                if (content == null) {
                    continue;
                }
                // Frames at 30 per second converted to milliseconds, rounded; the running total
                // includes selected content and content cut off by maxNum.
                int durMills = Math.round(content.startIndex * 1000f / 30f);
                totalDurMills = totalDurMills + durMills; //计算总时长
                // Each content gets enough thumbnails, each covering scale seconds, to reach the
                // running total; if earlier rounding already passed it, the content gets none.
                if (preTimeMills < totalDurMills) {
                    // 计算剩余毫秒需要切分的个数
                    int countRemain = Math.round((totalDurMills - preTimeMills) / 1000f / scale);
                    // 新增 Items
                    int offset = items.size();
                    // offset is where this content's items begin in items, so late thumbnail
                    // callbacks land in the right slots.
                    ArrayList<ThumbnailItem> contentItems = createThumbnails(content, offset, countRemain);
                    // maxNum -1 means no limit; otherwise items are cut so the list never exceeds
                    // maxNum, and content starting at or past the limit adds nothing.
                    if (maxNum == -1) {
                        items.addAll(contentItems);
                    } else {
                        if (offset < maxNum) {
                            //是否能够容纳剩余的数量
                            if (contentItems != null && !contentItems.isEmpty()) {
                                int remain = maxNum - offset;
                                if (remain >= contentItems.size()) {
                                    items.addAll(contentItems);
                                } else {
                                    List<ThumbnailItem> end = contentItems.subList(0, remain);
                                    items.addAll(end);
                                }
                            }
                        }
                    }
                    // Advancing by whole slots, not to the total, carries rounding into the next
                    // content. Example: scale 1, 75 frames gives 2500 ms and 3 slots, so
                    // preTimeMills becomes 3000; a next 45 frames brings the total to 4000 and
                    // adds 1 slot.
                    preTimeMills = (int) (preTimeMills + countRemain * scale * 1000L);
                }
            }
        }
        // The refresh is posted, so the adapter sees the new items on a later main-thread turn.
        handler.sendEmptyMessage(MSG_THUMBNAIL_REFRESH);
    }

    /**
     * 获取Moment视频播放器回调，在视频播放下驱动改变缩略图滑动
     */
    public PlayerCallback getMomentPlayerCallBack() {
        // Pass this to the player so progress messages with what 0 select and centre the matching
        // thumbnail.
        return momentPlayerCallBack;
    }

    /**
     * 获取整个时间轴的时长
     *
     * @return :单位（毫秒）
     */
    public int getTotalDurMills() {
        // Sum of every non-null content's duration in milliseconds, even content that produced no
        // thumbnails.
        return totalDurMills;
    }

    /**
     * 获取当前剪切区块左侧在RecyclerView内的位置
     */
    public int getWholeLeft() {
        // Last value computed by dispatchRangeChanged; stays 0 until the first report.
        return wholeLeft;
    }

    /**
     * 获取当前剪切区块右侧在RecyclerView内的位置
     */
    public int getWholeRight() {
        return wholeRight;
    }

    public VideoThumbnailRecyclerView(Context context, float layoutWidth, float layoutHeight) {
        this(context, null);
        // These override the defaults and any XML values, but only for items created afterwards.
        this.thumbnailWidth = layoutWidth;
        this.thumbnailHeight = layoutHeight;
    }

    public VideoThumbnailRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 一些必要的默认值防止没有设置
        thumbnailWidth = GalleryActionUtils.dpToPxNoActivity(60f);
        thumbnailHeight = GalleryActionUtils.dpToPxNoActivity(45f);

        clickEnabled = false;
        initialSelectedFrame = -1;
        needPaddingStartAndEnd = true;
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.VideoThumbnailRecyclerView);
        // Styleable index 1 is read as the width and index 0 as the height, with the 60dp by 45dp
        // defaults as fallback.
        thumbnailWidth = ta.getDimension(1, thumbnailWidth);
        thumbnailHeight = ta.getDimension(0, thumbnailHeight);
        ta.recycle();
        initViews();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Every scroll, whether from the user or a posted scrollBy, recomputes the content span.
        dispatchRangeChanged();
    }

    // 这里是根据开始帧选中对应的item
    public void setInitialSelectedFrame(int milli) {
        // Stored until the next completed layout, then passed to seekToOffset as its time value.
        this.initialSelectedFrame = milli;
    }

    public void setIsItemClickEnable(boolean enable) {
        this.clickEnabled = enable;
    }

    public void setNeedPaddingStartAndEnd(boolean need) {
        // Changes the adapter count and the position mapping but triggers no refresh; setting it
        // before setContentList lets the posted refresh rebind with the new mapping.
        this.needPaddingStartAndEnd = need;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.rangeChangedListener = listener;
    }
}
