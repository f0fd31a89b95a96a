/*
 * Shows one baby account row with the baby's name and a circle-cropped portrait loaded by Glide. A
 * tap anywhere on the row is forwarded to an optional ViewClickCallback together with the holder's
 * layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.model.PersonItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.view.CircleImageView;

/**
 * 宝宝账号列表项
 */
public class BabyAccountHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private CircleImageView headPortraitView;
    private TextView nameView;
    private ViewClickCallback itemListener;
    private View newMarkView;

    public BabyAccountHolder(View itemView, ViewClickCallback itemListener) {
        super(itemView);
        this.itemListener = itemListener;
        headPortraitView = itemView.findViewById(R.id.head_portrait_iv);
        nameView = itemView.findViewById(R.id.name_tv);
        newMarkView = itemView.findViewById(R.id.iv_new_mark);
        itemView.setOnClickListener(this);
    }

    public void bind(PersonItem item) {

        // Returns before touching views when the item or its account is null.
        if (item == null || item.getAccount() == null) {
            return;
        }

        BabyAccount babyAccount = item.getAccount();


        nameView.setText(babyAccount.babyName);
        nameView.setVisibility(View.VISIBLE);

        // When the portrait string is empty no load is issued, so the view keeps whatever image it
        // last held.
        if (!TextUtils.isEmpty(babyAccount.portrait)) {
            Glide.with(headPortraitView.getContext())
                    .load(babyAccount.portrait)
                    .apply(RequestOptions.circleCropTransform())
                    .into(headPortraitView);
        }
    }

    @Override
    public void onClick(View v) {
        // A null listener is tolerated. getLayoutPosition is the position in the current layout,
        // which can differ from the adapter position while updates are pending.
        if (this.itemListener != null) {
            this.itemListener.onItemClick(v, this.getLayoutPosition());
        }
    }
}
