/*
 * Shows a list of feeds, each a row with a time, a description and a grid of photos, kept newest
 * first. setFeeds replaces the whole list and sorts it by creation time. updateFeed and removeFeed
 * find a feed by feedId and change the list in place, and updateFeed can also fold one feed into
 * another. Each row's FeedViewHolder builds its own nested photo grid only after layout, so images
 * handed to it earlier are held until that grid adapter exists. Tapping a row goes to the listener
 * set by setOnItemClickListener, and tapping a photo opens the full-size viewer over that feed's
 * photos.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.business.babyalbum.bean.FeedInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BabyAlbumFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * The adapter's own list: setFeeds copies entries into it rather than keeping the caller's
     * list, while getFeeds hands out this same list.
     */
    private List<FeedInfo> feeds = new ArrayList<>();
    private AdapterView.OnItemClickListener itemClickListener;
    private GlideImageLoader<FeedInfo> imageLoader;

    public BabyAlbumFeedAdapter(Activity activity, GlideImageLoader<FeedInfo> imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    /**
     * Sorts in place, newest first, and uses only the sign of the difference. With o1 at
     * createTime 100 and o2 at 200, 200 - 100 = 100 > 0 returns 1, which puts the 200 feed first.
     * A null list, or one with zero or one element, is left as it is.
     */
    private void sortByTime(List<FeedInfo> albumInfoList) {
        if (albumInfoList != null && albumInfoList.size() > 1) {
            try {
                Collections.sort(albumInfoList, new Comparator<FeedInfo>() {
                    @Override
                    public int compare(FeedInfo o1, FeedInfo o2) {
                        long lCompValue = o2.getCreateTime() - o1.getCreateTime();
                        if (lCompValue > 0) {
                            return 1;
                        } else if (lCompValue < 0) {
                            return -1;
                        }
                        return 0;
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    /**
     * Removes the first feed whose feedId matches, then redraws the whole list. Breaking right
     * after the remove stops the for-each loop from stepping on over a list it has just changed. A
     * null feed or an unknown id leaves the list untouched.
     */
    public void removeFeed(FeedInfo feed) {
        if (feed != null) {
            for (FeedInfo feedInfo : feeds) {
                if (feed.feedId == feedInfo.feedId) {
                    feeds.remove(feedInfo);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final FeedInfo info = feeds.get(position);
        if (info != null && (holder instanceof FeedViewHolder)) {
            final FeedViewHolder feedHolder = (FeedViewHolder) holder;

            feedHolder.descView.setText(info.desc);
            feedHolder.setImages(info.photoList);
            feedHolder.setTime(info.createTimeStr);
            // The position is captured at bind time and passed to the listener as both position
            // and id, with a null parent view.
            feedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, feedHolder.itemView, position, position);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.baby_album_multi_feed_item, parent, false);
        return new FeedViewHolder(view, activity, imageLoader);
    }

    public List<FeedInfo> getFeeds() {
        return feeds;
    }

    public FeedInfo getFeed(int position) {
        return feeds.get(position);
    }

    /**
     * A null list is ignored, but an empty one clears the adapter. The entries are copied into the
     * adapter's own list and sorted newest first, and then the whole list is redrawn.
     */
    public void setFeeds(List<FeedInfo> feeds) {
        if (feeds != null) {
            String msg = "set feed size=" + feeds.size();
            this.feeds.clear();
            this.feeds.addAll(feeds);
            sortByTime(this.feeds);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Copies the new content into the feed with the same feedId, then looks for another feed with
     * the same createTimeStr and desc to merge into. After the first loop, index is the matched
     * position, or feeds.size() when nothing matched; the index < feeds.size() check below turns
     * that second case into no merge.
     */
    public void updateFeed(FeedInfo feed) {
        if (feed != null) {
            int index = 0;
            for (FeedInfo feedInfo : feeds) {
                if (feed.feedId == feedInfo.feedId) {
                    feedInfo.copyFrom(feed);
                    String msg = "update index=" + index;
                    break;
                }
                index++;
            }
            // merge the updated feed into another feed with the same time and description
            for (int i = 0; i < feeds.size(); i++) {
                FeedInfo feedInfo = feeds.get(i);
                if (index < feeds.size() && i != index && feedInfo.createTimeStr.equals(feed.createTimeStr) && feedInfo.desc.equals(feed.desc)) {
                    // A merge moves the updated feed's photos into the other feed and drops the
                    // updated feed, but only while the two together hold at most 20 photos. For
                    // example, 12 + 9 = 21 shows the limit tip and leaves both feeds as they are.
                    // Because of the break, only the first match is considered.
                    if ((feedInfo.photoList.size() + feed.photoList.size()) > 20) {
                        ToastUtils.showBottomTip("合并的图片超过上限！", ToastUtils.TipType.TYPE_ORANGE);
                    } else {
                        feedInfo.photoList.addAll(feed.photoList);
                        feeds.remove(index);
                        notifyItemRemoved(index);
                        notifyItemChanged(i);
                        String msg = "index=" + index + " refresh=" + i;
                    }
                    break;
                }
            }
            // Runs whether or not a merge happened, redrawing the whole list after any per-item
            // notifications above.
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one feed row. Its nested photo grid adapter only exists once the posted runnable has
     * run, so imageAdapter is null right after construction.
     */
    static class FeedViewHolder extends RecyclerView.ViewHolder {
        private final TextView timeView;
        private final TextView descView;
        private FeedImageAdapter imageAdapter;
        private Activity activity;
        private List<AbsImageInfo> pendingImages;
        /**
         * Opens the full-size viewer at the tapped photo, passing that image's key as the start
         * path along with the grid's whole image list. Any exception is caught and printed, so it
         * does not leave this handler.
         */
        private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String path = imageAdapter.getImage(position).getKey();
                    BigPhotoActivity.startWithList(activity, path, imageAdapter.getImages(), 88);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        public FeedViewHolder(@NonNull View itemView, Activity activity, final GlideImageLoader<FeedInfo> imageLoader) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.multi_feed_item_time);
            descView = (TextView) itemView.findViewById(R.id.multi_feed_item_desc);
            TextView t = (TextView) itemView.findViewById(R.id.multi_feed_item_edit);
            final RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.multi_feed_item_recycler_view);
            NCGridLayoutManager layoutManager = new NCGridLayoutManager(activity, ThumbLayoutConfig.getInstance(activity).getColumnCount());
            layoutManager.setModuleName("baby_choice");
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new GridSpacingDecoration3(true, GalleryActionUtils.dpToPxNoActivity(5.0F), false));

            this.activity = activity;
            // the item size depends on the measured width, so the adapter is created after layout
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Three cells share the width minus two 5dp gaps. For a 1080px-wide grid at a
                    // density where 5dp is 15px, this gives (1080 - 30) / 3 = 350px per cell.
                    // Images set before this ran arrive through pendingImages.
                    int itemSize = (recyclerView.getWidth() - GalleryActionUtils.dpToPxNoActivity(5.0F) * 2) / 3;
                    imageAdapter = new FeedImageAdapter(activity, pendingImages, imageLoader, itemSize);
                    recyclerView.setAdapter(imageAdapter);
                    imageAdapter.setOnItemClickListener(itemClickListener);
                }
            });
        }

        /**
         * Until the grid adapter exists, the list is parked in pendingImages for the posted
         * runnable to pick up. A null list is parked too, replacing any earlier one.
         */
        public void setImages(List<AbsImageInfo> images) {
            if (images != null && imageAdapter != null) {
                String msg = "feed image size=" + images.size();
                imageAdapter.setImages(images);
            } else {
                pendingImages = images;
            }
        }

        public void setTime(String time) {
            if (timeView != null)
                timeView.setText(time);
        }
    }
}
