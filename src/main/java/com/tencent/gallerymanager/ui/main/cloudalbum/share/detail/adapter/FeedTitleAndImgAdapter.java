package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.FeedTitleAndImgBean;

import common.feed.list.ItemBinder;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Binds one feed of a shared album: the title part (avatar, name, dates, text and the select
 * label, through ShareDetailItemBinder) above the feed's image grid (FeedImageAdapter laid out by
 * FeedLayoutManager). Positions passed to the callbacks are the feed row's layout position in the
 * outer list, plus the image's index inside the feed; the flag is the selection the tap asks for.
 */
public final class FeedTitleAndImgAdapter implements ItemBinder<FeedTitleAndImgAdapter.FeedViewHolder, FeedTitleAndImgBean> {

    private final Activity activity;

    /**
     * Both no-op at first, so a tap before a listener is set does nothing.
     */
    private Function2<? super Boolean, ? super Integer, Unit> onCheckedChanged = (checked, position) -> Unit.INSTANCE;

    private Function3<? super Integer, ? super Integer, ? super Boolean, Unit> onImageSelected = (position, imagePosition, checked) -> Unit.INSTANCE;

    private Function3<? super Integer, ? super Integer, ? super Boolean, Unit> onTitleSelected = (position, imagePosition, checked) -> Unit.INSTANCE;

    public FeedTitleAndImgAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The title's select label was tapped: (checked, feed position).
     */
    public void setOnCheckedChanged(Function2<? super Boolean, ? super Integer, Unit> listener) {
        this.onCheckedChanged = listener;
    }

    /**
     * An image was long pressed: (feed position, image index, checked).
     */
    public void setOnImageSelected(Function3<? super Integer, ? super Integer, ? super Boolean, Unit> listener) {
        this.onImageSelected = listener;
    }

    /**
     * An image was tapped: (feed position, image index, checked).
     */
    public void setOnTitleSelected(Function3<? super Integer, ? super Integer, ? super Boolean, Unit> listener) {
        this.onTitleSelected = listener;
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item_feed_title_img, parent, false);
        return new FeedViewHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(final FeedViewHolder holder, final FeedTitleAndImgBean data) {
        holder.titleBinder.bind(data.getTitle());
        // Positions are read when the tap happens, so a row that has moved reports where it is now.
        holder.titleBinder.setExpandCallback(checked -> {
            onCheckedChanged.invoke(checked, holder.getLayoutPosition());
            return Unit.INSTANCE;
        });
        holder.imageAdapter.setClickListener((imagePosition, checked) -> {
            onTitleSelected.invoke(holder.getLayoutPosition(), imagePosition, checked);
            return Unit.INSTANCE;
        });
        holder.imageAdapter.setLongClickListener((imagePosition, checked) -> {
            onImageSelected.invoke(holder.getLayoutPosition(), imagePosition, checked);
            return Unit.INSTANCE;
        });
        holder.imageAdapter.setSelectMode(data.isSelect());
        holder.imageAdapter.updateDates(data.getImgs());
        holder.imageAdapter.notifyDataSetChanged();
    }

    public static final class FeedViewHolder extends RecyclerView.ViewHolder {

        private final ShareDetailItemBinder titleBinder;

        private final FeedImageAdapter imageAdapter;

        public FeedViewHolder(View view, Activity activity) {
            super(view);
            titleBinder = new ShareDetailItemBinder();
            titleBinder.createHolder(view);
            final RecyclerView imageList = view.findViewById(R.id.rv_feed_images);
            final FeedLayoutManager layoutManager = new FeedLayoutManager();
            imageAdapter = new FeedImageAdapter(activity, layoutManager);
            // One image fills the row, two or four go two per row, any other count three per row
            // (spans out of 6).
            layoutManager.setSpanProvider(new FeedLayoutManager.ItemSpanProvider() {
                @Override
                public int getSpanSize(int index) {
                    int count = imageAdapter.getItemCount();
                    if (count == 1) {
                        return 6;
                    } else if (count == 2 || count == 4) {
                        return 3;
                    }
                    return 2;
                }

                @Override
                public boolean isFullWidth(int position) {
                    return false;
                }
            });
            imageList.setLayoutManager(layoutManager);
            imageList.setAdapter(imageAdapter);
        }
    }
}
