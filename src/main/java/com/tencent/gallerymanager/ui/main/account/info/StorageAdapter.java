/*
 * Shows storage rows from a list of StorageBean in a RecyclerView, diffed by StorageDiffCallback
 * through ListAdapter. Position 0 gets view type 0; when a header view has been set, it gets a
 * HeaderViewHolder wrapping that view. Every other case creates an ItemViewHolder from
 * item_storage_detail. ItemViewHolder.bind styles each row from the bean's type, fills in the
 * name, size and optional icon, and routes taps to the bean's listener. HeaderViewHolder is never
 * bound, so the header keeps whatever content its owner gave it.
 */
package com.tencent.gallerymanager.ui.main.account.info;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ViewIds;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.FileSizeUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 显示存储空间的adapter
 */
public final class StorageAdapter extends ListAdapter<StorageBean, RecyclerView.ViewHolder> {

    public StorageAdapter() {
        super(new StorageDiffCallback());
    }

    /**
     * Only read when a holder is created, so changing it later affects only holders created
     * afterwards.
     */
    private View headerView = null;

    public final void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(this.getItem(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // With no header, position 0 still has view type 0 but falls through to an ordinary item
        // row.
        if (viewType == 0 && headerView != null) {
            return new HeaderViewHolder(headerView);
        }

        return ItemViewHolder.factory.create(parent);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            rootView = view;
        }

        private final View rootView;

        /**
         * The type picks the row's background and divider. Type 0 has no background, a hidden
         * divider and a bold title. Type 1 uses the top-radius drawable with a divider, and type 2
         * plain white with a divider. Type 3 uses the bottom-radius drawable and type 4 the fully
         * rounded one, both without a divider. A group typed 1, 2, 2, 3 therefore shows the
         * divider on the first three rows only. Other type values change neither background nor
         * divider, so a recycled view keeps the previous row's styling.
         */
        public final void bind(StorageBean item) {
            Intrinsics.checkNotNullParameter(item, "item");
            switch (item.getType()) {
                case 0: {
                    rootView.setBackground(null);
                    View view_store_item_divider = rootView.findViewById(ViewIds.view_store_item_divider);
                    Intrinsics.checkNotNullExpressionValue(view_store_item_divider, "view.view_store_item_divider");
                    view_store_item_divider.setVisibility(View.INVISIBLE);
                    break;
                }
                case 1: {
                    rootView.setBackgroundResource(R.drawable.bg_8_radius_top_white);
                    View view_store_item_divider = rootView.findViewById(ViewIds.view_store_item_divider);
                    Intrinsics.checkNotNullExpressionValue(view_store_item_divider, "view.view_store_item_divider");
                    view_store_item_divider.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    rootView.setBackgroundResource(R.color.standard_white);
                    View view_store_item_divider = rootView.findViewById(ViewIds.view_store_item_divider);
                    Intrinsics.checkNotNullExpressionValue(view_store_item_divider, "view.view_store_item_divider");
                    view_store_item_divider.setVisibility(View.VISIBLE);
                    break;
                }
                case 3: {
                    rootView.setBackgroundResource(R.drawable.bg_8_radius_bottom_white);
                    View view_store_item_divider = rootView.findViewById(ViewIds.view_store_item_divider);
                    Intrinsics.checkNotNullExpressionValue(view_store_item_divider, "view.view_store_item_divider");
                    view_store_item_divider.setVisibility(View.INVISIBLE);
                    break;
                }
                case 4: {
                    rootView.setBackgroundResource(R.drawable.bg_8_radius_white);
                    View view_store_item_divider = rootView.findViewById(ViewIds.view_store_item_divider);
                    Intrinsics.checkNotNullExpressionValue(view_store_item_divider, "view.view_store_item_divider");
                    view_store_item_divider.setVisibility(View.INVISIBLE);
                    break;
                }
            }
            // The typeface is set in both branches because holders are recycled between type 0
            // rows and other rows.
            if (item.getType() == 0) {
                TextView tv_store_item_name = rootView.findViewById(ViewIds.tv_store_item_name);
                Intrinsics.checkNotNullExpressionValue(tv_store_item_name, "view.tv_store_item_name");
                tv_store_item_name.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                TextView tv_store_item_name = rootView.findViewById(ViewIds.tv_store_item_name);
                Intrinsics.checkNotNullExpressionValue(tv_store_item_name, "view.tv_store_item_name");
                tv_store_item_name.setTypeface(Typeface.DEFAULT);
            }
            ((TextView) rootView.findViewById(ViewIds.tv_store_item_name)).setText(item.getTitle());
            ((TextView) rootView.findViewById(ViewIds.tv_store_item_size)).setText(FileSizeUtil.formatSize(item.getSize(), false));
            // A blank url, including an empty one, hides the icon and clears any Glide request on
            // it, so a recycled view neither shows nor later receives an earlier row's image.
            // Otherwise the icon is shown with the account_default placeholder until the load
            // finishes.
            if (!StringsKt.isBlank(item.getUrl())) {
                ImageView iv_store_item_icon = rootView.findViewById(ViewIds.iv_store_item_icon);
                Intrinsics.checkNotNullExpressionValue(iv_store_item_icon, "view.iv_store_item_icon");
                iv_store_item_icon.setVisibility(View.VISIBLE);
                Intrinsics.checkNotNullExpressionValue(
                        Glide.with(rootView).
                                load(item.getUrl()).
                                placeholder(R.mipmap.account_default).into(((CircleImageView) rootView.findViewById(ViewIds.iv_store_item_icon))),
                        "Glide.with(view)\n       \u2026(view.iv_store_item_icon)");
            } else {
                ImageView iv_store_item_icon = rootView.findViewById(ViewIds.iv_store_item_icon);
                Intrinsics.checkNotNullExpressionValue(iv_store_item_icon, "view.iv_store_item_icon");
                iv_store_item_icon.setVisibility(View.GONE);//隐藏
                Glide.with(rootView).clear(((CircleImageView) rootView.findViewById(ViewIds.iv_store_item_icon)));
            }
            // A new listener is made on each bind so it captures the current bean, since the same
            // view is reused for other items.
            rootView.setOnClickListener(new ItemClickListener(item));

        }

        static final class ItemClickListener implements View.OnClickListener {
            
            ItemClickListener(StorageBean item) {
                this.item = item;
            }

            @Override
            public final void onClick(View it) {
                // A bean without a listener makes a tap on the row do nothing.
                Function0<Unit> listener = item.getListener();
                if (listener != null) {
                    Unit unit = listener.invoke();
                }
            }

            final StorageBean item;
        }

        /**
         * Stateless creator exposed as ItemViewHolder.factory. It inflates with the parent for
         * layout params but without attaching to it, as RecyclerView requires.
         */
        public static final class Factory {
            private Factory() {
            }

            /**
             * 创建一个viewholder
             */
            public final RecyclerView.ViewHolder create(ViewGroup parent) {
                Intrinsics.checkNotNullParameter(parent, "parent");
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_detail, parent, false);
                return new ItemViewHolder(view);
            }
        }

        public static final Factory factory = new Factory();
    }

    /**
     * Holds the caller's header view as it is; no binding happens for it.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }
    }
}
