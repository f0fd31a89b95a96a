/*
 * Shows border choices in a horizontal strip. Each item is either a placeholder tile, drawn as an
 * on or off icon by its checked flag, or a MomentResource cover loaded through GlideImageLoader.
 * Items can also show a state badge and a selection mask. setBorderList copies the caller's list
 * and swaps it into borderItems on the UI thread before a full refresh. The adapter and view
 * holder read the outer borderItems, imageLoader, rotateAnimation and itemClickListener, so all
 * rows share one loader and one rotation animation.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.main.moment.model.MomentResource;
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

public class BorderListRecyclerView extends RecyclerView {
    private BorderAdapter adapter;
    private BorderItemClickListener itemClickListener;
    /**
     * Created in initViews and afterwards only cleared and refilled on the UI thread by
     * setBorderList.
     */
    private List<BorderItem> borderItems;
    private Context context;

    private Animation rotateAnimation;
    /**
     * One loader shared by every row's cover request.
     */
    private GlideImageLoader imageLoader;

    public BorderListRecyclerView(Context context) {
        this(context, null);
    }

    public BorderListRecyclerView(Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        borderItems = new ArrayList<>();
        adapter = new BorderAdapter();
        setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        setLayoutManager(layoutManager);
        addItemDecoration(
                new EdgeSpacingDecoration(GalleryActionUtils.dpToPxNoActivity(4),
                        GalleryActionUtils.dpToPxNoActivity(4),
                        GalleryActionUtils.dpToPxNoActivity(10), RecyclerView.HORIZONTAL));

        imageLoader = new GlideImageLoader(context);

        // The pivot is 10dp, 10dp from the view's top-left corner. The animation makes one turn
        // per 3000ms and repeats until a bind clears it.
        rotateAnimation = new RotateAnimation(0, 360, GalleryActionUtils.dpToPxNoActivity(20) / 2, GalleryActionUtils.dpToPxNoActivity(20) / 2);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setRepeatMode(Animation.RESTART);//设置重复模式
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotateAnimation.setDuration(3000);
    }

    private class BorderAdapter extends RecyclerView.Adapter<BorderViewHolder> {

        @Override
        public int getItemCount() {
            return borderItems == null ? 0 : borderItems.size();
        }

        /**
         * Returns null for any position outside the list, so binds and taps on stale positions do
         * nothing.
         */
        public BorderItem getItem(int position) {
            if (borderItems == null || borderItems.isEmpty() || position < 0 || position >= borderItems.size()) {
                return null;
            }
            return borderItems.get(position);
        }

        @Override
        public void onBindViewHolder(BorderViewHolder holder, int position) {
            BorderItem item = getItem(position);
            if (item == null) {
                return;
            }

            // Placeholder tiles show only a fixed on or off icon chosen by checked; their
            // selection mask stays hidden below.
            if (item.placeholder) {
                if (item.checked) {
                    holder.coverView.setImageResource(R.mipmap.on_fang);
                } else {
                    holder.coverView.setImageResource(R.mipmap.off_fang);
                }
            } else {
                MomentResource resource = item.material;
                // A non-placeholder item without material returns before the badge and mask are
                // set, so those keep whatever the recycled holder last showed.
                if (resource == null) {
                    return;
                }
                // An empty cover URL starts no load, leaving the holder's previous image in place.
                if (!TextUtils.isEmpty(resource.coverImage)) {
                    imageLoader.displayUrlPriority(holder.coverView, resource.coverImage);
                }
            }

            // State 1 shows the spinning icon and state 3 a still gray icon; both hide the
            // selection mask. Any other state, including the default -1, hides the badge.
            if (item.state == 1) {
                holder.loadingView.setVisibility(VISIBLE);
                holder.loadingView.setImageResource(R.mipmap.loading_purple_left);
                holder.loadingView.startAnimation(rotateAnimation);
                holder.selectMask.setVisibility(GONE);
            } else if (item.state == 3) {
                holder.loadingView.setVisibility(VISIBLE);
                holder.loadingView.setImageResource(R.mipmap.tab_icon_zhuan_gray);
                holder.loadingView.clearAnimation();
                holder.selectMask.setVisibility(GONE);
            } else {
                holder.loadingView.setVisibility(GONE);
                holder.loadingView.clearAnimation();
                // The mask marks only checked real materials, since placeholders show selection
                // through their own icon.
                if (item.checked && !item.placeholder) {
                    holder.selectMask.setVisibility(VISIBLE);
                } else {
                    holder.selectMask.setVisibility(GONE);
                }
            }
        }

        @Override
        public BorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent ignores the XML root's layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.moment_edit_border_item, null);
            return new BorderViewHolder(view);
        }
    }

    private class BorderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView coverView;
        public ImageView loadingView;
        public View selectMask;

        public BorderViewHolder(View itemView) {
            super(itemView);
            if (itemView == null) {
                return;
            }

            coverView = (ImageView) itemView.findViewById(R.id.border_item_cover);
            loadingView = (ImageView) itemView.findViewById(R.id.loading_view);
            selectMask = itemView.findViewById(R.id.item_select_state_mask);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // A tap during a layout change can give NO_POSITION (-1); getItem turns that into
                // null and the tap is dropped.
                int position = getLayoutPosition();
                BorderItem item = adapter.getItem(position);
                if (item == null) {
                    return;
                }
                itemClickListener.onItemClick(item, position);
            }
        }
    }

    public void setBorderList(List<BorderItem> items) {
        // The copy is taken on the caller's thread, so later edits to the caller's list do not
        // reach the strip. A null list clears it.
        final List<BorderItem> data = new ArrayList<>();
        if (items != null) {
            data.addAll(items);
        }
        // The list is changed on the UI thread together with its notify, since callers may run on
        // a pool thread.
        post(new Runnable() {
            @Override
            public void run() {
                borderItems.clear();
                borderItems.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setItemClickListener(BorderItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * material is read only when placeholder is false. checked picks the placeholder icon or shows
     * the mask. state drives the badge, with -1 hiding it.
     */
    public static class BorderItem {
        public MomentResource material;
        public boolean placeholder = false;
        public boolean checked = false;
        public int state = -1;
    }

    public interface BorderItemClickListener {
        void onItemClick(BorderItem item, int position);
    }
}
