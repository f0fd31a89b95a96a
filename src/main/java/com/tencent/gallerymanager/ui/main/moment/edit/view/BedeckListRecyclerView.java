/*
 * Shows decoration choices in a three-column grid of square covers. Each item holds either an
 * EffectInfo (type 1) or a MomentResource (type 2), and may show a state badge. setBedeckList
 * copies the caller's list and swaps it into bedeckItems on the UI thread before a full refresh.
 * updateItemState changes one item's state and posts a single-row refresh. The adapter and view
 * holder read the outer bedeckItems, itemSize, rotateAnimation and itemClickListener directly, so
 * every row shares one cover size and one rotation animation.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectInfo;
import com.tencent.gallerymanager.ui.main.moment.model.MomentResource;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BedeckListRecyclerView extends RecyclerView {
    private BedeckAdapter adapter;
    private BedeckItemClickListener itemClickListener;
    /**
     * Created once in initViews and afterwards only cleared and refilled on the UI thread, so the
     * adapter always reads the same list object.
     */
    private List<BedeckItem> bedeckItems;
    /**
     * Side length in pixels of every square cover; zero until initViews computes it from the
     * screen width.
     */
    private int itemSize = 0;
    private Context context;

    private Animation rotateAnimation;

    public BedeckListRecyclerView(Context context) {
        this(context, null);
    }

    public BedeckListRecyclerView(Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * The list and adapter must exist before setAdapter, because getItemCount reads bedeckItems
     * without a null check.
     */
    private void initViews() {
        bedeckItems = new ArrayList<>();
        adapter = new BedeckAdapter();
        setAdapter(adapter);
        setLayoutManager(new NCGridLayoutManager(context, 3));
        addItemDecoration(new GridSpacingDecoration3(false, GalleryActionUtils.dpToPxNoActivity(15), true));

        int screenWidth = ScreenUtils.getScreenWidth();
        // Four 15dp gaps are taken from the screen width and the rest is split over three columns.
        // For example, a 1080px screen at density 3 makes 15dp 45px, so each cover is (1080 - 180)
        // / 3 = 300px.
        itemSize = (screenWidth - GalleryActionUtils.dpToPxNoActivity(15) * 4) / 3;
        GlideImageLoader imageLoader = new GlideImageLoader(context);

        // The pivot is given in absolute pixels at 10dp, 10dp from the view's top-left corner, the
        // centre of a 20dp square.
        rotateAnimation = new RotateAnimation(0, 360, GalleryActionUtils.dpToPxNoActivity(20) / 2, GalleryActionUtils.dpToPxNoActivity(20) / 2);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setRepeatMode(Animation.RESTART);//设置重复模式
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        // One full turn every 3000ms, repeated until onBindViewHolder calls clearAnimation on the
        // view.
        rotateAnimation.setDuration(3000);
    }

    private class BedeckAdapter extends RecyclerView.Adapter<BedeckViewHolder> {

        @Override
        public int getItemCount() {
            return bedeckItems.size();
        }

        /**
         * Returns null for any position outside the list, so binding, taps and updateItemState all
         * turn stale or invalid positions into no-ops.
         */
        public BedeckItem getItem(int position) {
            if (bedeckItems == null || bedeckItems.isEmpty() || position < 0 || position >= bedeckItems.size()) {
                return null;
            }
            return bedeckItems.get(position);
        }

        @Override
        public void onBindViewHolder(BedeckViewHolder holder, int position) {
            BedeckItem item = getItem(position);
            if (item == null) {
                return;
            }

            // The cover is resized to itemSize on every bind, so recycled holders keep the grid's
            // square size whatever the inflated layout says.
            ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
            params.height = itemSize;
            params.width = itemSize;
            holder.coverView.setLayoutParams(params);
            holder.coverView.requestLayout();

            // instanceof is false for null data. An item whose type and data class do not match
            // skips both branches and keeps whatever cover the recycled holder last showed.
            if (item.type == 1 && item.data instanceof EffectInfo) {
                EffectInfo info = (EffectInfo) item.data;
                if (info == null) {
                    return;
                }

                if (!TextUtils.isEmpty(info.previewUrl)) {
                    // While the preview loads, the placeholder is a background colour picked by
                    // position. fitCenter keeps the whole image inside the square.
                    Glide.with(holder.coverView.getContext()).asDrawable()
                            .apply(RequestOptions.fitCenterTransform())
                            .placeholder(GalleryActionUtils.getBgColorForIndex(position))
                            .load(info.previewUrl)
                            .into(holder.coverView);
                } else {
                    // Clearing the holder's Glide request first stops an earlier load for this
                    // recycled view from landing on it after the local drawable is set.
                    Glide.with(holder.coverView.getContext()).clear(holder.coverView);
                    // Only the question effect type gets a bundled icon; any other effect without
                    // a preview URL shows an empty cover.
                    holder.coverView.setImageDrawable(ShapeType.ex_question.equals(info.effectType)
                            ? GalleryActionUtils.getDrawableRes(R.mipmap.icon_ex_question_480) : null);
                }

            } else if (item.type == 2 && item.data instanceof MomentResource) {
                MomentResource resource = (MomentResource) item.data;
                if (resource == null) {
                    return;
                }

                if (!TextUtils.isEmpty(resource.coverImage)) {
                    Glide.with(holder.coverView.getContext()).asDrawable()
                            .apply(RequestOptions.fitCenterTransform())
                            .placeholder(GalleryActionUtils.getBgColorForIndex(position))
                            .load(resource.coverImage)
                            .into(holder.coverView);
                } else {
                    Glide.with(holder.coverView.getContext()).clear(holder.coverView);
                    holder.coverView.setImageDrawable(null);
                }
            }

            // State 1 shows the spinning loading icon and state 3 a still gray icon. Every other
            // value, including the default -1, hides the badge.
            if (item.state == 1) {
                holder.loadingView.setVisibility(VISIBLE);
                holder.loadingView.setImageResource(R.mipmap.loading_purple_left);
                // All rows start the same Animation instance, so spinning badges share one
                // animation object.
                holder.loadingView.startAnimation(rotateAnimation);
            } else if (item.state == 3) {
                holder.loadingView.setVisibility(VISIBLE);
                holder.loadingView.setImageResource(R.mipmap.tab_icon_zhuan_gray);
                holder.loadingView.clearAnimation();
            } else {
                holder.loadingView.setVisibility(GONE);
                holder.loadingView.clearAnimation();
            }
        }

        @Override
        public BedeckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent ignores the XML root's layout params; onBindViewHolder
            // then sets the cover size itself.
            View view = LayoutInflater.from(context).inflate(R.layout.moment_edit_bedeck_item, null);
            return new BedeckViewHolder(view);
        }
    }

    private class BedeckViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView coverView;
        public ImageView loadingView;

        public BedeckViewHolder(View itemView) {
            super(itemView);
            if (itemView == null) {
                return;
            }

            coverView = (ImageView) itemView.findViewById(R.id.bedeck_item_cover);
            loadingView = (ImageView) itemView.findViewById(R.id.loading_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getItem returns null for NO_POSITION (-1), so a tap that lands while the row is
                // being removed or rebound is dropped.
                int position = getLayoutPosition();
                BedeckItem item = adapter.getItem(position);
                if (item == null) {
                    return;
                }
                itemClickListener.onItemClick(item, position);
            }
        }
    }

    /**
     * The new state is written at once on the caller's thread. The row refresh is posted so
     * notifyItemChanged runs on the UI thread. A position outside the list changes nothing.
     */
    public void updateItemState(final int position, int state) {
        final BedeckItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        item.state = state;
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        });
    }

    public void setBedeckList(List<BedeckItem> items) {
        // The copy is taken on the caller's thread, so later edits to the caller's list do not
        // reach the grid. A null list clears the grid.
        final List<BedeckItem> data = new ArrayList<>();
        if (items != null) {
            data.addAll(items);
        }
        // The list is changed on the UI thread together with its notify, since callers may run on
        // a pool thread.
        post(new Runnable() {
            @Override
            public void run() {
                bedeckItems.clear();
                bedeckItems.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setItemClickListener(BedeckItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * type 1 pairs with EffectInfo data and type 2 with MomentResource; state follows the badge
     * rules in onBindViewHolder, with -1 hiding it.
     */
    public static class BedeckItem {
        public Object data;
        public int type;
        public int state = -1;
    }

    public interface BedeckItemClickListener {
        /**
         * Receives the tapped item and its layout position at the moment of the tap.
         */
        void onItemClick(BedeckItem item, int position);
    }
}
