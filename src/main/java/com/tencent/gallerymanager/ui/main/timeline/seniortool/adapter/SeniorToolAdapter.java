/*
 * Shows a list of BaseSeniorTool items in a RecyclerView and keeps them in a private list sorted
 * by getOrder. Callers fill that list through setTools, addTool and removeTool, and each of these
 * redraws the whole view with notifyDataSetChanged. onBindViewHolder then maps each tool's getters
 * onto one item's icon, background, badge, round image, spinner and text views. A click on an
 * item's layout goes back to the bound tool through onReset, and pauseTools and resumeTools pass
 * onEnter and onExit to every tool. Lookups by getType (findToolById, findPositionById) and by
 * position (getTool) all read the same list.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.util.DisplayUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SeniorToolAdapter extends RecyclerView.Adapter<SeniorToolAdapter.ToolViewHolder> {

    /**
     * Assigned only here; every method changes it in place, so it is never null when they check
     * it.
     */
    private List<BaseSeniorTool> tools = new ArrayList<>();
    private ViewClickCallback listener;
    /**
     * Used to inflate item layouts, to start Glide requests and to convert the big image size from
     * dp to px.
     */
    private Context context;

    public SeniorToolAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sorts in place by ascending getOrder and leaves lists of zero or one element alone.
     * Collections.sort is stable, so tools with equal order keep their insertion order: orders
     * [2a, 1, 2b] come out as [1, 2a, 2b]. A null entry compares equal to everything.
     */
    private void sortTools() {
        if (tools != null && tools.size() > 1) {
            Collections.sort(tools, new Comparator<BaseSeniorTool>() {
                @Override
                public int compare(BaseSeniorTool o1, BaseSeniorTool o2) {
                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    if (o1.getOrder() > o2.getOrder()) {
                        return 1;
                    }
                    if (o1.getOrder() < o2.getOrder()) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Linear scan that returns the first tool whose getType equals id. It returns null when the
     * list is empty or nothing matches. findPositionById uses the same match but returns the
     * index.
     */
    public BaseSeniorTool findToolById(int id) {
        if (tools == null || tools.isEmpty()) {
            return null;
        }
        for (int i = 0; i < tools.size(); i++) {
            BaseSeniorTool tool = tools.get(i);
            if (tool != null && tool.getType() == id) {
                return tool;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    /**
     * A null tool is ignored. A tool equal by equals to one already in the list is not added
     * again, but the list is still re-sorted and redrawn.
     */
    public void addTool(BaseSeniorTool tool) {
        if (tool != null) {
            if (tools != null && !tools.contains(tool)) {
                tools.add(tool);
            }
            sortTools();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for a position at or past the end. The position must not be negative, because a
     * negative value passes the size check and tools.get then throws.
     */
    public BaseSeniorTool getTool(int position) {
        if (tools != null && tools.size() > position) {
            return tools.get(position);
        }
        return null;
    }

    /**
     * Returns -1 when the list is empty or when no tool's getType equals id.
     */
    public int findPositionById(int id) {
        if (tools == null || tools.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < tools.size(); i++) {
            BaseSeniorTool tool = tools.get(i);
            if (tool != null && tool.getType() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a spinner that turns a full 0 to 360 degrees every 1000 ms at constant speed and
     * restarts from 0 without end. It is not started here; onBindViewHolder starts and cancels it.
     */
    protected ObjectAnimator createRotateAnimator(View v) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", 0f, 360f);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        return animator;
    }


    @Override
    public void onBindViewHolder(@NonNull final ToolViewHolder holder, int position) {
        BaseSeniorTool tool = getTool(position);
        if (tool != null) {
            // Storing the tool as the item view's tag lets code that holds only the view reach its
            // tool.
            holder.itemView.setTag(tool);
            // A non-empty getSubtitle is used as the Glide source for the icon, scaled to 37.5 dp
            // square, with its source data cached on disk. Otherwise a non-zero getCount is turned
            // into a drawable through GalleryActionUtils.getDrawableRes.
            if (!TextUtils.isEmpty(tool.getSubtitle())) {
                Glide.with(context).asDrawable().load(tool.getSubtitle())
                        .override(GalleryActionUtils.dpToPxNoActivity(37.5f), GalleryActionUtils.dpToPxNoActivity(37.5f))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)).transition(DrawableTransitionOptions.withCrossFade()).into(holder.iconView);

            } else {
                if (tool.getCount() != 0) {
                    Drawable drawable = GalleryActionUtils.getDrawableRes(tool.getCount());
                    // A non-zero getIdentifier is applied as the tint color. mutate gives this
                    // drawable its own state, so the tint does not reach other drawables that
                    // share its constant state.
                    if (tool.getIdentifier() != 0) {
                        DrawableCompat.setTint(drawable.mutate(), tool.getIdentifier());
                    }
                    drawable.setBounds(0, 0, GalleryActionUtils.dpToPxNoActivity(37.5f), GalleryActionUtils.dpToPxNoActivity(37.5f));
                    holder.iconView.setImageDrawable(drawable);
                }
            }
            // Here and in the checks below, zero means no value and the view is left untouched, so
            // a recycled holder keeps what an earlier item set. getProgress is a background
            // resource, getExtra is the spinner image, and getIndex is the text color of both
            // detail lines.
            if (tool.getProgress() != 0) {
                holder.iconBackground.setBackgroundResource(tool.getProgress());
            }
            if (tool.getExtra() != 0) {
                holder.loadingView.setImageResource(tool.getExtra());
            }
            if (tool.getIndex() != 0) {
                holder.titleView.setTextColor(tool.getIndex());
                holder.subTitleView.setTextColor(tool.getIndex());
            }
            if (!TextUtils.isEmpty(tool.getTitle())) {
                holder.nameView.setText(tool.getTitle());
            }
            // When isEnabled is true the red-dot badge is shown. It uses getRank as its image when
            // that is non-zero and the default red dot otherwise.
            if (tool.isEnabled()) {
                holder.redDotView.setVisibility(View.VISIBLE);
                if (tool.getRank() != 0) {
                    holder.redDotView.setImageResource(tool.getRank());
                } else {
                    holder.redDotView.setImageResource(R.mipmap.icon_red_dot);
                }
            } else {
                holder.redDotView.setVisibility(View.GONE);
            }
            // A non-empty getUrl is loaded into the big image at 55 dp square. Each corner is
            // rounded by half that size, which gives a circle: at 2 px per dp, size is 110 and
            // radius 55.
            if (!TextUtils.isEmpty(tool.getUrl())) {
                holder.bigImageView.setVisibility(View.VISIBLE);
                int size = DisplayUtils.dip2px(context, 55.0f);
                int radius = size / 2;
                String pathMsg = "set big image path=" + tool.getUrl();
                Glide.with(context).asDrawable().load(tool.getUrl())
                        .apply(RequestOptions.bitmapTransform(new RoundedTransformation(context, radius, radius, radius, radius)))
                        .override(size, size)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)).transition(DrawableTransitionOptions.withCrossFade()).into(holder.bigImageView);
                String sizeMsg = "set big image " + size;
            } else {
                holder.bigImageView.setVisibility(View.GONE);
            }
            // When isChecked is true the spinner is shown and the detail block hidden. The
            // isRunning checks keep a rebind from restarting a running animation or cancelling one
            // that is idle.
            if (tool.isChecked()) {
                holder.loadingView.setVisibility(View.VISIBLE);
                if (!holder.loadingAnimator.isRunning()) {
                    holder.loadingAnimator.start();
                }
                holder.detailView.setVisibility(View.GONE);
            } else {
                holder.loadingView.setVisibility(View.GONE);
                if (holder.loadingAnimator.isRunning()) {
                    holder.loadingAnimator.cancel();
                }
                // Otherwise the detail block shows only when isVisible is true and at least one of
                // getSummary and getDesc is non-empty. Each text line is hidden on its own when
                // its string is empty.
                if (tool.isVisible()) {
                    // 计算是否显示内容
                    if (TextUtils.isEmpty(tool.getSummary())) {
                        holder.titleView.setVisibility(View.GONE);
                    } else {
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.titleView.setText(tool.getSummary());
                    }
                    if (TextUtils.isEmpty(tool.getDesc())) {
                        holder.subTitleView.setVisibility(View.GONE);
                    } else {
                        holder.subTitleView.setVisibility(View.VISIBLE);
                        holder.subTitleView.setText(tool.getDesc());
                    }
                    holder.detailView.setVisibility(View.VISIBLE);
                    // Both line visibilities were just set for this tool, so this test reads the
                    // current item and not state left over from recycling.
                    if (holder.titleView.getVisibility() != View.VISIBLE && holder.subTitleView.getVisibility() != View.VISIBLE) {
                        holder.detailView.setVisibility(View.GONE);
                    } else {
                        holder.detailView.setVisibility(View.VISIBLE);
                        // 根据是否有数据设置是否显示内容
                    }
                } else {
                    holder.detailView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holds one item's views and the spinner animator built once for its loading view. As an inner
     * class it can call the adapter's getTool and createRotateAnimator.
     */
    class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final ImageView loadingView;
        private final ImageView bigImageView;
        private final ImageView redDotView;
        private final View detailView;
        private final View iconBackground;
        private final TextView titleView;
        private final TextView subTitleView;
        private final TextView nameView;
        private final View itemLayout;
        private final ObjectAnimator loadingAnimator;

        public ToolViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.senior_tool_icon);
            loadingView = itemView.findViewById(R.id.senior_tool_loading);
            bigImageView = itemView.findViewById(R.id.senior_tool_big_image);
            detailView = itemView.findViewById(R.id.senior_tool_detail);
            iconBackground = itemView.findViewById(R.id.senior_tool_icon_bg);
            titleView = itemView.findViewById(R.id.senior_tool_title);
            redDotView = itemView.findViewById(R.id.senior_tool_rad_dot);
            subTitleView = itemView.findViewById(R.id.senior_tool_sub_title);
            nameView = itemView.findViewById(R.id.senior_tool_name);
            itemLayout = itemView.findViewById(R.id.senior_item_layout);
            loadingAnimator = createRotateAnimator(loadingView);
            // Only the inner item layout listens for clicks, not the whole itemView.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tool is looked up from getLayoutPosition at click time, so it follows the
            // current list order, and a position at or past the end gives null and the click is
            // ignored. Each click that finds a tool records item 83970 through ReportFacade before
            // calling that tool's onReset.
            BaseSeniorTool tool = getTool(getLayoutPosition());
            if (tool != null) {
                ReportFacade.addItem(83970);
                tool.onReset();
            }
        }
    }

    /**
     * Calls onEnter on every tool. It iterates over a copy, so a callback that adds or removes
     * tools does not cause a ConcurrentModificationException.
     */
    public void pauseTools() {
        if (tools != null) {
            List<BaseSeniorTool> tmps = new ArrayList<>(tools);
            for (BaseSeniorTool tool : tmps) {
                tool.onEnter();
            }
        }
    }

    /**
     * Uses the same copy-based iteration as pauseTools, but calls onExit on every tool.
     */
    public void resumeTools() {
        if (tools != null) {
            List<BaseSeniorTool> tmps = new ArrayList<>(tools);
            for (BaseSeniorTool tool : tmps) {
                tool.onExit();
            }
        }
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item is inflated without attaching it to parent, which RecyclerView does later, and
        // is drawn on a software layer.
        View itemView = LayoutInflater.from(context).inflate(R.layout.senior_tool_item, parent, false);
        ToolViewHolder holder = new ToolViewHolder(itemView);
        itemView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return holder;
    }

    /**
     * Returns whether a tool equal to the argument was found and removed. The view is redrawn
     * either way.
     */
    public boolean removeTool(BaseSeniorTool tool) {
        if (tools != null) {
            boolean result = tools.remove(tool);
            notifyDataSetChanged();
            return result;
        }
        return false;
    }

    public void setListener(ViewClickCallback listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored and the current tools stay. Otherwise the adapter's own list is
     * emptied, refilled, sorted and redrawn, so later changes to ts itself are not seen.
     */
    public void setTools(List<BaseSeniorTool> ts) {
        if (ts != null) {
            tools.clear();
            tools.addAll(ts);
            sortTools();
            notifyDataSetChanged();
        }
    }
}
