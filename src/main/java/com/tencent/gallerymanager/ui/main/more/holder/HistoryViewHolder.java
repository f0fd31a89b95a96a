/*
 * Binds one purchase-history entry to a row by copying its date, product name and days fields into
 * three text views that the constructor looks up once.
 */
package com.tencent.gallerymanager.ui.main.more.holder;

import BELNONOR.VipBuyHistoryItem;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private View rootView;
    private TextView buyDateView;
    private TextView projectNameView;
    private TextView daysView;

    private VipBuyHistoryItem item;

    public HistoryViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        buyDateView = rootView.findViewById(R.id.tv_buy_date);
        projectNameView = rootView.findViewById(R.id.tv_proj_name);
        daysView = rootView.findViewById(R.id.tv_days);
    }

    /**
     * The item is stored even when it is null, but text is written only for a non-null item, so a
     * recycled row bound to null keeps the previous entry's text.
     */
    public void bind(VipBuyHistoryItem item) {
        this.item = item;
        if (rootView != null && item != null) {

            buyDateView.setText(item.date);
            projectNameView.setText(this.item.productName);
            daysView.setText(this.item.days);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

}
