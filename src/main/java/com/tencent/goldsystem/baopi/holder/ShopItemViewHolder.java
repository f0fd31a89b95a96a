/*
 * Binds one shop item row: a remotely loaded image, name, crystal cost and a struck-through
 * original price. Row taps are forwarded to the shared callback with the row's layout position.
 */
package com.tencent.goldsystem.baopi.holder;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gold.model.TaskDetail;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * 商品条目 ViewHolder
 */
public class ShopItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView image;
    private TextView name;
    private TextView cost;
    private TextView originalPrice;
    private ViewClickCallback clickListener;

    public ShopItemViewHolder(View itemView, ViewClickCallback callback) {
        super(itemView);
        clickListener = callback;
        image = itemView.findViewById(R.id.shop_item_img_iv);
        name = itemView.findViewById(R.id.shop_item_name_tv);
        cost = itemView.findViewById(R.id.shop_item_cost_tv);
        originalPrice = itemView.findViewById(R.id.shop_item_original_tv);
        // The strike-through flag is set once here and stays on every later binding of this view.
        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        itemView.setOnClickListener(this);
    }

    public void bindShopItem(TaskDetail taskDetail) {
        // A null detail leaves the previous row contents in place.
        if (taskDetail != null) {
            // The image URL is taken from the description field.
            Glide.with(image).asDrawable().load(taskDetail.getDescription()).into(image);
            name.setText(taskDetail.getName());
            cost.setText(String.valueOf(taskDetail.getCount()));
            // The formatted cost text replaces the plain count set above.
            cost.setText(String.format(GalleryActionUtils.getStringRes(R.string.jifen_task_sub_crystal), taskDetail.getCount()));
            // The original price shown comes from the status field.
            originalPrice.setText(String.format(GalleryActionUtils.getStringRes(R.string.jifen_task_sub_old_price), taskDetail.getStatus()));
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }
}
